/*
 * Hosts four ranking pages (sales, price cuts, new-energy range, fuel) in a ViewPager kept in step
 * with a RadioGroup of tabs. Checking a button moves the pager to the page at that child's index,
 * and swiping checks the button at the new page's index. The group's children must therefore be in
 * the same order as the INDEX_ constants and TITLE.
 */
package cn.com.nordedor.autoexpert.choosecar.carranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;

/**
 * series ranking main activity
 */
public class CarRankingMainActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "CarRankingMainActivity:";
    /**
     * Page positions: the adapter maps each one to its fragment, and TITLE holds that page's label
     * at the same index.
     */
    public static final int INDEX_SERIES_SALES_RANKING = 0;
    public static final int INDEX_SERIES_REDUCE_PRICE_RANKING = 1;
    public static final int INDEX_SERIES_NEW_ENERGY_RANKING = 2;
    public static final int INDEX_SERIES_FUEL_RANKING = 3;
    public static final String[] TITLE = {"销量",  "降价", "新能源续航", "油耗"};
    private FragmentPagerAdapter mAdapter;
    private RadioGroup mTabsView;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_ranking_main_layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        setSlidingMenu(1);
        setTitle("排行");

        init();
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

    private void init() {
        mTabsView = (RadioGroup) findViewById(R.id.rg);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        // A limit of TITLE.length - 1 (3) keeps the other three pages alive, so each fragment
        // keeps its loaded data across tab switches.
        mViewPager.setOffscreenPageLimit(TITLE.length - 1);
        mAdapter = new SeriesRankingMainAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabsView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's index among the group's children and shows that page
                // with no smooth scroll.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (checkedId == group.getChildAt(i).getId()) {
                        mViewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the button here fires onCheckedChanged, which calls setCurrentItem with
                // the page that is already shown.
                mTabsView.check(mTabsView.getChildAt(position).getId());
            }
        });
    }

    class SeriesRankingMainAdapter extends FragmentPagerAdapter {
        public SeriesRankingMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..3 fall back to the sales page, though getCount keeps positions
            // within that range.
            Fragment fragment;
            switch (position) {
                case INDEX_SERIES_SALES_RANKING:
                    fragment = CarRankingSalesFragment.newInstance();
                    break;
                case INDEX_SERIES_REDUCE_PRICE_RANKING:
                    fragment = CarRankingReducePriceFragment.newInstance();
                    break;
                case INDEX_SERIES_NEW_ENERGY_RANKING:
                    fragment = CarRankingNewEnergyFragment.newInstance();
                    break;
               case INDEX_SERIES_FUEL_RANKING:
                    fragment = CarRankingFuelFragment.newInstance();
                    break;
                default:
                    fragment = CarRankingSalesFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            // The page count comes from TITLE, so adding a page means extending TITLE, the
            // constants and the switch together.
            return TITLE.length;
        }
    }
}
