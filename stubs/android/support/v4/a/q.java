// Stand-in for the support library's FragmentPagerAdapter under its shrunk name: pages are fragments in the pager.
package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class q {
    private final FragmentManager manager;

    public q(m fm) {
        manager = fm.manager;
    }

    /** The page's fragment; null gives an empty page. */
    public abstract h a(int position);

    /** The page count. */
    public abstract int b();

    /** The page's id, part of its fragment tag. */
    public long b(int position) {
        return position;
    }

    /** The page's title. */
    public CharSequence c(int position) {
        return null;
    }

    /**
     * Internal, for ViewPager: attaches the page's fragment to the pager (adding it under the tag
     * "android:switcher:" + pager id + ":" + item id if not found) and detaches the pager's others.
     */
    public void showPage(ViewGroup pager, int position) {
        int id = pager.getId();
        String tag = "android:switcher:" + id + ":" + b(position);
        Fragment page = manager.findFragmentByTag(tag);
        FragmentTransaction t = manager.beginTransaction();
        for (Fragment f : manager.getFragments()) {
            if (f != page && f.getId() == id) {
                t.detach(f);
            }
        }
        if (page != null) {
            t.attach(page);
        } else if ((page = a(position)) != null) {
            t.add(id, page, tag);
        }
        t.commitNowAllowingStateLoss();
    }
}
