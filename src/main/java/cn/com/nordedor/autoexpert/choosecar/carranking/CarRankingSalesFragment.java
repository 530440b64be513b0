/*
 * Shows a car sales ranking list under a three-tab drop-down filter (type, level, month) and
 * reloads it from a POST endpoint whenever a filter changes. The first load runs once the view
 * exists and the page is visible; it sends no filter params. Its response supplies both the list
 * rows and the filter options. initData builds the popups only once from that first response, then
 * refreshes the list on every later response. getData turns the selected popup positions into
 * request params. isConnectingFlag lets only one request run at a time, and clicks on a filter
 * while a request runs are dropped.
 */
package cn.com.nordedor.autoexpert.choosecar.carranking;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarRankingBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.dropdownmenu.DropDownMenu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 销量排行榜
 */
public class CarRankingSalesFragment extends Fragment {

    private static final String LOGTAG = "CarRankingSalesFragment:" ;

    private View mView ;

    /**
     * Payload of the latest successful response; it feeds both the filter popups and the list
     * rows, and stays null until the first success, which several checks use to mean nothing has
     * loaded yet.
     */
    private CarRankingBean.CarRankingDataBean mData ;

    private DropDownMenu mDropDownMenu ;

    private LinearLayout mContentLayout ;
    private ListView mListView ;
    private CarRankingSalesListAdapter mAdapter ;

    /**
     * Tag shared by every request this fragment queues, so onDestroy can cancel them together.
     */
    private String sVolleyTag = "" ;

    /**
     * Set after the first initData pass that had data; later responses only refresh the list and
     * never rebuild the menu.
     */
    private boolean bInited = false ;

    private View mNoDataView ;
    private View mProgress ;

    /**
     * Failure overlay added to mView when a load fails before any data exists; it is kept so it
     * can be removed before a new one is added.
     */
    private View mFailedView = null ;
    private View mFailedRetryView = null ;

    /**
     * Default tab labels; a tab shows its header again when its position 0 is chosen.
     */
    private String[] headers = {"厂商", "级别", "年月"};

    /**
     * Popups in the order they are added (type, level, date), which is also the tab order given to
     * DropDownMenu.
     */
    private List<View> popupViews = new ArrayList<View>();
    private CarRankingMenuPopupAdapter mBrandAdapter ;
    private View mBrandPopupView ;
    private GridView mBrandPopupGV ;

    /**
     * Selected type index; 0 adds no is_imported param, so the request is not filtered by type.
     */
    private int mBrandPopupPostition = 0 ;
    private CarRankingMenuPopupAdapter mLevelAdapter ;
    private View mLevelPopupView ;
    private GridView mLevelPopupGV ;

    /**
     * Selected level index; 0 adds no level param.
     */
    private int mLevelPopupPostition = 0 ;
    private TextView mDate0YearTV ;
    private CarRankingMenuPopupAdapter mDate0Adapter ;
    private View mDatePopupView ;
    private GridView mDate0PopupGV ;
    private TextView mDate1YearTV ;
    private CarRankingMenuPopupAdapter mDate1Adapter ;
    private GridView mDate1PopupGV ;

    /**
     * Selections in the first and second year's month grids; -1 means nothing is picked in that
     * year. The click handlers keep at most one of them at or above 0, and initData sets the first
     * to 1 once the date section is built.
     */
    private int mDate0PopupPostition = 0 ;
    private int mDate1PopupPostition = -1 ;

    /**
     * Blocks a second getData and makes the popup clicks close the menu without changing the
     * selection.
     */
    private boolean isConnectingFlag = false ;//正在连接网络中

    public static CarRankingSalesFragment newInstance() {
        CarRankingSalesFragment fragment = new CarRankingSalesFragment();

        return fragment ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.car_ranking_sales_layout, container, false) ;

        return mView ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Class name plus Util.getCurTimeLong(), so the requests of this instance share one tag.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();

        initView() ;

        // The first load happens here only if the page is already visible and nothing has loaded
        // yet. Becoming visible later starts it in setUserVisibleHint.
        if(getUserVisibleHint() && mData == null){
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to PartnerManager under the simple class name, paired
        // across onResume and onPause.
        PartnerManager.getInstance().umengOnPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPageEnd(getClass().getSimpleName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, an open popup is closed so it doesn't stay over the next page.
        if(!isVisibleToUser){
            if(mDropDownMenu != null && mDropDownMenu.isShowing()){
                mDropDownMenu.closeMenu();
            }
        } else if(mProgress != null && mData == null){
            getData();
        }
    }

    /**
     * Finds the views and inflates the three popup layouts, but the popups only reach the menu in
     * initData, once the response shows which sections exist.
     */
    private void initView(){

        mNoDataView = mView.findViewById(R.id.no_data_tv) ;

        mProgress = mView.findViewById(R.id.progress) ;

        mDropDownMenu = (DropDownMenu) mView.findViewById(R.id.dropdownmenu) ;

        mBrandPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mBrandPopupGV = (GridView) mBrandPopupView.findViewById(R.id.gv) ;

        mLevelPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mLevelPopupGV = (GridView) mLevelPopupView.findViewById(R.id.gv) ;

        mDatePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_moon_view, null);

        mDate0PopupGV = (GridView) mDatePopupView.findViewById(R.id.moon0_gv) ;
        mDate1PopupGV = (GridView) mDatePopupView.findViewById(R.id.moon1_gv) ;

        mDate0YearTV = (TextView) mDatePopupView.findViewById(R.id.year0_tv) ;
        mDate1YearTV = (TextView) mDatePopupView.findViewById(R.id.year1_tv) ;

        //init content view
        mContentLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.car_ranking_content_view, null);
        mListView = (ListView) mContentLayout.findViewById(R.id.listview) ;

        mAdapter = new CarRankingSalesListAdapter() ;
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemId returns the position, so rows from this adapter always pass; a -1 id
                // is dropped before mData is indexed.
                if(id == -1){
                    return ;
                }
                Intent it = new Intent() ;
                // ABUtil decides which series screen opens; both get the same series_id and
                // series_name extras.
                if(ABUtil.isSeriesFlow(getContext())){
                    it.setClass(getActivity(), SeriesMainActivity.class) ;
                } else {
                    it.setClass(getActivity(), SeriesActivity.class) ;
                }
                // Positions match indexes in mData.getTop(), the same list the adapter shows.
                it.putExtra("series_id", mData.getTop().get(position).getId());
                it.putExtra("series_name", mData.getTop().get(position).getName());
                startActivity(it) ;
            }
        });
    }

    /**
     * Builds the filter menu on the first response that has data, then on every call refreshes the
     * list, scrolls to the top and toggles the empty view.
     */
    private void initData(){
        if(mData != null && !bInited){
            if(mData.getType() != null && mData.getType().size() > 0){
                ArrayList<String> brands = new ArrayList<String>() ;
                // The type popup shows only the names; getData later reads the value at the same
                // index for is_imported.
                for(int index = 0 ; index < mData.getType().size() ; index ++){
                    brands.add(mData.getType().get(index).getName());
                }
                mBrandAdapter = new CarRankingMenuPopupAdapter(getContext(), brands) ;
                mBrandPopupGV.setAdapter(mBrandAdapter);
                popupViews.add(mBrandPopupView);

                mBrandPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //请求网络中，过滤点击事件
                        if(isConnectingFlag){
                            mDropDownMenu.closeMenu() ;
                            return ;
                        }
                        mBrandAdapter.setCheckItem(i);

                        mBrandPopupPostition = i ;

                        mDropDownMenu.setTabText(mBrandPopupPostition == 0 ? headers[0] : mData.getType().get(i).getName());

                        //获取数据
                        getData();

                        mDropDownMenu.closeMenu() ;
                    }
                });

                // Shows the current selection, normally 0, as checked when the grid is first
                // built.
                mBrandAdapter.setCheckItem(mBrandPopupPostition);

            }

            if(mData.getLevel() != null && mData.getLevel().size() > 0){
                // Level entries are plain strings, used both as labels and as the level param.
                mLevelAdapter = new CarRankingMenuPopupAdapter(getContext(), mData.getLevel()) ;
                mLevelPopupGV.setAdapter(mLevelAdapter);
                popupViews.add(mLevelPopupView);

                mLevelPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //请求网络中，过滤点击事件
                        if(isConnectingFlag){
                            mDropDownMenu.closeMenu() ;
                            return ;
                        }

                        mLevelAdapter.setCheckItem(i);

                        mLevelPopupPostition = i ;

                        // Same pattern as the type tab: header for position 0, otherwise the level
                        // text itself.
                        mDropDownMenu.setTabText(mLevelPopupPostition == 0 ? headers[1] : mData.getLevel().get(i));

                        //获取数据
                        getData();

                        mDropDownMenu.closeMenu() ;
                    }
                });

                mLevelAdapter.setCheckItem(mLevelPopupPostition);

            }

            if(mData.getDate() != null && mData.getDate().size() > 0){
                // Each of the first two date entries gets its own year label and month grid; only
                // index 0 is required.
                mDate0YearTV.setText(mData.getDate().get(0).getYear() + "年");

                mDate0Adapter = new CarRankingMenuPopupAdapter(getContext(), mData.getDate().get(0).getMonth()) ;
                mDate0PopupGV.setAdapter(mDate0Adapter);

                mDate0PopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //请求网络中，过滤点击事件
                        if(isConnectingFlag){
                            mDropDownMenu.closeMenu() ;
                            return ;
                        }

                        mDate0Adapter.setCheckItem(i);
                        mDate0PopupPostition = i ;

                        // Index 0 shows year plus the raw entry; other indexes add the 月 suffix,
                        // e.g. year 2020 with entry 5 at index 2 gives 2020年5月.
                        mDropDownMenu.setTabText(mDate0PopupPostition == 0 ? mData.getDate().get(0).getYear() + "年" + mData.getDate().get(0).getMonth().get(i) : mData.getDate().get(0).getYear() + "年" + mData.getDate().get(0).getMonth().get(i) + "月");
                        // Picking a month in this year clears the other year's selection, so
                        // getData sends the year and month of this grid only.
                        if(mDate1Adapter != null){
                            mDate1Adapter.setCheckItem(-1);
                        }
                        mDate1PopupPostition = -1 ;

                        //getData
                        getData();

                        mDropDownMenu.closeMenu() ;
                    }
                });

                // The default date selection is index 1 of the first year. Because the first
                // request sent no params, this default only reaches the server on the next
                // getData.
                mDate0PopupPostition = 1 ;
                mDate0Adapter.setCheckItem(mDate0PopupPostition);

                // A second year grid exists only if the response has two or more date entries.
                // Otherwise its views are hidden and mDate1PopupPostition stays -1.
                if(1 < mData.getDate().size()){
                    mDate1YearTV.setText(mData.getDate().get(1).getYear() + "年");
                    mDate1Adapter = new CarRankingMenuPopupAdapter(getContext(), mData.getDate().get(1).getMonth()) ;
                    mDate1PopupGV.setAdapter(mDate1Adapter);

                    mDate1PopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            //请求网络中，过滤点击事件
                            if(isConnectingFlag){
                                mDropDownMenu.closeMenu() ;
                                return ;
                            }

                            mDate1Adapter.setCheckItem(i);
                            mDate1PopupPostition = i ;

                            // Same label rule as the first year, using the second date entry.
                            mDropDownMenu.setTabText(mDate1PopupPostition == 0 ? mData.getDate().get(1).getYear() + "年" + mData.getDate().get(1).getMonth().get(i) : mData.getDate().get(1).getYear() + "年" + mData.getDate().get(1).getMonth().get(i) + "月");
                            if(mDate0Adapter != null){
                                mDate0Adapter.setCheckItem(-1);
                            }
                            mDate0PopupPostition = -1 ;

                            //getData
                            getData();

                            mDropDownMenu.closeMenu() ;
                        }
                    });


                } else {
                    mDate1YearTV.setVisibility(View.GONE);
                    mDate1PopupGV.setVisibility(View.GONE);
                }

                // Applies the -1 default, so no month in the second year starts checked.
                if(mDate1Adapter != null){
                    mDate1Adapter.setCheckItem(mDate1PopupPostition);
                }

                // The date popup holds both year grids as one tab.
                popupViews.add(mDatePopupView);

            }

            // Only the sections with data have a popup, so each tab label is picked to match.
            List<String> tabTexts = new ArrayList<>();
            if(popupViews.contains(mBrandPopupView)) tabTexts.add(headers[0]);
            if(popupViews.contains(mLevelPopupView)) tabTexts.add(headers[1]);
            if(popupViews.contains(mDatePopupView)) tabTexts.add(headers[2]);
            mDropDownMenu.setDropDownMenu(tabTexts, popupViews, mContentLayout);

            // The date tab, the last one, shows the default month only on the first build. The bounds
            // check keeps index 1 from going past a short month list.
            if(!bInited && mData.getDate() != null && mData.getDate().size() > 0 && -1 < mDate0PopupPostition && mData.getDate().get(0).getMonth().size() > mDate0PopupPostition){
                mDropDownMenu.setTabText(popupViews.indexOf(mDatePopupView), mDate0PopupPostition == 0 ? mData.getDate().get(0).getYear() + "年" + mData.getDate().get(0).getMonth().get(mDate0PopupPostition) : mData.getDate().get(0).getYear() + "年" + mData.getDate().get(0).getMonth().get(mDate0PopupPostition) + "月");
            }

            mDropDownMenu.setVisibility(View.VISIBLE);

            bInited = true ;
        }

        // Runs on every response, including later filter reloads, since only the block above is
        // limited to the first pass.
        mAdapter.notifyDataSetChanged() ;
        mListView.setSelection(0);

        if(mNoDataView != null){
            // The empty view appears when the adapter has no rows, e.g. a null or empty top list.
            if(1 > mAdapter.getCount()){
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                mNoDataView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Sends the ranking request with the current filters. Only one can be in flight, and the
     * response or error handler clears the flag again.
     */
    private void getData(){
        if(isConnectingFlag){
            return ;
        }
        isConnectingFlag = true ;

        mProgress.setVisibility(View.VISIBLE);

        String url = ApiEndpoints.CAR_RANKING_SALES_LIST;

        HashMap<String, String> params = new HashMap<String, String>();

        // With no data yet there are no options to map positions to, so the first request has no
        // params.
        if(mData != null){
            if(mBrandPopupPostition > 0){
                params.put("is_imported", mData.getType().get(mBrandPopupPostition).getValue());
            }

            if(mLevelPopupPostition > 0){
                params.put("level", mData.getLevel().get(mLevelPopupPostition));
            }

            // For example, date0 at 2 sends year of date entry 0 and month at index 2; at 0 only
            // the year is sent.
            if(-1 < mDate0PopupPostition){
                params.put("year", mData.getDate().get(0).getYear());

                if(mDate0PopupPostition > 0){
                    params.put("month", mData.getDate().get(0).getMonth().get(mDate0PopupPostition));
                }
            }
            // The two year blocks never both run after a click, because each handler sets the
            // other position to -1. If both were set, this year would overwrite the first.
            if(-1 < mDate1PopupPostition){
                params.put("year", mData.getDate().get(1).getYear());

                if(mDate1PopupPostition > 0){
                    params.put("month", mData.getDate().get(1).getMonth().get(mDate1PopupPostition));
                }
            }
        }
        GsonRequest<CarRankingBean> gsonRequest = new GsonRequest<CarRankingBean>(getContext(), Request.Method.POST, url,
                CarRankingBean.class,
                new Response.Listener<CarRankingBean>() {
                    @Override
                    public void onResponse(CarRankingBean arg0) {
                        // The whole payload is replaced, so list rows and later param lookups use
                        // the new response. The popups keep the options they were built from.
                        mData = arg0.getData() ;

                        mProgress.setVisibility(View.GONE);
                        isConnectingFlag = false ;
                        initData() ;
                    }
                }, new GsonErrorListener(getContext()) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // Progress and the in-flight flag are reset on failure too, so filters and retry
                // work again.
                isConnectingFlag = false ;
                mProgress.setVisibility(View.GONE);
                // A failure after data has loaded leaves the current list in place with no
                // overlay; only a failed first load shows the retry view.
                if(mData == null){
                    if(mFailedView != null){
                        NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                        mFailedView = null ;
                    }
                    // Any earlier overlay was removed just above, so only one failure view is on
                    // screen at a time.
                    mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);

                    mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv) ;
                    mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry button disables and unhooks itself before its overlay is
                            // removed, so a second tap can't start another load.
                            mFailedRetryView.setEnabled(false);
                            mFailedRetryView.setOnClickListener(null);
                            mFailedRetryView = null ;

                            NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                            mFailedView = null ;

                            getData() ;
                        }
                    });
                }

            }
        }, params);

        // Queued under sVolleyTag so onDestroy can cancel it if the fragment goes away first.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);

    }

    @Override
    public void onDestroy() {
        // Cancels requests still pending, so their callbacks don't touch this fragment's views
        // after it is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Shows mData.getTop() as ranked rows. It is an inner class, so it always reads the fragment's
     * current mData.
     */
    public class CarRankingSalesListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until data with a top list arrives, so getItem and getView are not called
            // for a null mData.
            if(mData != null && mData.getTop() != null){
                return mData.getTop().size() ;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.getTop().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarRankingBean.TopBean item = mData.getTop().get(position) ;
            // A new row is inflated on every call and convertView is not reused, so no value is
            // left over from another row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.car_ranking_sales_item_layout, null) ;

            //名称
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv) ;
            // A blank name, price or sales value leaves the layout's default text in place.
            if (StringUtils.isNotBlank(item.getName())) {
                nameTv.setText(item.getName());
            }

            //价格区间
            TextView priceTv = (TextView) view.findViewById(R.id.price_tv) ;
            if (StringUtils.isNotBlank(item.getPrice())) {
                priceTv.setText(item.getPrice());
            }

            //销量
            TextView salesTv = (TextView) view.findViewById(R.id.sales_tv) ;
            if (StringUtils.isNotBlank(item.getSalesAuto())) {
                salesTv.setText(item.getSalesAuto());
            }

            //车系图片
            ImageView picIv = (ImageView) view.findViewById(R.id.pic_iv) ;
            Glide.with(getContext()).load(item.getPic())
                    .placeholder(R.drawable.img_car_default_style1)
                    .dontAnimate()
                    .into(picIv);

            //序号
            TextView numTv = (TextView) view.findViewById(R.id.num_tv) ;
            // The first three ranks get their own background with no number text; the rest show a
            // 1-based number, e.g. position 3 shows 4.
            switch (position){
                case 0:
                    numTv.setBackgroundResource(R.drawable.ic_car_ranking_bg_0);
                    break;
                case 1:
                    numTv.setBackgroundResource(R.drawable.ic_car_ranking_bg_1);
                    break;
                case 2:
                    numTv.setBackgroundResource(R.drawable.ic_car_ranking_bg_2);
                    break;
                default:
                    numTv.setBackgroundResource(R.drawable.ic_car_ranking_bg);
                    numTv.setText(position + 1 + "");
                    break;
            }

            return view ;
        }

    }
}
