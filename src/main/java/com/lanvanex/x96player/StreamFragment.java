/*
 * Shows one stream's recent songs in a list and plays the stream when any row is tapped.
 * newInstance stores the title, stream URL and recent-songs URL under string keys, and f reads
 * them back under the same keys into the fields. o starts a repeating RecentSongsFetchRunnable on
 * the activity's executor, handing it this fragment, and p cancels it. setRecentSongs replaces the
 * list's contents, and getRecentSongsUrl hands out the address. The adapter is built on the first
 * setRecentSongs call that finds a context, so no rows exist before then.
 */
package com.lanvanex.x96player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.x;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Page of a stream: its recent songs, refreshed while shown; a tap plays the stream. */
public final class StreamFragment extends x {
  /**
   * Null until the first setRecentSongs call that finds a context; the tap handler ignores taps
   * while it is null.
   */
  private ArrayAdapter<RecentSong> adapter;
  private String streamTitle;
  private String streamUrl;
  private String recentSongsUrl;
  /**
   * Handle of the running refresh; null before o schedules one and after p cancels it.
   */
  private ScheduledFuture<?> refreshFuture;

  static StreamFragment newInstance(
      final String title, final String streamUrl, final String recentSongsUrl) {
    final StreamFragment streamFragment = new StreamFragment();

    // These keys must match the ones f reads, or the fields stay null.
    final Bundle args = new Bundle();
    args.putString("stream_title", title);
    args.putString("stream_url", streamUrl);
    args.putString("recent_songs_url", recentSongsUrl);
    streamFragment.b(args);

    return streamFragment;
  }

  @Override
  public void f(Bundle savedInstanceState) {
    super.f(savedInstanceState);

    final Bundle args = this.c();
    this.streamTitle = args.getString("stream_title");
    this.streamUrl = args.getString("stream_url");
    this.recentSongsUrl = args.getString("recent_songs_url");
  }

  @Override
  public View a(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.podcast_fragment, container, false);
  }

  @Override
  public void a(ListView l, View v, int position, final long id) {
    final MainActivity activity = (MainActivity) this.f();
    // A tap is ignored when there are no rows yet, when the position is outside them, or when the
    // activity or its service is missing. Any valid row plays the same stream, since the row's
    // song is never used.
    if (this.adapter == null
        || position < 0
        || position >= this.adapter.getCount()
        || activity == null
        || activity.musicService == null) {
      return;
    }
    activity.musicService.play(this.streamTitle, null, PlaybackType.STREAM, this.streamUrl, true);
  }

  public String getRecentSongsUrl() {
    return this.recentSongsUrl;
  }

  /** A null list (every try failed) leaves the list empty. */
  void setRecentSongs(ArrayList<RecentSong> recentSongs) {
    final Context context = this.e();
    // Without a context nothing happens, so the list keeps whatever it showed before.
    if (context == null) {
      return;
    }

    // Built once and reused by later calls, which only swap its contents.
    if (this.adapter == null) {
      final LayoutInflater inflater = LayoutInflater.from(context);
      this.adapter =
          new ArrayAdapter<RecentSong>(context, R.layout.podcast_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
              // Reuses a recycled row when one is given and inflates a new one otherwise; each row
              // shows the song title in text1 and the artist in text2.
              if (convertView == null) {
                convertView = inflater.inflate(R.layout.podcast_list_item, parent, false);
              }
              final RecentSong song = this.getItem(position);
              ((TextView) convertView.findViewById(android.R.id.text1)).setText(song.title);
              ((TextView) convertView.findViewById(android.R.id.text2)).setText(song.artist);
              return convertView;
            }
          };
      this.a(this.adapter);
    }

    // Clearing before adding makes each call replace the rows rather than append to them, e.g. two
    // calls with 3 songs each leave 3 rows, not 6.
    this.adapter.clear();
    if (recentSongs != null) {
      this.adapter.addAll(recentSongs);
    }
  }

  @Override
  public void o() {
    super.o();

    final MainActivity activity = (MainActivity) this.f();
    // Without an activity no refresh is scheduled, and any earlier one is left running.
    if (activity == null) return;
    // Cancels an earlier refresh first so only one schedule runs; true interrupts a fetch in
    // progress.
    if (this.refreshFuture != null) {
      this.refreshFuture.cancel(true);
    }
    // The initial delay of 0 fetches at once; each later run starts 30000 ms (30 s) after the
    // previous run ends, not on a fixed clock.
    this.refreshFuture =
        activity
            .getExecutor()
            .scheduleWithFixedDelay(
                new RecentSongsFetchRunnable(this), 0, 30000, TimeUnit.MILLISECONDS);
  }

  @Override
  public void p() {
    super.p();
    // Clearing the field keeps o from cancelling an already cancelled handle again.
    if (this.refreshFuture != null) {
      this.refreshFuture.cancel(true);
      this.refreshFuture = null;
    }
  }
}
