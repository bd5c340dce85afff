package com.lanvanex.x96player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: runs the app under Robolectric against a station and prints what the
 * screen shows. The tests use its helpers to start the app the same way.
 * mvn -B test -Dtest=Start -Dstation=URL -Dseconds=20 [-Dsteps=page=2,row=0,wait=5,menu=stop]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  static MusicService service;

  /** Creates MusicService, as Android would, and hands its binder to bindService. */
  static ActivityController<MainActivity> launch(String configUrl) {
    Application app = RuntimeEnvironment.getApplication();
    if (configUrl != null) {
      ConfigStore.getPrefs(app).edit().putString("config_url", configUrl).commit();
    }
    service = Robolectric.buildService(MusicService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MusicService.class), service.onBind(null));
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** Keeps the main looper going, its clock in step with the real one. */
  static void run(long millis) throws InterruptedException {
    for (long t = 0; t < millis; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  /** The options menu as the action bar would show it. */
  static Menu menu(MainActivity activity) {
    Menu menu = new PopupMenu(activity, activity.findViewById(R.id.pager)).getMenu();
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  static String screen(MainActivity activity) {
    StringBuilder out = new StringBuilder("actions:");
    Menu menu = menu(activity);
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).isVisible()) out.append(" [").append(menu.getItem(i).getTitle()).append(']');
    }
    ViewPager pager = activity.findViewById(R.id.pager);
    out.append("\npage ").append(pager.getCurrentItem()).append('\n');
    describe(activity.findViewById(android.R.id.content), out);
    Dialog dialog = ShadowAlertDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      out.append("dialog:\n");
      describe(dialog.getWindow().getDecorView(), out);
    }
    for (Notification n : shadowOf((NotificationManager)
        activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      out.append("notification: ").append(n.extras.get(Notification.EXTRA_TITLE)).append(" / ")
          .append(n.extras.get(Notification.EXTRA_TEXT)).append('\n');
    }
    if (ShadowToast.getTextOfLatestToast() != null) {
      out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
    }
    return out.append("state: ").append(service.getState()).append('\n').toString();
  }

  private static void describe(View v, StringBuilder out) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof ListView) {
      ListView list = (ListView) v;
      for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
        StringBuilder row = new StringBuilder();
        describe(list.getAdapter().getView(i, null, list), row);
        out.append("row ").append(i).append(": ").append(row.toString().trim().replace('\n', '|'))
            .append('\n');
      }
    } else if (v instanceof SeekBar) {
      SeekBar bar = (SeekBar) v;
      out.append("scrubber ").append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
    } else if (v instanceof ProgressBar) {
      out.append("(spinner)\n");
    } else if (v instanceof TextView && ((TextView) v).length() > 0) {
      String text = ((TextView) v).getText().toString();
      out.append(v instanceof Button ? "[" + text + "]" : text).append('\n');
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        describe(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  private static void step(ActivityController<MainActivity> controller, String step) {
    MainActivity activity = controller.get();
    String[] kv = step.split("=", 2);
    String value = kv.length > 1 ? kv[1] : "";
    int id = activity.getResources().getIdentifier(value, "id", activity.getPackageName());
    ListView list = activity.findViewById(android.R.id.list);
    switch (kv[0]) {
      case "page": // shows page N as a tap on its title does
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(Integer.parseInt(value));
        break;
      case "row": // taps row N of the page's list
        list.performItemClick(null, Integer.parseInt(value), 0);
        break;
      case "menu": // picks a menu item by its id's name: play, pause, stop, about, contact_station
        MenuItem item = menu(activity).findItem(id);
        activity.onOptionsItemSelected(item);
        break;
      case "item": // taps entry N of the dialog's list
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(Integer.parseInt(value));
        break;
      case "tap": // taps a view by its id's name: retry, scrubber_time, scrubber_duration
        activity.findViewById(id).performClick();
        break;
      case "seek": // drags the scrubber to that many ms; "seek" alone touches it without a drag
        SeekBar bar = activity.findViewById(R.id.scrubber);
        activity.onStartTrackingTouch(bar);
        if (!value.isEmpty()) activity.onProgressChanged(bar, Integer.parseInt(value), true);
        activity.onStopTrackingTouch(bar);
        break;
      case "rotate": // rebuilds the activity, as a configuration change does
        controller.recreate();
        break;
      default: // wait=S
        break;
    }
  }

  @Test
  public void start() throws Exception {
    String station = System.getProperty("station", "");
    ActivityController<MainActivity> controller = launch(station.isEmpty() ? null : station);
    run(Integer.getInteger("seconds", 20) * 1000L);
    System.out.println("== after start\n" + screen(controller.get()));
    for (String step : System.getProperty("steps", "").split(",")) {
      if (step.isEmpty()) continue;
      step(controller, step);
      run(step.startsWith("wait=") ? Long.parseLong(step.substring(5)) * 1000 : 1000);
      System.out.println("== after " + step + "\n" + screen(controller.get()));
    }
  }
}
