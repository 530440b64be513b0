/*
 * Shows two swipeable tabs that share one ViewPager: position 0 is a car series list and position
 * 1 a theme list. A TabPageIndicator is bound to the pager and takes its tab titles from the
 * adapter, and the screen opens on the theme tab. onResume and onPause forward to PartnerManager's
 * umeng hooks, and showLoading and dismissLoading are public wrappers around the base class's
 * loading view.
 */
package cn.com.nordedor.autoexpert.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

public class MyAttentionActivity extends BaseFragmentActivity {

    private ViewPager vp;

    private FragmentPagerAdapter adapter;

    private TabPageIndicator mIndicator;

    public static final int INDEX_TAB_INDEX_THEME = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attention_layout);

        setTitle("我的主题");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        setSlidingMenu(0);
        init();
    }

    private void init() {
        vp = (ViewPager) findViewById(R.id.vp);
        adapter = new SubscribeCentreAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(vp);
        // 1 is the position where the adapter returns ThemeListFragment, so the screen opens on
        // the theme tab.
        vp.setCurrentItem(INDEX_TAB_INDEX_THEME);

    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    public void showLoading(boolean isTouch) {
        showLoadingView(isTouch);
    }

    public void dismissLoading() {
        dismissLoadingView();
    }


    class SubscribeCentreAdapter extends FragmentPagerAdapter {

        public SubscribeCentreAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 gives the car series list and any other position the theme list;
            // getCount of 2 limits positions to 0 and 1.
            return position == 0 ? CarSeriesListFragment.newInstance() : ThemeListFragment.newInstance();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same branch as getItem, so each tab label matches its fragment.
            return position == 0 ? "车系" : "主题";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
