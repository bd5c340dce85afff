// Stand-in for the support library's MediaSessionCompat: hands on to the framework's MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;

public class MediaSessionCompat {
    /** The framework session, for the player stand-ins that drive it. */
    public final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    /** Sets the session active. */
    public void a(boolean active) {
        session.setActive(active);
    }

    /** The session's token. */
    public MediaSession.Token b() {
        return session.getSessionToken();
    }

    /** Releases the session. */
    public void a() {
        session.release();
    }
}
