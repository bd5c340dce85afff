/*
 * Reads string arrays out of a JSON object stored as a string under the "config" key of the
 * default shared preferences, and falls back to built-in defaults when that is impossible.
 * initialize starts a RefreshConfigTask whenever RefreshConfigTask.isConfigStale reports the
 * stored preferences as stale. The preferences instance is cached in a static field on first use
 * and shared by every caller after that.
 */
package com.lanvanex.x96player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigStore {
    final static String USER_AGENT =
        System.getProperty("http.agent") + " x96/17";

    private final static String[] NO_STRINGS = {};
    /**
     * Used as the fragment list whenever no stored config can be read; it holds one
     * semicolon-separated entry.
     */
    private final static String[] DEFAULT_FRAGMENTS = {
        "Welcome!;message;spin;msg=Please make sure an Internet connection is available;retry=10"
    };

    private static SharedPreferences prefs;

    static void initialize(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (RefreshConfigTask.isConfigStale(prefs)) {
            new RefreshConfigTask(prefs).execute();
        }
    }

    /**
     * Yields defaultValue when the config is missing or empty, lacks the key, holds a non-array
     * there, or fails to parse. The stored string is parsed afresh on every call, so an updated
     * config is seen at once.
     */
    private static String[] readStringArray(
            Context context, String key, String[] defaultValue) {
        String config = getPrefs(context).getString("config", null);
        String[] result;

        if (TextUtils.isEmpty(config)) {
            result = defaultValue;
        } else {
            try {
                JSONArray array = new JSONObject(config).getJSONArray(key);
                int length = array.length();
                result = new String[length];
                for (int i = 0; i < length; ++i) {
                    result[i] = array.getString(i);
                }
            } catch (JSONException e) {
                result = defaultValue;
            }
        }

        return result;
    }

    static String[] getContactMethods(Context context) {
        return readStringArray(context, "contact_methods", NO_STRINGS);
    }

    static String[] getFragments(Context context) {
        return readStringArray(context, "fragments", DEFAULT_FRAGMENTS);
    }

    /**
     * The first call decides the cached instance, and later calls ignore the context they pass.
     */
    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs;
    }
}
