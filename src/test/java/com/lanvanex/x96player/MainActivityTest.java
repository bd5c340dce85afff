/*
 * Runs MainActivity against a local station and checks what the user sees: the pages built from a
 * fetched config, the welcome page when the fetch fails, the about and contact dialogs, and the
 * playback position text. Each test starts from the station's config, from nothing stored, or from
 * an altered copy of the config.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
  @Test
  public void startFetchesTheConfigAndShowsItsPages() throws Exception {
    // Only the config's URL is stored here, so the titles appear only after the fetch; until polls
    // for up to 15 s.
    ActivityController<MainActivity> app = Start.launch(station.url("/config.json"));
    until(() -> titles(app.get()).size() == 3);
    assertEquals(ActionBar.DISPLAY_SHOW_HOME, app.get().getActionBar().getDisplayOptions());
    assertEquals(Arrays.asList("News", "Podcasts", "Live"), titles(app.get()));
    assertTrue(prefs().getString("config", "").contains("\"fragments\""));
    // The fetch stored the config and stamped it within the last minute.
    assertTrue(prefs().getLong("config_timestamp", 0) > System.currentTimeMillis() - 60000);
    assertEquals("x96 on air", ((TextView) app.get().findViewById(R.id.header)).getText());

    ((android.view.ViewGroup) app.get().findViewById(R.id.titles)).getChildAt(1).performClick();
    until(() -> rows(app.get()).size() == 2);
    assertEquals("Morning show|The best of the morning show.", rows(app.get()).get(0));
  }

  @Test
  public void withoutConfigTheWelcomePageOffersRetryAfterTenSeconds() throws Exception {
    // The station answers 404, so no config is stored and the welcome default is shown.
    station.answers.put("/config.json", "404");
    MainActivity activity = Start.launch(station.url("/config.json")).get();
    assertEquals("Please make sure an Internet connection is available",
        ((TextView) activity.findViewById(R.id.message)).getText());
    assertTrue(activity.findViewById(R.id.spinner).isShown());

    // retry=10 in the default means the retry button appears after 10 s: at 9 s only the spinner
    // shows, and at 10 s the button replaces it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    assertTrue(!activity.findViewById(R.id.retry).isShown());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(activity.findViewById(R.id.retry).isShown());
    assertTrue(!activity.findViewById(R.id.spinner).isShown());
  }

  @Test
  public void aboutShowsTheVersionWithClickableLinks() throws Exception {
    MainActivity activity = launchStation().get();
    shadowOf(activity).clickMenuItem(R.id.about);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    TextView message = dialog.findViewById(android.R.id.message);
    assertTrue(message.getText().toString().contains("x96 player 2.0"));
    // Exactly one link is in the text, and LinkMovementMethod makes it respond to taps.
    assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
    assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
  }

  @Test
  public void contactListsTheMethodsAndStartsTheTappedOne() throws Exception {
    // Inserts an entry with four fields before the phone entry; the dialog lists each entry by its
    // first field, so this one still appears as Too.
    MainActivity activity = launch(station.text("/config.json").replace(
        "\"Phone;", "\"Too;many;fields;here\", \"Phone;")).get();
    shadowOf(activity).clickMenuItem(R.id.contact_station);
    ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("[Email, Too, Phone]", Arrays.toString(dialog.getItems()));

    // Item 2 is Phone, which starts a dial intent with its number.
    dialog.clickOnItem(2);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, started.getAction());
    assertEquals("tel:5550196", started.getDataString());

    // A wrong field count is ignored.
    shadowOf(activity).clickMenuItem(R.id.contact_station);
    // Item 1 is the four-field entry: nothing starts and no toast is shown, so a bad entry does
    // nothing.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertNull(ShadowToast.getTextOfLatestToast());

    // An intent that no app handles.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    shadowOf(activity).clickMenuItem(R.id.contact_station);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // With activities checked, Robolectric finds no app for the Email intent, and the activity
    // answers with the not-supported toast.
    assertEquals(activity.getString(R.string.contact_method_not_supported),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void positionIsShownInMinutesAndSeconds() throws Exception {
    MainActivity activity = launchStation().get();
    // 3725000 ms is 3725 s, that is 62 min 5 s; the text keeps counting minutes past 60 rather
    // than switching to hours, and pads the seconds to two digits.
    android.support.v4.b.c.a(activity).a(new Intent(MusicService.CURRENT_POSITION_INTENT_ACTION)
        .putExtra(MusicService.CURRENT_POSITION_KEY, 3725000L));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("62:05", ((TextView) activity.findViewById(R.id.scrubber_time)).getText());
  }
}
