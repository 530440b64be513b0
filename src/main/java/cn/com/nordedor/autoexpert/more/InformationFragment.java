/*
 * Fetches a list of news categories from the server and turns it into tabbed pages, one child list
 * fragment per category, under a tab indicator. Control passes through a main-thread Handler:
 * onActivityCreated posts GET_DATA, getDataFromServer sends a Volley POST, and a response with a
 * non-empty select list posts INITVIEW, which builds the pager, adapter and indicator. The field
 * mMenuData is shared by the response listener, setUserVisibleHint and the adapter, and the
 * adapter reads it on every call, so it must hold a non-empty list before initView runs. Becoming
 * visible to the user again re-requests the data while that list is still missing or empty.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class InformationFragment extends Fragment {
    private static final String LOGTAG = "MyInformationActivity:";
    private Activity mActivity;
    private MyInformationMenuBean.MyInformationMenuDataBean mMenuData;
    private RequestQueue mQueue = null;
    private Handler mHandler = null;
    /**
     * Message codes for mHandler: GET_DATA starts the request, INITVIEW builds the pager once data
     * has arrived.
     */
    private static final int GET_DATA = 1001;
    private static final int INITVIEW = 1002;
    private ProgressBar loading_view = null;
    private TabPageIndicator mIndicator;
    private ViewPager mViewpager;
    private FragmentPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
        // The queue is created only if none exists, so a second onActivityCreated on the same
        // instance reuses the existing queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mActivity);
        }
        mHandler = new Handler() {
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
        // The progress bar is looked up through the activity's view hierarchy rather than the
        // fragment's own view.
        loading_view = (ProgressBar) mActivity.findViewById(R.id.loading_view);
        mHandler.sendEmptyMessage(GET_DATA);
    }

    private void initView() {
        mViewpager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        // Keeps every category page alive off screen, e.g. 5 categories give a limit of 4, so all
        // five child fragments stay created; with one category the value is 0, which ViewPager
        // raises to its minimum of 1.
        mViewpager.setOffscreenPageLimit(mMenuData.getSelect_list().size() - 1);
        mIndicator = (TabPageIndicator) mActivity.findViewById(R.id.indicator);
        adapter = new InfoAdapter(this.getFragmentManager());
        mViewpager.setAdapter(adapter);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewpager);
        ((TextView) mIndicator.getmTabLayout().getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The first tab was enlarged to 16sp to match the initially selected page 0; this listener
        // keeps that styling as the selection moves.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets 16sp and every other tab 14sp; then an analytics event is
                // sent with a 1-based tab number, so position 2 sends NEWS_TAG3.
                if (mIndicator.getmTabLayout() != null && mIndicator.getmTabLayout().getChildCount() > 0) {
                    for (int i = 0; i < mIndicator.getmTabLayout().getChildCount(); i++) {
                        if (i == position) {
                            ((TextView) mIndicator.getmTabLayout().getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 2:COMPLEX_UNIT_SP
                        } else {
                            ((TextView) mIndicator.getmTabLayout().getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // 2:COMPLEX_UNIT_SP
                        }
                    }
                    ((GlobalVariable) InformationFragment.this.getActivity().getApplication())
                            .umengEvent(InformationFragment.this.getActivity(), "NEWS_TAG" + (position + 1));
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }

    /**
     * Shows the spinner, posts an empty parameter map to the application's information API, and
     * stores the parsed data; the spinner is hidden on both success and error.
     */
    private void getDataFromServer() {
        loading_view.setVisibility(View.VISIBLE);
        String url = ((GlobalVariable) mActivity.getApplication()).getInformationAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        GsonRequest<MyInformationMenuBean> gsonRequest = new GsonRequest<MyInformationMenuBean>(mActivity, Request.Method.POST,
                url, MyInformationMenuBean.class, new Response.Listener<MyInformationMenuBean>() {

                    @Override
                    public void onResponse(MyInformationMenuBean baseBean) {
                        // mMenuData is overwritten even with null, which later makes
                        // setUserVisibleHint request again.
                        mMenuData = baseBean.getData();
                        // A null data object, a missing list or an empty list leave the pager
                        // unbuilt; only a list with at least one entry posts INITVIEW.
                        if (mMenuData == null) {
                        } else if (mMenuData.getSelect_list() == null) {
                        } else if (mMenuData.getSelect_list().isEmpty()) {
                        } else {
                            mHandler.sendEmptyMessage(INITVIEW);
                        }
                        loading_view.setVisibility(View.GONE);
                    }
                }, new GsonErrorListener(mActivity) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        loading_view.setVisibility(View.GONE);
                        // Errors are only written to the log file; no retry is scheduled here.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, params);
        mQueue.add(gsonRequest);

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers so requests still queued are not processed
        // after the fragment is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The three branches together mean "refetch whenever the category list is null or empty";
        // a non-empty list is not reloaded.
        if (isVisibleToUser) {
            if (mMenuData == null) {
                mHandler.sendEmptyMessage(GET_DATA);
            } else if (mMenuData != null && mMenuData.getSelect_list() == null) {
                mHandler.sendEmptyMessage(GET_DATA);
            } else if (mMenuData != null && mMenuData.getSelect_list() != null && mMenuData.getSelect_list().isEmpty()) {
                mHandler.sendEmptyMessage(GET_DATA);
            }
        }
        // The open event is sent on every time the fragment becomes visible, whether or not data
        // is refetched.
        if (isVisibleToUser) {
            ((GlobalVariable) this.getActivity().getApplication()).umengEvent(InformationFragment.this.getActivity(),
                    "NEWS_LIST_OPEN");
        }
    }

    /**
     * Adapter that reads mMenuData on every call, so its page count and titles always follow the
     * current category list.
     */
    class InfoAdapter extends FragmentPagerAdapter {

        public InfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new list fragment built from the category entry's type and name at
            // the same position.
            return MyInformationListFragment.newInstance(mMenuData.getSelect_list().get(position).getType(),
                    mMenuData.getSelect_list().get(position).getName());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Because position is always below the list size, the modulo leaves it unchanged, e.g.
            // size 4 and position 3 give index 3.
            return mMenuData.getSelect_list().get(position % mMenuData.getSelect_list().size()).getName();
        }

        @Override
        public int getCount() {
            return mMenuData.getSelect_list().size();
        }
    }
}
