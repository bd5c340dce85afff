// Stand-in for the player library's player factory (shrunk name j_2).
package com.google.android.exoplayer2;

import android.content.Context;

public final class j_2 {
    public static ae a(Context context, com.google.android.exoplayer2.k.b trackSelector) {
        return new ae();
    }
}
