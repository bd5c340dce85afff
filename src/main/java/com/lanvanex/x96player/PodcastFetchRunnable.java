/*
 * Downloads and parses a podcast RSS feed for its fragment, making up to ten attempts one second
 * apart, and hands the result to the fragment's setPodcasts on the UI thread. After ten failures
 * the null result is still posted, and setPodcasts turns it into a placeholder row. An interrupt,
 * as from cancelling the scheduled future, ends the run before anything is posted.
 */
package com.lanvanex.x96player;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/** Task which periodically refreshes podcast RSS listings. */
final class PodcastFetchRunnable implements Runnable {
  private static final String LOG_TAG = Strings.identity("GetPodcastsRunnable");

  private final PodcastFragment fragment;

  PodcastFetchRunnable(PodcastFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    final URL url;
    try {
      url = new URL(this.fragment.getRssUrl());
    } catch (MalformedURLException e) {
      Log.w(LOG_TAG, "url=" + this.fragment.getRssUrl(), e);
      return;
    }

    ArrayList<PodcastItem> podcasts = null;

    // A successful parse breaks out before the sleep; any IOException, including a non-200 status,
    // falls through to the wait and another try.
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

        podcasts = new PodcastsRssParser().parse(conn.getInputStream());
        break;
      } catch (IOException e) {
        Log.w(LOG_TAG, "url=" + url, e);
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }

      // Sleep for a little while, unless interrupted.
      //
      if (Thread.interrupted()) {
        Log.d(LOG_TAG, "interrupted");
        return;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        Log.d(LOG_TAG, "interrupted");
        return;
      }
    }

    final Activity activity = this.fragment.f();
    if (activity == null) {
      return;
    }

    final ArrayList<PodcastItem> result;
    // Thread.interrupted() clears the flag as it reads it, so this catches an interrupt that
    // arrived after the loop's last check.
    if (!Thread.interrupted()) {
      result = podcasts;
    } else {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        fragment.setPodcasts(result);
      }
    });
  }
}
