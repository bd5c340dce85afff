// Stand-in for the player library's track selector (shrunk name k.b): nothing to select.
package com.google.android.exoplayer2.k;

public final class b {
}
