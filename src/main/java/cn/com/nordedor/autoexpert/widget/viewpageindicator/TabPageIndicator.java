/*
 * Builds one TextView tab per page of the ViewPager's adapter in a LinearLayout inside the scroll
 * view, and keeps the current page's tab selected. notifyDataSetChanged rebuilds all tabs and must
 * run after a pager is set; setViewPager does this for a new pager. Tab taps, setCurrentItem and
 * onPageSelected all go through selectTab, which marks the tab and scrolls it toward the center.
 * Page events are forwarded to the listener from setOnPageChangeListener.
 */
package cn.com.nordedor.autoexpert.widget.viewpageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;

/**
 * A scrollable row of tabs, one TextView per page with the page title (and the page icon when the
 * adapter is an IconPagerAdapter). Tapping a tab shows its page; the selected tab is highlighted
 * and scrolled into view. Pages of a LoopViewPager are its real pages.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The child index is the page index, since tabs are added in page order and mTabLayout
            // holds nothing else.
            setCurrentItem(mTabLayout.indexOfChild(view));
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the view's width when the tabs are narrower.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The tab container; every child is the TextView of one page. */
    public LinearLayout getmTabLayout() {
        return mTabLayout;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The same pager again neither registers twice nor rebuilds the tabs; call
        // notifyDataSetChanged for that.
        if (mViewPager == view) {
            return;
        }
        mViewPager = view;
        if (view instanceof LoopViewPager) {
            view.setOnPageChangeListener(this);
        } else {
            view.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // The first matching state wins, so selected tabs take yellow_color_main3 and all others
        // fall through to the empty state set and take black_color_word1.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{getResources().getColor(R.color.yellow_color_main3), getResources().getColor(R.color.black_color_word1)});
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(colors);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            // Icon id 0 means no icon; any other is placed left of the text.
            if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
            }
            tab.setOnClickListener(mTabClickListener);
            // Zero width with weight 1 lets the row share its width among the tabs.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Rebuilt tabs start unselected, so the pager's current page is marked again.
        selectTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int item) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == item);
        }
        final View tab = mTabLayout.getChildAt(item);
        if (tab != null) {
            // Posted, so the tab's position is read after the current call returns rather than
            // right after the tabs were rebuilt.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the tab's center meets the view's center: left 300, width 100 and
                    // view width 400 give 300 - 150 = 150.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the page changes by swiping; it does not move the pager
        // again.
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
