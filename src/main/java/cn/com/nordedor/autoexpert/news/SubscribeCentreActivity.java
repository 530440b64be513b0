/*
 * Hosts a two-tab pager of subscription lists: followed car series at position 0 and followed
 * topics at position 1, with a tab indicator. The intent extra under INTENT_KEY_TAB_INDEX chooses
 * the tab that opens first and the window title. The title is set once in onCreate and does not
 * follow later swipes between tabs.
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

public class SubscribeCentreActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the starting tab; values are INDEX_TAB_INDEX_SERIES or
     * INDEX_TAB_INDEX_INTEREST.
     */
    public static final String INTENT_KEY_TAB_INDEX = "index";

    public static final int INDEX_TAB_INDEX_SERIES = 0;

    public static final int INDEX_TAB_INDEX_INTEREST = 1;

    private TabPageIndicator mIndicator;

    private FragmentPagerAdapter adapter;
    private ViewPager vp;

    private int mIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscribe_centre_layout);


        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        setSlidingMenu(0);

        // When the extra is missing, the series tab opens.
        mIndex = getIntent().getIntExtra(INTENT_KEY_TAB_INDEX, INDEX_TAB_INDEX_SERIES);

        // Any index other than 0 gets the topic title, while the pager below gets the raw index.
        if (mIndex == INDEX_TAB_INDEX_SERIES) {
            setTitle("关注车系");
        } else {
            setTitle("关注主题");
        }
        init();
    }

    private void init() {
        vp = (ViewPager) findViewById(R.id.vp);
        adapter = new SubscribeCentreAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(vp);
        // The starting tab is selected after the indicator is attached, so the indicator
        // highlights the same tab.
        vp.setCurrentItem(mIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking, paired with the call in onPause.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        PartnerManager.getInstance().umengOnPause(this);
    }

    class SubscribeCentreAdapter extends FragmentPagerAdapter {

        public SubscribeCentreAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, and
            // each call returns a new instance.
            return position == 0 ? SeriesChannelListFragment.newInstance() : InterestChannelListFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "关注车系" : "关注主题";
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
