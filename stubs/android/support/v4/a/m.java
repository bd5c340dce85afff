// Stand-in for the support library's FragmentManager under its shrunk name: holds android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    /** Internal: made by android.support.v7.app.c. */
    public m(FragmentManager manager) {
        this.manager = manager;
    }
}
