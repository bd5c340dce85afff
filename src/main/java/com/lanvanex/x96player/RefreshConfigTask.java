/*
 * Downloads the config text when the copy cached in SharedPreferences is older than twelve hours
 * and stores it there with a fresh timestamp. doInBackground makes up to ten attempts one second
 * apart against the config_url preference, and onPostExecute writes a non-empty result.
 */
package com.lanvanex.x96player;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Task that fetches config if the cached config in SharedPreferences is stale. */
final class RefreshConfigTask extends AsyncTask<Void, Void, String> {
  private static final String LOG_TAG = Strings.identity("RefreshConfigTask");

  private final SharedPreferences preferences;

  RefreshConfigTask(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  static boolean isConfigStale(final SharedPreferences preferences) {
    // 12 * 60 * 60 * 1000 = 43,200,000 ms. With no config_timestamp stored, the default 0 makes
    // the age equal the current epoch time, so a first run is always stale.
    return System.currentTimeMillis() - preferences.getLong("config_timestamp", 0)
        > 12 * 60 * 60 * 1000; // once per 12 hours
  }

  @Override
  protected String doInBackground(Void... args) {
    for (int i = 0; i < 10; ++i) {

      // Return early if config isn't stale.
      //
      if (!isConfigStale(this.preferences)) {
        return null;
      }

      HttpURLConnection conn = null;
      try {
        // Staleness is rechecked before each attempt, so a config stored meanwhile ends the
        // retries.
        conn = (HttpURLConnection) new URL(this.preferences.getString("config_url", "https://config.example/")).openConnection();
        conn.setRequestProperty("User-Agent", ConfigStore.USER_AGENT);
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        final int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
          throw new IOException("Invalid response code " + responseCode);
        }

        // Only a 200 body returns from here, possibly empty, which onPostExecute then drops.
        return org.a.a.a.b.a(conn.getInputStream());
      } catch (IOException e) {
        Log.w(LOG_TAG, "IOException while loading config", e);
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }

      // Sleep for a little while, unless interrupted.
      //
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        return null;
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(String config) {
    if (config == null || config.isEmpty()) {
      return;
    }

    // Return early if config is no longer stale.
    //
    if (!isConfigStale(this.preferences)) {
      return;
    }

    // Timestamp and text go into one edit so they are applied together.
    preferences
        .edit()
        .putLong("config_timestamp", System.currentTimeMillis())
        .putString("config", config)
        .apply();
  }
}
