/*
 * Shows a tabbed pager of information categories whose tab list comes from the server. onCreate
 * posts GET_DATA to a handler, which runs getDataFromServer; the Volley response stores the menu
 * in mMenuData and, only if its select list is non-empty, posts INITVIEW so initView builds the
 * pager and tab indicator. InfoAdapter and initView read mMenuData directly, so they must not run
 * before a successful response. The request queue is created in onCreate and stopped in onDestroy.
 */
package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyInformationMenuBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

import java.util.HashMap;

public class MyInformationActivity extends BaseFragmentActivity{

    /**
     * Prefix for entries written to the log file on request failure.
     */
    private static final String LOGTAG = "MyInformationActivity:";

    private TabPageIndicator mIndicator;
    private FragmentPagerAdapter adapter;

    private ViewPager mViewpager;

    private MyInformationMenuBean.MyInformationMenuDataBean mMenuData;
    
    private RequestQueue mQueue = null;
    /**
     * Handler message codes: GET_DATA starts the request, INITVIEW builds the pager once data has
     * arrived.
     */
    private static final int GET_DATA = 1001;
    private static final int INITVIEW = 1002;
    
	private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinformation_layout);
        setTitle("资讯");
        setSlidingMenu(false);
        
        mQueue = Volley.newRequestQueue(this);
        // Created on the main thread, so both messages are handled there and the view work in
        // initView happens on the UI thread.
        mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_DATA:
					getDataFromServer();
					break;
				case INITVIEW:
					initView();
					break;
				default:
					break;
				}
			}
        	
		};
        
		mHandler.sendEmptyMessage(GET_DATA);
    }
    
    private void initView(){

        mViewpager = (ViewPager)this.findViewById(R.id.viewpager);
        // Keeps every tab's page alive: with 4 categories the limit is 3, so no page is destroyed
        // while swiping; with 1 category the value 0 is below ViewPager's minimum and the default
        // of 1 applies.
        mViewpager.setOffscreenPageLimit(mMenuData.getSelect_list().size()-1);

        mIndicator = (TabPageIndicator)this.findViewById(R.id.indicator);

        adapter = new InfoAdapter(this.getSupportFragmentManager());
        mViewpager.setAdapter(adapter);

        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewpager);
        ((TextView)mIndicator.getmTabLayout().getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab child is cast to TextView; the selected one is set to 16sp and all
                // others to 14sp.
                if(mIndicator.getmTabLayout()!=null && mIndicator.getmTabLayout().getChildCount()>0){
                    for(int i=0;i<mIndicator.getmTabLayout().getChildCount();i++){
                        if(i==position){
                            TextView v = (TextView)(mIndicator.getmTabLayout().getChildAt(i));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        }else{
                            TextView v = (TextView)(mIndicator.getmTabLayout().getChildAt(i));
                            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    class InfoAdapter extends FragmentPagerAdapter{
        public InfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page is a list fragment built from the category's type and name at the same
            // index.
            return MyInformationListFragment.newInstance(mMenuData.getSelect_list().get(i).getType(),mMenuData.getSelect_list().get(i).getName());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the list; for positions below getCount it returns
            // the position unchanged.
            return mMenuData.getSelect_list().get(position % mMenuData.getSelect_list().size()).getName();
        }

        @Override
        public int getCount() {
            return mMenuData.getSelect_list().size();
        }
    }
    

	private void getDataFromServer() {

		showLoadingView(true);
		String url = ((GlobalVariable) this.getApplication())
				.getInformationAPI();
		Class c = MyInformationMenuBean.class;
		// The POST carries an empty parameter map.
		HashMap<String, String> params = new HashMap<String,String>();
		GsonRequest<MyInformationMenuBean> gsonRequest = new GsonRequest<MyInformationMenuBean>(this, Request.Method.POST, url, c,
				new Response.Listener<MyInformationMenuBean>() {

					@Override
					public void onResponse(MyInformationMenuBean baseBean) {
						mMenuData = baseBean.getData();
						// An absent or empty category list builds no view, leaving the screen
						// without tabs after the loading view closes.
						if(mMenuData!=null&&mMenuData.getSelect_list()!=null&&!mMenuData.getSelect_list().isEmpty()){
							mHandler.sendEmptyMessage(INITVIEW);
						}
						dismissLoadingView();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the loading view is closed and a line is logged; no retry is
						// made.
						dismissLoadingView();
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, params);

		mQueue.add(gsonRequest);
	}


	@Override
	protected void onResume() {
		((GlobalVariable) this.getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		((GlobalVariable) this.getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue halts its dispatch threads; the null check covers a destroy
			// before onCreate set it.
			mQueue.stop();
		}
		super.onDestroy();
	}
}
