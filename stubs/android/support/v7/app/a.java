// Stand-in for the support library's ActionBar under its shrunk name: hands on to android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the display options. */
    public void b(int options) {
        bar.setDisplayOptions(options);
    }

    /** Sets the logo drawable. */
    public void a(int resId) {
        bar.setLogo(resId);
    }
}
