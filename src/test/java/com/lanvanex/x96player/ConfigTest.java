/*
 * Checks ConfigStore against stored preferences and a local station. A broken or partial config
 * falls back to defaults, a config younger than twelve hours is not fetched again, and an empty
 * answer keeps the stored config.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConfigTest extends AppTest {
  /**
   * The welcome page used when no page list can be read; its fields are separated by semicolons.
   */
  private static final String[] WELCOME = {
    "Welcome!;message;spin;msg=Please make sure an Internet connection is available;retry=10"
  };

  @Test
  public void malformedOrMissingListsGiveTheDefault() {
    Context context = RuntimeEnvironment.getApplication();
    // The JSON is cut off, so the page list can't be read and the default is returned.
    prefs().edit().putString("config", "{\"fragments\": [").commit();
    assertArrayEquals(WELCOME, ConfigStore.getFragments(context));

    prefs().edit().putString("config", "{\"fragments\": [\"A;stream;u;r\"]}").commit();
    assertArrayEquals(new String[] {"A;stream;u;r"}, ConfigStore.getFragments(context));
    // This config has no contact methods, so an empty array comes back rather than null.
    assertEquals(0, ConfigStore.getContactMethods(context).length);
  }

  @Test
  public void aFreshConfigIsNotFetchedAgain() throws Exception {
    prefs().edit().putString("config_url", station.url("/config.json"))
        .putLong("config_timestamp", System.currentTimeMillis() - 60000).commit();
    // A config 60 s old counts as fresh, so initializing and then letting 500 ms pass sends no
    // request.
    ConfigStore.initialize(RuntimeEnvironment.getApplication());
    Start.run(500);
    assertEquals(0, station.requests.size());

    // Older than 12 hours: fetched and stored.
    prefs().edit().putLong("config_timestamp", System.currentTimeMillis() - 43300000).commit();
    // 43300000 ms is 12 h plus 100 s. get() waits for the task, and idling the main looper then
    // lets the fetched answer be stored.
    new RefreshConfigTask(prefs()).execute().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(station.text("/config.json"), prefs().getString("config", null));
  }

  @Test
  public void anEmptyAnswerKeepsTheStoredConfig() throws Exception {
    station.answers.put("/config.json", "");
    prefs().edit().putString("config_url", station.url("/config.json"))
        .putString("config", "{}").commit();
    new RefreshConfigTask(prefs()).execute().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("{}", prefs().getString("config", null));
    // The timestamp stays 0, so an empty answer does not count as a fresh fetch.
    assertEquals(0, prefs().getLong("config_timestamp", 0));
  }
}
