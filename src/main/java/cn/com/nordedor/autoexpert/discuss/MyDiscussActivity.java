/*
 * Shows two discussion lists in a swipeable pager with a tab strip above it. Page 0 holds
 * MyDiscussListFragment.newInstance(2) and page 1 holds newInstance(3). onCreate sets up the
 * layout and action bar, then init attaches the adapter to the pager and binds the indicator to
 * that pager. A page-change listener makes the selected tab's text 16dip and every other tab's
 * text 14dip. Analytics events are sent through PartnerManager when the screen opens, on each page
 * switch, and from onResume and onPause.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

public class MyDiscussActivity extends BaseFragmentActivity {
    private ViewPager vp;
    private TabPageIndicator mIndicator;
    private FragmentPagerAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_discuss_list);
        setTitle("我的讨论");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        setSlidingMenu(0);
        init();
        PartnerManager.getInstance().umengEvent(this, "PROFILE_MYCOMMENT_OPEN");

    }
    private void init(){
        vp = (ViewPager) findViewById(R.id.vp);
        adapter = new MyDiscussAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(vp);
        ((TextView)mIndicator.getmTabLayout().getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The line above sets tab 0 to 16dip by hand because ViewPager does not call
        // onPageSelected for the page it shows first. This listener applies the same rule when the
        // page changes.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab layout may be missing or have no children. Each of its children is cast
                // to TextView, so every tab view must be a TextView.
                if (mIndicator.getmTabLayout() != null && mIndicator.getmTabLayout().getChildCount() > 0) {
                    for (int i = 0; i < mIndicator.getmTabLayout().getChildCount(); i++) {
                        if (i == position) {
                            ((TextView)mIndicator.getmTabLayout().getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                        }else{
                            ((TextView)mIndicator.getmTabLayout().getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                        }
                    }
                    // The switch event is sent only when the tab layout has children.
                    PartnerManager.getInstance().umengEvent(MyDiscussActivity.this, "PROFILE_MYCOMMENT_SWITCH");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    class MyDiscussAdapter extends FragmentPagerAdapter{

        public MyDiscussAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to type 2, which the fragment loads from the "mine" endpoint. Every
            // other position maps to type 3, the "joined" endpoint.
            return position == 0 ? MyDiscussListFragment.newInstance(2) : MyDiscussListFragment.newInstance(3) ;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "我发起的" : "我参与的" ;
        }
        @Override
        public int getCount() {
            // This count must agree with getItem and getPageTitle. Both send every position other
            // than 0 to the second page.
            return 2;
        }

    }

    @Override
    protected void onResume() {
        // Paired with the umengOnPause call in onPause, so each visible stretch is opened and
        // closed.
        super.onResume();
        // umeng
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng
        PartnerManager.getInstance().umengOnPause(this);

    }
}
