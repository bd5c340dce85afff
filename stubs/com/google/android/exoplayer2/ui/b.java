// Stand-in for the player library's player notification manager (shrunk name ui.b): a real media notification.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.session.MediaSession;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.x;

public final class b {
    // Actions of the notification's buttons
    private static final String PLAY = "com.google.android.exoplayer.play";
    private static final String PAUSE = "com.google.android.exoplayer.pause";
    private static final String STOP = "com.google.android.exoplayer.stop";
    private static final String REWIND = "com.google.android.exoplayer.rewind";
    private static final String FAST_FORWARD = "com.google.android.exoplayer.ffwd";

    private final Context context;
    private final String channelId;
    private final int id;
    private final c texts;
    private final NotificationManager manager;
    private final x.b playerListener = new x.a() {
        @Override
        public void a(boolean playWhenReady, int state) {
            update();
        }
    };
    private x player;
    private MediaSession.Token token;
    private d_2 dispatcher;
    private e listener;
    private long fastForwardMs;
    private long rewindMs;
    private int smallIcon;
    private int color;
    private boolean ongoing;
    private boolean useStopAction;
    private boolean showPosition;

    private b(Context context, String channelId, int id, c texts) {
        this.context = context;
        this.channelId = channelId;
        this.id = id;
        this.texts = texts;
        manager = context.getSystemService(NotificationManager.class);
        IntentFilter filter = new IntentFilter(PLAY);
        filter.addAction(PAUSE);
        filter.addAction(STOP);
        filter.addAction(REWIND);
        filter.addAction(FAST_FORWARD);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                switch (intent.getAction()) {
                case PLAY:
                case PAUSE:
                    dispatcher.a(player, PLAY.equals(intent.getAction()));
                    break;
                case STOP:
                    dispatcher.b(player, true);
                    break;
                // In this stub, rewind and fast forward call the player's seek directly, so the
                // dispatcher never sees them and the position is not clamped. The library's
                // manager passes seeks through its dispatcher and keeps rewind from going below
                // zero; for example, at 3000 ms with rewindMs 5000 this stub asks for -2000 where
                // the library asks for 0.
                case REWIND:
                    player.a(player.u() - rewindMs);
                    break;
                default:
                    player.a(player.u() + fastForwardMs);
                }
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Makes the notification channel and the manager. */
    public static b a(Context context, String channelId, int channelNameRes, int id, c texts) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel(
                channelId, context.getString(channelNameRes), NotificationManager.IMPORTANCE_LOW));
        return new b(context, channelId, id, texts);
    }

    /** Sets the player; null removes the notification. */
    public void a(x player) {
        if (this.player != null) {
            this.player.b(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.a(playerListener);
        }
        update();
    }

    public void a(MediaSession.Token token) {
        this.token = token;
    }

    public void a(d_2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    /** Fast-forward ms; 0: no such action. */
    public void a(long ms) {
        fastForwardMs = ms;
    }

    /** Rewind ms; 0: no such action. */
    public void b(long ms) {
        rewindMs = ms;
    }

    public void c(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void b(int color) {
        this.color = color;
    }

    public void a(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public void b(boolean useStopAction) {
        this.useStopAction = useStopAction;
    }

    /** Shows the elapsed time while playing. */
    public void c(boolean showPosition) {
        this.showPosition = showPosition;
    }

    /** Posts the notification while the player is buffering or ready, else removes it. */
    private void update() {
        int state = player == null ? 1 : player.getPlaybackState();
        if (state != 2 && state != 3) {
            manager.cancel(id);
            listener.a(id);
            return;
        }
        boolean playing = player.getPlayWhenReady();
        Notification.Builder n = new Notification.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setColor(color)
            .setLargeIcon(texts.a(player, new a()))
            .setContentTitle(texts.a(player))
            .setContentText(texts.c(player))
            .setContentIntent(texts.b(player))
            .setOngoing(ongoing)
            .setStyle(new Notification.MediaStyle().setMediaSession(token))
            .setShowWhen(showPosition && playing)
            .setUsesChronometer(showPosition && playing)
            .setWhen(System.currentTimeMillis() - player.u());
        if (rewindMs > 0) {
            action(n, android.R.drawable.ic_media_rew, "Rewind", REWIND);
        }
        if (playing) {
            action(n, android.R.drawable.ic_media_pause, "Pause", PAUSE);
        } else {
            action(n, android.R.drawable.ic_media_play, "Play", PLAY);
        }
        if (fastForwardMs > 0) {
            action(n, android.R.drawable.ic_media_ff, "Fast forward", FAST_FORWARD);
        }
        if (useStopAction) {
            action(n, android.R.drawable.ic_menu_close_clear_cancel, "Stop", STOP);
        }
        Notification notification = n.build();
        manager.notify(id, notification);
        listener.a(id, notification);
    }

    private void action(Notification.Builder n, int icon, String title, String action) {
        n.addAction(icon, title, PendingIntent.getBroadcast(
            context,
            0,
            new Intent(action).setPackage(context.getPackageName()),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Gives the texts, icon and content intent. */
    public interface c {
        Bitmap a(x player, a callback);

        String a(x player);

        PendingIntent b(x player);

        String c(x player);
    }

    /** Would take a large icon loaded later; nothing calls it. */
    public static final class a {
    }

    public interface e {
        void a(int id);

        void a(int id, Notification notification);
    }
}
