/*
 * Plays the station's stream and first podcast episode through MusicService and checks that the
 * menu, notification, media session and scrubber follow each playback state. Private service
 * fields are read by reflection, and transport controls are pressed through the platform media
 * session inside the compat wrapper. Main-looper idling lets posted work run before each check.
 * The tests also cover failing sources, a missing network, audio focus, unplugged headphones, and
 * the service's rules for seeking and replacing a source.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ae;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PlaybackTest extends AppTest {
  /**
   * Long.MIN_VALUE + 1, which rewind returns once no player exists.
   */
  private static final long UNKNOWN_TIME = -9223372036854775807L;

  private static Object service(String field) {
    return ReflectionHelpers.getField(Start.service, field);
  }

  private static MediaSession session() {
    // The compat session wraps a platform MediaSession, whose dispatch methods the tests call.
    return ((android.support.v4.media.session.MediaSessionCompat) service("mediaSession")).session;
  }

  /** Presses a transport control of the media session, as a controller does. */
  private static void press(String control) {
    // Calls the session's dispatch method by name with no caller info, e.g. "Play" calls
    // dispatchPlay; idling afterwards lets the resulting callback run.
    ReflectionHelpers.callInstanceMethod(session(), "dispatch" + control,
        ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, null));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Notification notification() {
    List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    // Null when nothing is posted, so a test can check that stopping removes the notification.
    return all.isEmpty() ? null : all.get(0);
  }

  private static List<String> buttons() {
    List<String> titles = new ArrayList<>();
    for (Notification.Action action : notification().actions) {
      titles.add(action.title.toString());
    }
    return titles;
  }

  private static long sessionActions() {
    // The actions bitmask of the last playback state the session was given.
    return ((android.media.session.PlaybackState)
        ReflectionHelpers.getField(session(), "mPlaybackState")).getActions();
  }

  private static void until(PlaybackState state) throws Exception {
    // Polls through AppTest.until, up to 300 steps of 50 ms each.
    until(() -> Start.service.getState() == state);
  }

  private MainActivity playFirstEpisode() throws Exception {
    MainActivity activity = launchStation().get();
    showPage(activity, 1, 2);
    ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
    until(PlaybackState.PLAYING);
    return activity;
  }

  @Test
  public void playStartsTheFirstStreamAndEveryControlFollowsTheState() throws Exception {
    MainActivity activity = launchStation().get();
    until(() -> activity.musicService != null);
    // The service already holds the stream type before anything plays, so Play in the menu starts
    // the stream.
    assertEquals(PlaybackType.STREAM, Start.service.getPlaybackType());
    assertEquals(List.of(R.id.play, R.id.about, R.id.contact_station), actions(activity));

    // A 500 ms station delay keeps the source loading long enough to observe BUFFERING and the
    // buffering item.
    station.delay = 500;
    shadowOf(activity).clickMenuItem(R.id.play);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(PlaybackState.BUFFERING, Start.service.getState());
    assertTrue(actions(activity).contains(R.id.buffering));
    until(PlaybackState.PLAYING);
    // A stream shows Stop rather than Pause and hides the scrubber; its notification is the
    // foreground one and is titled after the Live page.
    assertEquals(List.of(R.id.stop, R.id.about, R.id.contact_station), actions(activity));
    assertFalse(activity.findViewById(R.id.scrubber_frame).isShown());
    assertEquals("Live", notification().extras.getString(Notification.EXTRA_TITLE));
    assertEquals(notification(), shadowOf(Start.service).getLastForegroundNotification());
    assertEquals(List.of("Pause", "Stop"), buttons());
    assertEquals(519, sessionActions());

    // The first notification action is Pause; once paused, it turns into Play.
    notification().actions[0].actionIntent.send();
    until(PlaybackState.PAUSED);
    assertEquals(List.of("Play", "Stop"), buttons());
    press("Play");
    until(PlaybackState.PLAYING);
    // Stop removes the notification and takes the service out of the foreground.
    press("Stop");
    assertEquals(PlaybackState.STOPPED, Start.service.getState());
    assertNull(notification());
    assertTrue(shadowOf(Start.service).isForegroundStopped());
  }

  @Test
  public void podcastScrubberShowsThePositionAndSeeks() throws Exception {
    MainActivity activity = playFirstEpisode();
    assertEquals("Podcasts", notification().extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Morning show", notification().extras.getString(Notification.EXTRA_TEXT));
    // A podcast adds Rewind and Fast forward around Pause, shows Pause in the menu and shows the
    // scrubber; its notification title is the page and its text is the episode.
    assertEquals(List.of("Rewind", "Pause", "Fast forward", "Stop"), buttons());
    assertEquals(847, sessionActions());
    assertEquals(List.of(R.id.pause, R.id.about, R.id.contact_station), actions(activity));
    assertTrue(activity.findViewById(R.id.scrubber_frame).isShown());

    SeekBar scrubber = activity.findViewById(R.id.scrubber);
    TextView time = activity.findViewById(R.id.scrubber_time);
    // Waits for 2 s of progress; the time text is 0:0 plus the whole seconds, which holds while
    // progress stays under 10 s.
    until(() -> scrubber.getProgress() >= 2000);
    assertEquals("0:0" + scrubber.getProgress() / 1000, time.getText());
    // The episode is 40 s long, so the scrubber's maximum is 40000 ms.
    assertEquals(40000, scrubber.getMax());
    assertEquals("0:40", ((TextView) activity.findViewById(R.id.scrubber_duration)).getText());

    // Touching the scrubber pauses playback; releasing after a drag to 30000 seeks there and
    // playback resumes.
    activity.onStartTrackingTouch(scrubber);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(PlaybackState.PAUSED, Start.service.getState());
    activity.onProgressChanged(scrubber, 30000, true);
    activity.onStopTrackingTouch(scrubber);
    assertEquals(30000, ((ae) service("player")).u());
    until(PlaybackState.PLAYING);
    activity.onStartTrackingTouch(scrubber); // a touch without a drag
    shadowOf(Looper.getMainLooper()).idle();
    // Releasing after a touch without a drag still resumes playback.
    activity.onStopTrackingTouch(scrubber);
    until(PlaybackState.PLAYING);

    // Tapping the time gives 0:20 and tapping the duration gives 0:30, one step back and one step
    // forward from the current position.
    time.performClick();
    assertEquals("0:20", time.getText());
    activity.findViewById(R.id.scrubber_duration).performClick();
    assertEquals("0:30", time.getText());
  }

  @Test
  public void aFailingSourceOrNoNetworkShowsAMessageAndStops() throws Exception {
    // The stream answers 404, so resuming ends in STOPPED with the check-connection toast.
    station.answers.put("/stream.wav", "404");
    MainActivity activity = launchStation().get();
    until(() -> activity.musicService != null);
    Start.service.resume();
    until(() -> activity.getString(R.string.check_connection_or_try_again_later)
        .equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(PlaybackState.STOPPED, Start.service.getState());

    // With no active network, Play shows a different toast and no player is created at all.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    shadowOf(activity).clickMenuItem(R.id.play);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.check_internet_connection),
        ShadowToast.getTextOfLatestToast());
    assertNull(service("player"));
  }

  @Test
  public void audioFocusAndUnpluggedHeadphones() throws Exception {
    MainActivity activity = launchStation().get();
    until(() -> activity.musicService != null);
    Start.service.resume();
    until(PlaybackState.PLAYING);
    ae player = (ae) service("player");
    AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity
        .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

    // Ducking halves the volume, a full loss pauses, and regaining focus resumes at full volume.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    assertEquals(0.5f, player.getVolume(), 0);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    until(PlaybackState.PAUSED);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    until(PlaybackState.PLAYING);
    assertEquals(1f, player.getVolume(), 0);

    // The becoming-noisy broadcast, which Android sends when headphones are unplugged, pauses
    // playback.
    activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    until(PlaybackState.PAUSED);
  }

  @Test
  public void serviceRules() throws Exception {
    playFirstEpisode();
    MusicService service = Start.service;
    // An empty title is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
        () -> service.play("", null, PlaybackType.PODCAST, "http://x/", false));

    // Rewind and fast forward clamp to the episode: from 5000 ms, rewind lands on 0, and from
    // 35000 ms, fast forward lands on the 40000 ms end.
    service.seekTo(5000);
    assertEquals(0, service.rewind());
    service.seekTo(35000);
    assertEquals(40000, service.fastForward());

    // The same source keeps its player; another replaces it.
    Object player = service("player");
    service.play("Podcasts", "Again", PlaybackType.PODCAST, (String) service("url"), false);
    assertEquals(player, service("player"));
    // The other URL leaves the player null and the state STOPPED rather than starting playback;
    // with no player, rewind returns UNKNOWN_TIME.
    service.play("Podcasts", "Other", PlaybackType.PODCAST, station.url("/episode2.wav"), false);
    assertNull(service("player"));
    assertEquals(PlaybackState.STOPPED, service.getState());
    assertEquals(UNKNOWN_TIME, service.rewind());
  }
}
