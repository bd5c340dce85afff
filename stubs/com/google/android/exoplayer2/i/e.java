// Stand-in for the player library's media source (shrunk name i.e): a URL and how to open it.
package com.google.android.exoplayer2.i;

import android.net.Uri;

import com.google.android.exoplayer2.l.h;

public final class e {
    public final h dataSource;
    public final Uri uri;

    e(h dataSource, Uri uri) {
        this.dataSource = dataSource;
        this.uri = uri;
    }

    public static final class a {
        private final h dataSource;

        public a(h dataSource) {
            this.dataSource = dataSource;
        }

        public e a(Uri uri) {
            return new e(dataSource, uri);
        }
    }
}
