/*
 * Lists the episodes of one podcast feed and starts playback of a tapped episode through the
 * activity's music service. Title and feed URL come from the creation arguments. o() schedules a
 * PodcastFetchRunnable every 60 seconds on the activity's executor, which posts results to
 * setPodcasts to fill or refresh the adapter, and p() cancels it. j(Bundle) and h(Bundle) save and
 * restore the list, scroll position and fetch time, so a recreated fragment waits out the rest of
 * the minute instead of fetching at once.
 */
package com.lanvanex.x96player;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.a.x;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PodcastFragment extends x {
  private ArrayAdapter<PodcastItem> adapter;
  private String podcastTitle;
  private String rssUrl;
  private ArrayList<PodcastItem> podcasts;
  /**
   * elapsedRealtime() of the last list update, or 0 before any load; o() times the first fetch
   * from it.
   */
  private long lastUpdated;
  private ScheduledFuture<?> refreshFuture;

  static PodcastFragment newInstance(final String title, final String rssUrl) {
    final PodcastFragment podcastFragment = new PodcastFragment();

    final Bundle args = new Bundle();
    args.putString("podcast_title", title);
    args.putString("podcast_rss_url", rssUrl);
    podcastFragment.b(args);

    return podcastFragment;
  }

  @Override
  public View a(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.podcast_fragment, container, false);
  }

  @Override
  public void a(ListView l, View v, int position, final long id) {
    if (this.podcasts == null || position < 0 || position >= this.podcasts.size()) {
      return;
    }
    final MainActivity activity = (MainActivity) this.f();
    final PodcastItem podcast = this.podcasts.get(position);
    // The placeholder row for an empty feed has an empty url, so tapping it does nothing.
    if (activity == null
        || activity.musicService == null
        || podcast == null
        || TextUtils.isEmpty(podcast.url)) {
      return;
    }
    activity.musicService.play(this.podcastTitle, podcast.title, PlaybackType.PODCAST, podcast.url, true);
  }

  void setPodcasts(ArrayList<PodcastItem> podcasts) {
    // A failed fetch passes null; it becomes an empty list so the placeholder can be added.
    this.podcasts = podcasts == null ? new ArrayList<>(1) : podcasts;
    this.lastUpdated = SystemClock.elapsedRealtime();
    if (this.podcasts.isEmpty()) {
      this.podcasts.add(
          new PodcastItem(
              a(R.string.no_podcasts), a(R.string.check_connection_or_try_again_later)));
    }

    // Later updates reuse the adapter: with notify-on-change off, clear and the adds stay silent
    // and one notifyDataSetChanged redraws once.
    if (this.adapter != null) {
      this.adapter.clear();
      for (final PodcastItem podcast : this.podcasts) {
        this.adapter.add(podcast);
      }
      this.adapter.notifyDataSetChanged();
      return;
    }

    // Without a context no adapter is built, but the list and timestamp are already stored.
    final Context context = this.e();
    if (context == null) {
      return;
    }

    final LayoutInflater inflater = LayoutInflater.from(context);
    // Each row reuses the ViewHolder kept in the recycled view's tag instead of looking its text
    // views up again.
    this.adapter =
        new ArrayAdapter<PodcastItem>(context, R.layout.podcast_list_item, this.podcasts) {
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder h;
            if (convertView != null) {
              h = (ViewHolder) convertView.getTag();
            } else {
              convertView = inflater.inflate(R.layout.podcast_list_item, parent, false);
              h = new ViewHolder(convertView);
              convertView.setTag(h);
            }

            final PodcastItem item = this.getItem(position);
            if (item != null) {
              h.titleView.setText(item.title);
              h.descriptionView.setText(item.description);
            }

            return convertView;
          }
        };
    this.adapter.setNotifyOnChange(false);
    this.a(adapter);
  }

  public String getRssUrl() {
    return this.rssUrl;
  }

  @Override
  public void h(Bundle savedInstanceState) {
    super.h(savedInstanceState);

    final Bundle arg = this.c();
    // Missing arguments or an empty title or feed URL throw here, since fetching and playback both
    // need them.
    if (arg == null) {
      throw new NullPointerException();
    }
    this.podcastTitle = arg.getString("podcast_title");
    this.rssUrl = arg.getString("podcast_rss_url");
    if (TextUtils.isEmpty(this.podcastTitle) || TextUtils.isEmpty(this.rssUrl)) {
      throw new IllegalArgumentException();
    }

    aa()
        .setOnItemLongClickListener(
            (parent, v, index, id) -> {
              final PodcastItem podcast = (PodcastItem) parent.getItemAtPosition(index);
              new AlertDialog.Builder(e())
                  .setTitle(podcast.title)
                  .setMessage(podcast.description)
                  .create()
                  .show();
              return true;
            });

    // Restore podcast content if applicable.
    //
    if (savedInstanceState != null
        && savedInstanceState.containsKey("podcasts")
        && savedInstanceState.containsKey("podcasts_scroll_position")
        && savedInstanceState.containsKey("podcasts_update_timestamp")) {
      // Only a bundle holding all three keys written by j(Bundle) is restored. setPodcasts stamps
      // the current time, so the saved timestamp is put back after it to keep the list's real age.
      setPodcasts(savedInstanceState.getParcelableArrayList("podcasts"));
      aa().setSelectionFromTop(savedInstanceState.getInt("podcasts_scroll_position"), 0);
      this.lastUpdated = savedInstanceState.getLong("podcasts_update_timestamp");
    }
  }

  @Override
  public void j(Bundle outState) {
    if (this.podcasts == null) {
      return;
    }
    int scrollPosition;
    // If aa() throws IllegalStateException nothing is saved, keeping the three keys all or
    // nothing.
    try {
      scrollPosition = this.aa().getFirstVisiblePosition();
    } catch (IllegalStateException e) {
      return;
    }
    outState.putParcelableArrayList("podcasts", this.podcasts);
    outState.putInt("podcasts_scroll_position", scrollPosition);
    outState.putLong("podcasts_update_timestamp", this.lastUpdated);
  }

  @Override
  public void o() {
    super.o();

    MainActivity activity = (MainActivity) this.f();
    if (activity == null) return;
    // An earlier schedule is cancelled first so only one refresh task runs for this fragment.
    if (this.refreshFuture != null) {
      this.refreshFuture.cancel(true);
    }
    // Updated 20000 ms ago gives 60000 - 20000 = 40000 ms; 90000 ms ago is capped at 60000, giving
    // 0; never updated also gives 0.
    long delay =
        this.lastUpdated == 0
            ? 0
            : 60000 - Math.min(SystemClock.elapsedRealtime() - this.lastUpdated, 60000);
    this.refreshFuture =
        activity
            .getExecutor()
            .scheduleWithFixedDelay(new PodcastFetchRunnable(this), delay, 60000, TimeUnit.MILLISECONDS);
  }

  @Override
  public void p() {
    super.p();
    // cancel(true) interrupts a fetch in progress, which then posts nothing.
    if (this.refreshFuture != null) {
      this.refreshFuture.cancel(true);
      this.refreshFuture = null;
    }
  }

  private static final class ViewHolder {
    final TextView titleView;
    final TextView descriptionView;

    ViewHolder(View v) {
      this.titleView = v.findViewById(android.R.id.text1);
      this.descriptionView = v.findViewById(android.R.id.text2);
    }
  }
}
