// Stand-in for the player library's player interface (shrunk name x), with its listener types.
package com.google.android.exoplayer2;

public interface x {
    void a(b listener);

    void b(b listener);

    void a(boolean playWhenReady);

    /** Seeks to a position in ms. */
    void a(long position);

    /** Position in ms. */
    long u();

    boolean getPlayWhenReady();

    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    int getPlaybackState();

    interface b {
        void a(boolean playWhenReady, int state);

        void a(h_2 error);
    }

    abstract class a implements b {
        @Override
        public void a(boolean playWhenReady, int state) {
        }

        @Override
        public void a(h_2 error) {
        }
    }
}
