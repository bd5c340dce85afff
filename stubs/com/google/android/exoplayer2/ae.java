// Stand-in for the player library's player (shrunk name ae): no sound is made; it opens the source for real and keeps time.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.i.e;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class ae implements x {
    private static final long UNKNOWN = -9223372036854775807L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<b> listeners = new CopyOnWriteArrayList<>();
    private e source;
    private boolean playWhenReady;
    private int state = 1;
    private long duration = UNKNOWN;
    // Position at the time 'since' (elapsedRealtime)
    private long position;
    private long since;
    private float volume = 1;
    private final Runnable end = () -> {
        synchronized (this) {
            position = duration;
            set(playWhenReady, 4);
        }
    };

    @Override
    public synchronized void a(b listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void b(b listener) {
        listeners.remove(listener);
    }

    /** Prepares: buffering until the source is opened in the background. */
    public synchronized void a(e source) {
        this.source = source;
        set(playWhenReady, 2);
        new Thread(() -> open(source)).start();
    }

    private void open(e s) {
        long d = UNKNOWN;
        try {
            HttpURLConnection c = s.dataSource.a(s.uri);
            try {
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + c.getResponseCode());
                }
                AudioInputStream in =
                    AudioSystem.getAudioInputStream(new BufferedInputStream(c.getInputStream()));
                if (in.getFrameLength() >= 0) {
                    // Only audio that javax.sound can parse gets a duration, frame count over
                    // frame rate (441000 frames at 44100 Hz gives 10000 ms); the library's player
                    // finds durations for its own wider range of formats.
                    d = (long) (in.getFrameLength() * 1000.0 / in.getFormat().getFrameRate());
                }
            } catch (UnsupportedAudioFileException ex) {
                // Not a WAV (a live stream or another format): duration unknown
            } finally {
                c.disconnect();
            }
            opened(s, d, null);
        } catch (IOException ex) {
            opened(s, d, new h_2(ex));
        }
    }

    private synchronized void opened(e s, long d, h_2 error) {
        if (s != source) {
            return; // released or prepared again
        }
        duration = d;
        set(playWhenReady, error == null ? 3 : 1);
        if (error != null) {
            tell(l -> l.a(error));
        }
    }

    /** Re-anchors the position, reports a change of either value and schedules the end. */
    private void set(boolean play, int s) {
        position = u();
        since = SystemClock.elapsedRealtime();
        if (play != playWhenReady || s != state) {
            playWhenReady = play;
            state = s;
            tell(l -> l.a(play, s));
        }
        main.removeCallbacks(end);
        if (play && s == 3 && duration != UNKNOWN) {
            main.postDelayed(end, duration - position);
        }
    }

    /** Calls the listeners on the main thread, skipping any removed meanwhile. */
    private void tell(Consumer<b> call) {
        main.post(() -> {
            for (b l : listeners) {
                if (listeners.contains(l)) {
                    call.accept(l);
                }
            }
        });
    }

    @Override
    public synchronized void a(boolean playWhenReady) {
        set(playWhenReady, state);
    }

    @Override
    public synchronized void a(long position) {
        this.position = Math.max(position, 0);
        since = SystemClock.elapsedRealtime();
        set(playWhenReady, state);
    }

    public synchronized void a(float volume) {
        this.volume = volume;
    }

    public synchronized float getVolume() {
        return volume;
    }

    /** Back to the default position (a stream's live point). */
    public void e() {
        // Seeks to 0 even for a live stream, where the library's player seeks to the window's
        // default position near the live edge.
        a(0L);
    }

    public synchronized void h() {
        source = null;
        listeners.clear();
        main.removeCallbacksAndMessages(null);
    }

    public synchronized long m() {
        return duration;
    }

    public long n() {
        return u();
    }

    @Override
    public synchronized long u() {
        long p = position + (state == 3 && playWhenReady ? SystemClock.elapsedRealtime() - since : 0);
        return duration == UNKNOWN ? p : Math.min(p, duration);
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }
}
