// Stand-in for the player library's HTTP data source factory (shrunk name l.h).
package com.google.android.exoplayer2.l;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class h {
    private final String userAgent;

    public h(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens the URL with the User-Agent. */
    public HttpURLConnection a(Uri uri) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        c.setRequestProperty("User-Agent", userAgent);
        return c;
    }
}
