/*
 * Plays one URL at a time through an ExoPlayer instance, either as a live stream or as a seekable
 * podcast, and its notification callbacks move it into and out of the foreground. play() records
 * the URL, type and notification text, then startPlayback() lazily builds the player and media
 * session; stopPlayback() releases them and is where errors, end of media, lost networks and
 * notification or session stop commands all end up. Every state change passes through setState,
 * which broadcasts STATE_INTENT locally and, only for a playing podcast, keeps a once-a-second
 * PositionTask broadcasting the position. Most methods synchronize on the service, because the
 * PositionTask runs on the Timer's thread beside calls from the bound activity.
 */
package com.lanvanex.x96player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.x;

import java.util.Timer;
import java.util.TimerTask;

public final class MusicService
    extends Service
    implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * Actions and extra keys of the local broadcasts that MainActivity listens for.
     */
    public static final String CURRENT_POSITION_INTENT_ACTION =
        "com.lanvanex.x96.CURRENT_POSITION";
    public static final String CURRENT_POSITION_KEY = "current_position";
    public static final String MESSAGE_INTENT_ACTION =
        "com.lanvanex.x96.SHOW_MESSAGE";
    public static final String MESSAGE_KEY = "message";
    public static final String STATE_INTENT_ACTION =
        "com.lanvanex.x96.STATE_CHANGED";
    public static final String STATE_KEY = "new_state";

    // Value reported by the player when a time is not known
    private static final long UNKNOWN_TIME = -9223372036854775807L;

    /**
     * One shared intent per action; every send overwrites its extra before passing it on.
     */
    private static final Intent CURRENT_POSITION_INTENT =
        new Intent(CURRENT_POSITION_INTENT_ACTION);
    private static final Intent MESSAGE_INTENT = new Intent(MESSAGE_INTENT_ACTION);
    private static final Intent STATE_INTENT = new Intent(STATE_INTENT_ACTION);
    private static final String NOTIFICATION_CHANNEL_ID = "playing_music";
    private static final String USER_AGENT =
        ConfigStore.USER_AGENT + " ExoPlayerLib/2.8.0";

    private final IBinder binder = new LocalBinder();
    private final NoisyReceiver noisyReceiver = new NoisyReceiver();
    private final com.google.android.exoplayer2.e.a.b.e sessionCallback =
        new SessionCallback();
    private final x.b playerListener = new PlayerListener();
    /**
     * One Timer thread serves the whole service; once cancelled in onDestroy it accepts no further
     * tasks.
     */
    private final Timer timer = new Timer();
    private MediaSessionCompat mediaSession;
    private Context appContext;
    private ConnectivityManager connectivityManager;
    private ae player;
    private com.google.android.exoplayer2.e.a.b mediaSessionConnector;
    private com.google.android.exoplayer2.ui.b notificationManager;
    private android.support.v4.b.c localBroadcastManager;
    private AudioManager audioManager;
    private PositionTask positionTask;
    private String notificationTitle;
    private String notificationText;
    private String url;
    /**
     * Set to STOPPED in onCreate, so it is non-null from then on; playbackType stays null until
     * the first play().
     */
    private PlaybackState state;
    private PlaybackType playbackType;

    /**
     * Every call re-evaluates position updates, which run only in PLAYING for a podcast; any other
     * state or type cancels them. Setting the same state again broadcasts it again.
     */
    private synchronized void setState(PlaybackState newState) {
        if (newState == null) {
            throw new NullPointerException();
        }

        if (newState == PlaybackState.PLAYING && playbackType == PlaybackType.PODCAST) {
            startPositionUpdates();
        } else {
            stopPositionUpdates();
        }

        state = newState;
        STATE_INTENT.putExtra(STATE_KEY, state.toString());
        localBroadcastManager.a(STATE_INTENT);
    }

    /**
     * Returns the new position, or UNKNOWN_TIME when there is no player or no known duration, in
     * which case no seek happens.
     */
    private long seekBy(int millis) {
        long duration = getDuration();
        if (duration == UNKNOWN_TIME) {
            return UNKNOWN_TIME;
        } else if (player == null) {
            return UNKNOWN_TIME;
        }

        // Clamped to the range from 0 to the duration: with u() at 5000 and a 60000 ms duration,
        // rewinding gives max(min(-5000, 60000), 0) = 0, and fast-forwarding from 55000 gives
        // min(65000, 60000) = 60000.
        long newPosition = Math.max(Math.min(player.u() + millis, duration), 0);
        player.a(newPosition);
        return newPosition;
    }

    /**
     * Every message sent this way also stops playback, so the user sees the reason it stopped.
     */
    private void showMessageRes(int resId) {
        MESSAGE_INTENT.putExtra(MESSAGE_KEY, getResources().getString(resId));
        localBroadcastManager.a(MESSAGE_INTENT);
        stopPlayback();
    }

    /**
     * The null check keeps one schedule at a time, starting at once and repeating every 1000 ms. A
     * cancelled TimerTask can't be scheduled again, which is why stopPositionUpdates drops it and
     * a fresh task is made here.
     */
    private void startPositionUpdates() {
        if (positionTask == null) {
            positionTask = new PositionTask();
            timer.schedule(positionTask, 0, 1000);
        }
    }

    private void stopPositionUpdates() {
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The user-facing start, with a network check; onStopTrackingTouch calls startPlayback(false)
     * to skip it.
     */
    void resume() {
        startPlayback(true);
    }

    /**
     * Unlike seekBy, there is no clamping or duration check; the value comes from the scrubber,
     * whose max is the duration.
     */
    synchronized void seekTo(int millis) {
        if (player != null) {
            player.a((long) millis);
        }
    }

    /**
     * Only a change of type or URL tears down the current player, so calling again with the same
     * pair just updates the notification text and, if autoStart, resumes. notificationTitle must
     * be non-empty, and url non-null because it is compared with equals.
     */
    synchronized void play(
            String notificationTitle,
            String notificationText,
            PlaybackType playbackType,
            String url,
            boolean autoStart) {
        if (notificationTitle.isEmpty()) {
            throw new IllegalArgumentException();
        }

        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;

        if (playbackType != this.playbackType || !url.equals(this.url)) {
            this.playbackType = playbackType;
            this.url = url;
            stopPlayback();
        }

        // Streams get 0 for both values and false, podcasts 10000 and true, the same 10000 ms step
        // used by seekBy and SessionCallback.
        switch (this.playbackType) {
        case STREAM:
            notificationManager.a(0L);
            notificationManager.b(0L);
            notificationManager.c(false);
            break;

        case PODCAST:
            notificationManager.a(10000L);
            notificationManager.b(10000L);
            notificationManager.c(true);
            break;
        }

        if (autoStart) {
            resume();
        }
    }

    /**
     * Starts playback by acquiring the audio focus, initializing {@link #player}
     * if necessary, and calling {@link ae#a(boolean) setPlayWhenReady(true)} on
     * {@link #player}.
     */
    synchronized void startPlayback(boolean checkNetwork) {
        // Nothing has been chosen before the first play() call.
        if (url == null) {
            return;
        }

        boolean audioFocus = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        // A refused focus request silently skips playback, with no message and no state change.
        if (!audioFocus) {
            return;
        } else if (checkNetwork && !isNetworkAvailable()) {
            // showMessageRes also calls stopPlayback, releasing any existing player.
            showMessageRes(R.string.check_internet_connection);
            return;
        }

        // The player, its listener, its media source for url and the media session are created
        // together here and released together in stopPlayback, so mediaSession is non-null
        // whenever player is.
        if (player == null) {
            player = j_2.a(
                appContext, new com.google.android.exoplayer2.k.b());
            player.a(playerListener);
            player.a(
                new com.google.android.exoplayer2.i.e.a(
                    new com.google.android.exoplayer2.l.h(USER_AGENT))
                .a(Uri.parse(url)));
            notificationManager.a(player);

            mediaSession = new MediaSessionCompat(getApplicationContext(), "x96player");
            mediaSessionConnector = new com.google.android.exoplayer2.e.a.b(
                mediaSession, sessionCallback);
            mediaSessionConnector.a(player, null);
        } else if (playbackType == PlaybackType.STREAM) {
            player.e();
        }

        // Reached on both paths, so the session and notification are refreshed on every start.
        mediaSession.a(true);
        notificationManager.a(mediaSession.b());
        player.a(true);
    }

    synchronized long fastForward() {
        return seekBy(10000);
    }

    synchronized long rewind() {
        return seekBy(-10000);
    }

    synchronized void pause() {
        if (player != null) {
            player.a(false);
        }
    }

    /**
     * May run with no player: it then only abandons focus, clears the notification's player and
     * broadcasts STOPPED. The listener is removed first, so nothing from the released player
     * reaches PlayerListener.
     */
    synchronized void stopPlayback() {
        audioManager.abandonAudioFocus(this);

        if (player != null) {
            player.b(playerListener);
            player.h();
            player = null;

            mediaSessionConnector.a(null, null);
            mediaSessionConnector = null;

            mediaSession.a();
            mediaSession = null;
        }

        notificationManager.a((x) null);
        // STOPPED also cancels position updates through setState.
        setState(PlaybackState.STOPPED);
    }

    synchronized PlaybackState getState() {
        return state;
    }

    synchronized PlaybackType getPlaybackType() {
        return playbackType;
    }

    synchronized long getDuration() {
        // UNKNOWN_TIME when there is no player; otherwise whatever m() reports, which MainActivity
        // and seekBy also compare against UNKNOWN_TIME.
        return player == null ? UNKNOWN_TIME : player.m();
    }

    @Override
    public synchronized void onAudioFocusChange(int focusChange) {
        if (player == null) {
            return;
        }

        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            // resume() requests focus again and checks the network; with no network it shows a
            // message and stops.
            resume();
            // Resuming may have released the player
            if (player != null) {
                player.a(1.0f);
            }
            break;

        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Both permanent and transient loss only pause, so the player is kept.
            pause();
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // Ducking passes 0.5f to the player; AUDIOFOCUS_GAIN passes 1.0f after resuming.
            player.a(0.5f);
            break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder; see LocalBinder.
        return binder;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        // Pauses on ACTION_AUDIO_BECOMING_NOISY for as long as the service lives, until onDestroy
        // unregisters it.
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Must be set before setState below, which sends through it.
        localBroadcastManager = android.support.v4.b.c.a(appContext);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        connectivityManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The anonymous object's methods return the title and text fields set by play(), a null
        // bitmap, and a PendingIntent opening MainActivity. With FLAG_UPDATE_CURRENT, a matching
        // existing PendingIntent is updated instead of a new one being made.
        notificationManager = com.google.android.exoplayer2.ui.b.a(
            appContext,
            NOTIFICATION_CHANNEL_ID,
            R.string.app_name,
            2,
            new com.google.android.exoplayer2.ui.b.c() {
                @Override
                public Bitmap a(
                    x player, com.google.android.exoplayer2.ui.b.a callback) {
                    return null;
                }

                @Override
                public String a(x player) {
                    return notificationTitle;
                }

                @Override
                public PendingIntent b(x player) {
                    Context context = getApplicationContext();
                    return PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                @Override
                public String c(x player) {
                    return notificationText;
                }
            }
        );
        notificationManager.c(R.drawable.ic_stat_notify_playing);
        notificationManager.b(
                getResources().getColor(R.color.ic_launcher_background));
        notificationManager.b(true);
        notificationManager.a(false);

        // Routes play, pause and stop to resume, pause and stopPlayback, so these get the same
        // network check and teardown as the activity's menu.
        notificationManager.a(new d_2() {
            @Override
            public boolean a(x player, boolean playWhenReady) {
                if (playWhenReady) {
                    resume();
                } else {
                    pause();
                }

                return true;
            }

            @Override
            public boolean b(x player, boolean playWhenReady) {
                stopPlayback();
                return true;
            }
        });

        // The service enters the foreground when this listener receives a notification, and leaves
        // it, removing the notification, when called with only an id.
        notificationManager.a(
            new com.google.android.exoplayer2.ui.b.e() {
                @Override
                public void a(int notificationId) {
                    stopForeground(true);
                }

                @Override
                public void a(int notificationId, Notification notification) {
                    startForeground(notificationId, notification);
                }
            }
        );

        // Gives getState a value before any client binds.
        setState(PlaybackState.STOPPED);
        // Starts a RefreshConfigTask if the stored config is stale, once each time the service is
        // created.
        ConfigStore.initialize(appContext);
    }

    @Override
    public void onDestroy() {
        // Releases the player and cancels position updates before the timer itself is stopped.
        stopPlayback();
        timer.cancel();
        timer.purge();
        unregisterReceiver(noisyReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ask the system to restart the service if it gets killed
        return START_STICKY;
    }

    private final class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    }

    private final class PlayerListener extends x.a {
        @Override
        public void a(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
            case 4: // ended
                // End of media releases everything and leaves the service STOPPED.
                stopPlayback();
                break;

            case 2: // buffering
                setState(PlaybackState.BUFFERING);
                break;

            case 3: // ready
                // Ready maps to PLAYING or PAUSED from playWhenReady, so a pause reaches the state
                // broadcast only through this callback.
                setState(playWhenReady ? PlaybackState.PLAYING : PlaybackState.PAUSED);
                break;

            default:
                break;
            }
        }

        @Override
        public void a(h_2 error) {
            // Any player error shows a message and stops playback.
            showMessageRes(R.string.check_connection_or_try_again_later);
        }
    }

    private final class PositionTask extends TimerTask {
        @Override
        public void run() {
            long currentPosition;
            // Runs on the Timer thread, so the player is read under the service lock while play or
            // stopPlayback may be replacing it.
            synchronized (MusicService.this) {
                currentPosition = player == null
                    ? UNKNOWN_TIME
                    : player.n();
            }

            // Negative values, including UNKNOWN_TIME when the player is gone, are never
            // broadcast.
            if (currentPosition >= 0) {
                CURRENT_POSITION_INTENT.putExtra(CURRENT_POSITION_KEY, currentPosition);
                localBroadcastManager.a(CURRENT_POSITION_INTENT);
            }
        }
    }

    private final class SessionCallback extends com.google.android.exoplayer2.e.a.a {
        SessionCallback() {
            // 10000 ms steps, matching seekBy.
            super(10000L, 10000L, 0);
        }

        @Override
        public long a(x player) {
            synchronized (MusicService.this) {
                if (playbackType == null) {
                    return 0;
                } else {
                    switch (playbackType) {
                    case PODCAST:
                        // stop, pause, play, rewind, fast forward, seek to, play/pause
                        return 847L;

                    case STREAM:
                        // stop, pause, play, play/pause
                        return 519L;

                    default:
                        return 0;
                    }
                }
            }
        }

        @Override
        public void b(x player) {
            resume();
        }

        @Override
        public void c(x player) {
            pause();
        }

        @Override
        public void d(x player) {
            stopPlayback();
        }
    }

    /**
     * Lets an in-process client such as MainActivity cast the IBinder and call the service
     * directly.
     */
    final class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }
}
