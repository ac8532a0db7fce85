// Stand-in for the Android support library's TabLayout: a horizontal strip of tabs, one per page
// of a ViewPager, titled by the adapter's getPageTitle. Tapping a tab switches the pager; a page
// change selects its tab. In MODE_FIXED the tabs share the width, in MODE_SCROLLABLE they keep
// their own width and the strip scrolls.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private int mode = MODE_FIXED;
    private OnTabSelectedListener listener;
    private ViewPager pager;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab {
        final int position;
        final CharSequence text;
        TextView view;

        Tab(int position, CharSequence text) {
            this.position = position;
            this.text = text;
        }
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabs.size()) {
                select(tabs.get(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        setFillViewport(mode == MODE_FIXED);
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabParams());
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        return mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /** Makes one tab per page of the pager's adapter and keeps tabs and pages in step. */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final Tab tab = new Tab(i, adapter.getPageTitle(i));
            tab.view = new TextView(getContext());
            // Titles are shown as given; the library's default tab text appearance shows them in
            // capitals.
            tab.view.setText(tab.text);
            tab.view.setGravity(Gravity.CENTER);
            tab.view.setPadding(padding, 0, padding, 0);
            tab.view.setAlpha(0.6f);
            tab.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == tab.position) {
                        select(tab);
                    } else {
                        pager.setCurrentItem(tab.position);
                    }
                }
            });
            tabs.add(tab);
            strip.addView(tab.view, tabParams());
        }
        viewPager.addOnPageChangeListener(pageListener);
        if (!tabs.isEmpty()) {
            select(tabs.get(viewPager.getCurrentItem()));
        }
    }

    private void select(Tab tab) {
        Tab old = selected;
        selected = tab;
        if (old != null && old != tab) {
            old.view.setSelected(false);
            old.view.setAlpha(0.6f);
            if (listener != null) {
                listener.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        // Selection shows only as full opacity here; the library also draws an indicator line
        // under the selected tab, by default in the accent colour.
        tab.view.setAlpha(1f);
        if (listener != null) {
            if (old == tab) {
                listener.onTabReselected(tab);
            } else {
                listener.onTabSelected(tab);
            }
        }
    }
}
