// Stand-in for the player library's media session connector (shrunk name e.a.b): joins a player to the framework session.
package com.google.android.exoplayer2.e.a;

import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.x;

public final class b {
    private final MediaSession session;
    private final e controller;
    private final x.b listener = new x.a() {
        @Override
        public void a(boolean playWhenReady, int state) {
            publish();
        }
    };
    private x player;

    public b(MediaSessionCompat session, e controller) {
        this.session = session.session;
        this.controller = controller;
        this.session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                if (enabled(PlaybackState.ACTION_PLAY)) {
                    controller.b(player);
                }
            }

            @Override
            public void onPause() {
                if (enabled(PlaybackState.ACTION_PAUSE)) {
                    controller.c(player);
                }
            }

            @Override
            public void onStop() {
                if (enabled(PlaybackState.ACTION_STOP)) {
                    controller.d(player);
                }
            }

            @Override
            public void onRewind() {
                if (enabled(PlaybackState.ACTION_REWIND)) {
                    controller.e(player);
                }
            }

            @Override
            public void onFastForward() {
                if (enabled(PlaybackState.ACTION_FAST_FORWARD)) {
                    controller.f(player);
                }
            }

            @Override
            public void onSeekTo(long position) {
                if (enabled(PlaybackState.ACTION_SEEK_TO)) {
                    controller.a(player, position);
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private boolean enabled(long action) {
        return (controller.a(player) & action) != 0;
    }

    /** Attaches a player; null detaches. */
    public void a(x player, Object unused) {
        if (this.player != null) {
            this.player.b(listener);
        }
        this.player = player;
        if (player != null) {
            player.a(listener);
            publish();
        }
    }

    private void publish() {
        int s = player.getPlaybackState();
        // Idle maps to STATE_STOPPED here; the library's connector reports idle as STATE_NONE and
        // only ended as stopped.
        s = s == 2 ? PlaybackState.STATE_BUFFERING
            : s != 3 ? PlaybackState.STATE_STOPPED
            : player.getPlayWhenReady() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        // Speed is 1 only while playing and 0 otherwise, whereas the library's connector passes
        // the player's playback speed in every state.
        session.setPlaybackState(new PlaybackState.Builder()
            .setActions(controller.a(player))
            .setState(s, player.u(), s == PlaybackState.STATE_PLAYING ? 1 : 0)
            .build());
    }

    /** The controller: what the session's transport controls do. */
    public interface e {
        /** Enabled PlaybackState actions. */
        long a(x player);

        /** Play. */
        void b(x player);

        /** Pause. */
        void c(x player);

        /** Stop. */
        void d(x player);

        /** Rewind. */
        void e(x player);

        /** Fast forward. */
        void f(x player);

        /** Seek to a position in ms. */
        void a(x player, long position);
    }
}
