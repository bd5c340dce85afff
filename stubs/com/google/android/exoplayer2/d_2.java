// Stand-in for the player library's control dispatcher (shrunk name d_2).
package com.google.android.exoplayer2;

public interface d_2 {
    boolean a(x player, boolean playWhenReady);

    /** Stop. */
    boolean b(x player, boolean reset);
}
