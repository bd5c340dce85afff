package com.lanvanex.x96player;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Each test gets its own station on 127.0.0.1 and a fresh ConfigStore. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  Station station;

  @Before
  public void startStation() throws Exception {
    // ConfigStore caches the preferences of the process, which Robolectric renews for each test.
    ReflectionHelpers.setStaticField(ConfigStore.class, "prefs", null);
    station = new Station();
  }

  @After
  public void stopStation() {
    station.close();
  }

  static SharedPreferences prefs() {
    return ConfigStore.getPrefs(RuntimeEnvironment.getApplication());
  }

  /** Stores the config as freshly fetched, then starts the app against the station. */
  ActivityController<MainActivity> launch(String config) {
    prefs().edit().putString("config", config)
        .putLong("config_timestamp", System.currentTimeMillis()).commit();
    return Start.launch(station.url("/config.json"));
  }

  ActivityController<MainActivity> launchStation() throws Exception {
    return launch(station.text("/config.json"));
  }

  static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Start.run(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Shows page N, as a tap on its title does, and waits until its list has that many rows. */
  static void showPage(MainActivity activity, int page, int rowCount) throws InterruptedException {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
    until(() -> rows(activity).size() == rowCount);
  }

  static List<String> titles(MainActivity activity) {
    List<String> titles = new ArrayList<>();
    PagerTabStrip strip = activity.findViewById(R.id.titles);
    for (int i = 0; i < strip.getChildCount(); i++) {
      titles.add(((TextView) strip.getChildAt(i)).getText().toString());
    }
    return titles;
  }

  /** The texts of the current page's rows, a row's lines joined by '|'. */
  static List<String> rows(MainActivity activity) {
    List<String> rows = new ArrayList<>();
    ListView list = activity.findViewById(android.R.id.list);
    for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      android.view.View row = list.getAdapter().getView(i, null, list);
      rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
          + ((TextView) row.findViewById(android.R.id.text2)).getText());
    }
    return rows;
  }

  /** The visible items of the options menu. */
  static List<Integer> actions(MainActivity activity) {
    List<Integer> ids = new ArrayList<>();
    Menu menu = Start.menu(activity);
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
    }
    return ids;
  }
}
