/*
 * Drives the pages a config describes. It covers a message page with its header, message, spinner
 * and delayed retry, and the podcast page with its episode list, long-press details, survival of a
 * rebuild and placeholder row when the feed fails. launch stores each config as freshly fetched,
 * so no fetch happens at start.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PagesTest extends AppTest {
  /**
   * Moves the main looper's clock forward at once, so timed posts run without real waiting.
   */
  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static String text(MainActivity activity, int id) {
    TextView view = activity.findViewById(id);
    // Null for a hidden view, so a test can tell a hidden text from an empty one.
    return view.isShown() ? view.getText().toString() : null;
  }

  @Test
  public void messagePageShowsItsOptionsAndRetryFetchesTheConfigAgain() throws Exception {
    ActivityController<MainActivity> app =
        launch("{\"fragments\": [\"Hi;message;spin;head=H;msg=M;retry=2\"]}");
    assertEquals("H", text(app.get(), R.id.header));
    assertEquals("M", text(app.get(), R.id.message));
    assertTrue(app.get().findViewById(R.id.spinner).isShown());
    assertFalse(app.get().findViewById(R.id.retry).isShown());

    idle(2);
    assertTrue(app.get().findViewById(R.id.retry).isShown());
    assertFalse(app.get().findViewById(R.id.spinner).isShown());

    // Timestamp 0 makes the stored config stale, so the retry fetches it. The request list then
    // holds just that one request, which shows the launch itself fetched nothing.
    prefs().edit().putLong("config_timestamp", 0).commit();
    app.get().findViewById(R.id.retry).performClick();
    until(() -> titles(app.get()).size() == 3);
    assertEquals(Collections.singletonList("/config.json"), station.requests);
  }

  @Test
  public void aMissingOrNonNumericRetryShowsNoRetry() throws Exception {
    MainActivity activity =
        launch("{\"fragments\": [\"A;message;msg=a;retry=soon\", \"B;message;head=b\"]}").get();
    idle(60);
    assertFalse(activity.findViewById(R.id.retry).isShown());
    assertFalse(activity.findViewById(R.id.spinner).isShown());

    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
    idle(60);
    assertEquals("b", text(activity, R.id.header));
    assertEquals(null, text(activity, R.id.message));
    assertFalse(activity.findViewById(R.id.retry).isShown());
  }

  @Test
  public void podcastPageListsTheEpisodesAndKeepsThemWhenRebuilt() throws Exception {
    ActivityController<MainActivity> app = launchStation();
    showPage(app.get(), 1, 2);
    assertEquals(Arrays.asList("Morning show|The best of the morning show.",
        "Interview|A talk with the band."), rows(app.get()));

    ListView list = app.get().findViewById(android.R.id.list);
    // Long-pressing row 1 opens a dialog with that episode's title and description.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
    ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("Interview", dialog.getTitle());
    assertEquals("A talk with the band.", dialog.getMessage());

    // After the rebuild both rows are back, yet the feed was requested only once.
    app.recreate();
    Start.run(500);
    assertEquals(2, rows(app.get()).size());
    assertEquals(1, Collections.frequency(station.requests, "/feed.xml"));
  }

  @Test
  public void aFailedFeedShowsOneNoPodcastsRow() throws Exception {
    // With the feed answering 404, the list shows one placeholder row rather than staying empty.
    station.answers.put("/feed.xml", "404");
    ActivityController<MainActivity> app = launchStation();
    showPage(app.get(), 1, 1);
    assertEquals("No podcasts|Please check your connection or try again later",
        rows(app.get()).get(0));
  }
}
