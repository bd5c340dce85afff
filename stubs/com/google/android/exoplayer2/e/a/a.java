// Stand-in for the player library's default session controller (shrunk name e.a.a).
package com.google.android.exoplayer2.e.a;

import com.google.android.exoplayer2.x;

public class a implements b.e {
    private final long rewindMs;
    private final long fastForwardMs;

    public a(long rewindMs, long fastForwardMs, int repeatModes) {
        this.rewindMs = rewindMs;
        this.fastForwardMs = fastForwardMs;
    }

    @Override
    public long a(x player) {
        // No actions, unlike the library's controller, so the connector stub ignores every
        // transport call.
        return 0;
    }

    @Override
    public void b(x player) {
        player.a(true);
    }

    @Override
    public void c(x player) {
        player.a(false);
    }

    @Override
    public void d(x player) {
        player.a(false);
    }

    @Override
    public void e(x player) {
        a(player, player.u() - rewindMs);
    }

    @Override
    public void f(x player) {
        a(player, player.u() + fastForwardMs);
    }

    @Override
    public void a(x player, long position) {
        player.a(position);
    }
}
