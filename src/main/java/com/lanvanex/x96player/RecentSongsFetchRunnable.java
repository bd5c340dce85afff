/*
 * Fetches a JSON list of recent songs for its StreamFragment, retrying up to ten times one second
 * apart, and posts the result to the fragment's setRecentSongs on the UI thread. Each list element
 * is itself an array turned into a RecentSong; after ten failures null is posted. An interrupt, as
 * when the scheduled future is cancelled, ends the run without posting.
 */
package com.lanvanex.x96player;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** Task which periodically refreshes the list of recent songs. */
final class RecentSongsFetchRunnable implements Runnable {
  private static final String LOG_TAG = Strings.identity("GetRecentSongsRunnable");

  private final StreamFragment fragment;

  RecentSongsFetchRunnable(StreamFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    final URL url;
    try {
      url = new URL(this.fragment.getRecentSongsUrl());
    } catch (MalformedURLException e) {
      Log.w(LOG_TAG, "url=" + this.fragment.getRecentSongsUrl(), e);
      return;
    }

    ArrayList<RecentSong> recentSongs = null;

    for (int i = 0; i < 10; ++i) {
      HttpURLConnection conn = null;
      try {
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", ConfigStore.USER_AGENT);
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(2000);
        final int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
          throw new IOException("responseCode=" + responseCode);
        }

        // A body that isn't a JSON array throws JSONException, which is retried like a network
        // error.
        final String recentSongStr = org.a.a.a.b.a(conn.getInputStream());
        final JSONArray jsonList = new JSONArray(recentSongStr);
        final int numSongs = jsonList.length();
        recentSongs = new ArrayList<>(numSongs);
        for (int j = 0; j < numSongs; ++j) {
          // Elements that aren't arrays are skipped. optString gives "" and optInt 0 for a missing
          // index, so a short array still yields a RecentSong; index 2 is read as an int and
          // passed last, after index 3.
          final JSONArray jsonSong = jsonList.optJSONArray(j);
          if (jsonSong != null) {
            recentSongs.add(
                new RecentSong(
                    jsonSong.optString(0),
                    jsonSong.optString(1),
                    jsonSong.optString(3),
                    jsonSong.optInt(2)));
          }
        }
        break;
      } catch (IOException | JSONException e) {
        Log.w(LOG_TAG, "url=" + url, e);
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }

      // Sleep for a little while, unless interrupted.
      //
      if (Thread.interrupted()) {
        return;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        return;
      }
    }

    final Activity activity = this.fragment.f();
    if (activity == null) {
      return;
    }

    final ArrayList<RecentSong> result;
    // Thread.interrupted() also clears the flag, catching an interrupt that arrived during the
    // last attempt or after the loop.
    if (!Thread.interrupted()) {
      result = recentSongs;
    } else {
      return;
    }
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            fragment.setRecentSongs(result);
          }
        });
  }
}
