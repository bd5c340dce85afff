// Stand-in for the support library's FragmentActivity/AppCompatActivity under its shrunk name: hands on to android.app.Activity.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.a.m;

public class c extends Activity {
    /** Rebuilds the options menu. */
    public void d() {
        invalidateOptionsMenu();
    }

    /** The fragment manager. */
    public m f() {
        return new m(getFragmentManager());
    }

    /** The action bar, or null when there is none. */
    public a g() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
