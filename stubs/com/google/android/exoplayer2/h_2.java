// Stand-in for the player library's playback error (shrunk name h_2).
package com.google.android.exoplayer2;

public final class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
