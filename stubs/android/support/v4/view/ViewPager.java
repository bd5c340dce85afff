// Stand-in for the support library's ViewPager: a vertical LinearLayout, the tab strip on top, the current page's fragment view below.
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.a.q;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ViewPager extends LinearLayout {
    q adapter;
    private PagerTabStrip strip;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Sets the pages and shows the first. */
    public void setAdapter(q adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void setCurrentItem(int item) {
        current = item;
        adapter.showPage(this, item);
        if (strip != null) {
            strip.refresh();
        }
    }

    public int getCurrentItem() {
        return current;
    }

    @Override
    public void onViewAdded(View child) {
        if (child instanceof PagerTabStrip) {
            strip = (PagerTabStrip) child;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("current", current);
        return state;
    }

    /** Shows again the page that was current. */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        setCurrentItem(bundle.getInt("current"));
    }
}
