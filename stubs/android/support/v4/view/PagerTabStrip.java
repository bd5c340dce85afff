// Stand-in for the support library's PagerTabStrip: every page title in a row, the current one underlined.
package android.support.v4.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.a.q;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerTabStrip extends LinearLayout {
    private int text = Color.BLACK;
    private int indicator = Color.BLACK;

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabIndicatorColor(int color) {
        indicator = color;
        refresh();
    }

    public void setTextColor(int color) {
        text = color;
        refresh();
    }

    /**
     * Rebuilds the titles: TextViews in the text colour, a tap shows that page; the current one's
     * background is a LayerDrawable drawing a 3dp ColorDrawable underline in the indicator colour.
     */
    void refresh() {
        removeAllViews();
        ViewPager pager = (ViewPager) getParent();
        q adapter = pager.adapter;
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; adapter != null && i < adapter.b(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.c(i));
            title.setTextColor(text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
            int page = i;
            title.setOnClickListener(v -> pager.setCurrentItem(page));
            if (i == pager.getCurrentItem()) {
                LayerDrawable line = new LayerDrawable(new Drawable[] {new ColorDrawable(indicator)});
                line.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                line.setLayerHeight(0, (int) (3 * dp));
                title.setBackground(line);
            }
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
