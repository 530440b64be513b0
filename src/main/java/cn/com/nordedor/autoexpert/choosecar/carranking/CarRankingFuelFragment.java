/*
 * Shows a ranked list of car series fetched by POST, with drop-down tabs that filter by price,
 * level and volume. Loading starts from onActivityCreated or setUserVisibleHint once the page is
 * visible and no data is held. getData sends the chosen filter keys, and its response replaces
 * mData and calls initData. initData builds the menu only from the first response (guarded by
 * bInited), then refreshes the list adapter, which reads mData's top list directly.
 * isConnectingFlag keeps one request in flight and blocks filter changes meanwhile; a failed first
 * load shows a retry view that calls getData again.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * car ranking fuel fragment
 */
public class CarRankingFuelFragment extends Fragment {
    private static final String LOGTAG = "CarRankingFuelFragment:";

    /**
     * Root view from onCreateView; initView searches it and the failure-view helpers attach into
     * it.
     */
    private View mView;

    private DropDownMenu mDropDownMenu;

    private CarRankingFuelListAdapter mAdapter;

    private CarRankingMenuPopupAdapter mPriceAdapter;
    private CarRankingMenuPopupAdapter mLevelAdapter;
    private CarRankingMenuPopupAdapter mVolumeAdapter;

    /**
     * Latest response payload, holding the filter option lists and the ranked top list. It is null
     * until the first successful response, and the adapter, click handlers and getData all index
     * into it.
     */
    private CarRankingBean.CarRankingDataBean mData;

    /**
     * Tag for every request this fragment queues. The class name plus a timestamp makes it
     * distinct per instance, so onDestroy cancels only this fragment's requests.
     */
    private String sVolleyTag = "";

    /**
     * Set once the menu tabs are built, so later responses only refresh the list and add no popup
     * views again.
     */
    private boolean bInited = false;

    private View mFailedView = null;
    private View mFailedRetryView = null;

    /**
     * Default tab labels in price, level, volume order; a tab shows its label again when option 0
     * is picked.
     */
    private String headers[] = {"价格", "级别", "排量"};
    private GridView mPricePopupGV, mLevelPopupGV, mVolumePopupGV;
    private View mVolumePopupView, mPricePopupView, mLevelPopupView;
    /**
     * Popup contents handed to the drop-down menu, one for each category that had options.
     */
    private List<View> popupViews = new ArrayList<>();
    /**
     * Selected option index per filter category. Index 0 means no filter, and getData then sends
     * no parameter for that category.
     */
    private int mVolumePopupPostition = 0;
    private int mLevelPopupPostition = 0;
    private int mPricePopupPostition = 0;

    private View mNoDataView;
    private View mProgress;
    private ListView mListView;
    private LinearLayout mContentLayout;

    /**
     * True while a request is in flight; getData returns early and filter taps only close the
     * menu.
     */
    private boolean isConnectingFlag = false;

    public CarRankingFuelFragment() {
    }

    public static CarRankingFuelFragment newInstance() {
        CarRankingFuelFragment fragment = new CarRankingFuelFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.car_ranking_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        initView();
        // Loads now only if the page is already visible; otherwise setUserVisibleHint starts the
        // load later.
        if (getUserVisibleHint() && mData == null) getData();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Closes an open filter popup when the page is swiped away, so it isn't left showing.
        if (!isVisibleToUser && mDropDownMenu != null && mDropDownMenu.isShowing())
            mDropDownMenu.closeMenu();
        // A non-null mProgress shows that initView has run. A hint that arrives before the views
        // exist is skipped, and onActivityCreated does the load instead.
        if (getUserVisibleHint() && mData == null && mProgress != null) getData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mNoDataView = mView.findViewById(R.id.no_data_tv);
        mProgress = mView.findViewById(R.id.progress);

        mDropDownMenu = (DropDownMenu) mView.findViewById(R.id.dropdownmenu);
        // Each category inflates its own copy of the same popup layout, so the three grids are
        // independent.
        mPricePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mPricePopupGV = (GridView) mPricePopupView.findViewById(R.id.gv);
        mLevelPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mLevelPopupGV = (GridView) mLevelPopupView.findViewById(R.id.gv);
        mVolumePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mVolumePopupGV = (GridView) mVolumePopupView.findViewById(R.id.gv);
        // The list's layout is not attached to mView here; initData passes it to the drop-down
        // menu as its content area.
        mContentLayout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.car_ranking_content_view, null);

        mListView = (ListView) mContentLayout.findViewById(R.id.listview);
        mAdapter = new CarRankingFuelListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows with id -1 are ignored. Other ids equal the position from getItemId, which
                // indexes mData's top list.
                if (id != -1L) {
                    Intent it = new Intent();
                    // ABUtil.isSeriesFlow picks one of two series screens, and both receive the
                    // same series id and name extras.
                    if (ABUtil.isSeriesFlow(getContext())) {
                        it.setClass(getActivity(), SeriesMainActivity.class);
                    } else {
                        it.setClass(getActivity(), SeriesActivity.class);
                    }
                    it.putExtra("series_id", mData.getTop().get(position).getId());
                    it.putExtra("series_name", mData.getTop().get(position).getName());
                    startActivity(it);
                }
            }
        });
    }

    private void initData() {
        // Menu building runs once, on the first non-null data; later calls skip straight to the
        // list refresh below.
        if (mData != null && !bInited) {
            // Only the display values of the price options go to the popup. getData later reads
            // the key at the same index, so the two lists must stay aligned.
            if (mData.getPrices() != null && mData.getPrices().size() > 0) {
                ArrayList<String> prices = new ArrayList<>();
                for (int index = 0; index < mData.getPrices().size(); index ++) {
                    prices.add(mData.getPrices().get(index).getValue());
                }
                mPriceAdapter = new CarRankingMenuPopupAdapter(getContext(), prices);
                mPricePopupGV.setAdapter(mPriceAdapter);
                popupViews.add(mPricePopupView);
                mPricePopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // While a request runs, a tap changes nothing and only closes the menu.
                        if (! isConnectingFlag) {
                            mPriceAdapter.setCheckItem(i);
                            mPricePopupPostition = i;
                            // Index 0 restores the default label. For example, choosing index 2
                            // shows the third price value on the tab and reloads with that
                            // option's key.
                            mDropDownMenu.setTabText(mPricePopupPostition == 0 ?
                                    headers[0] :
                                    mData.getPrices().get(i).getValue());
                            getData();
                        }
                        mDropDownMenu.closeMenu();
                    }
                });
                // Restores the stored highlight on the newly built adapter.
                mPriceAdapter.setCheckItem(mPricePopupPostition);
            }
            if (mData.getLevel() != null && mData.getLevel().size() > 0) {
                // Level options are plain strings, used both as popup labels and as the value sent
                // in the request.
                mLevelAdapter = new CarRankingMenuPopupAdapter(getContext(), mData.getLevel());
                mLevelPopupGV.setAdapter(mLevelAdapter);
                popupViews.add(mLevelPopupView);
                mLevelPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (! isConnectingFlag) {
                            mLevelAdapter.setCheckItem(i);
                            mLevelPopupPostition = i;
                            mDropDownMenu.setTabText(mLevelPopupPostition == 0 ?
                                    headers[1] :
                                    mData.getLevel().get(i));
                            getData();
                        }
                        mDropDownMenu.closeMenu();
                    }
                });
                mLevelAdapter.setCheckItem(mLevelPopupPostition);
            }
            // Like prices, volumes show their values in the popup while getData sends the key at
            // the chosen index.
            if (mData.getVolume() != null && mData.getVolume().size() > 0) {
                ArrayList<String> volumes = new ArrayList<>();
                for (int index = 0; index < mData.getVolume().size(); index ++) {
                    volumes.add(mData.getVolume().get(index).getValue());
                }
                mVolumeAdapter = new CarRankingMenuPopupAdapter(getContext(), volumes);
                mVolumePopupGV.setAdapter(mVolumeAdapter);
                popupViews.add(mVolumePopupView);
                mVolumePopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (! isConnectingFlag) {
                            mVolumeAdapter.setCheckItem(i);
                            mVolumePopupPostition = i;
                            mDropDownMenu.setTabText(mVolumePopupPostition == 0 ?
                                    headers[2] :
                                    mData.getVolume().get(i).getValue());
                            getData();
                        }
                        mDropDownMenu.closeMenu();
                    }
                });
                mVolumeAdapter.setCheckItem(mPricePopupPostition);
            }
            // headers always has three entries, but popupViews holds only the categories whose
            // lists were non-empty. They are added in price, level, volume order, and the tab
            // labels are picked to match.
            List<String> tabTexts = new ArrayList<>();
            if (popupViews.contains(mPricePopupView)) tabTexts.add(headers[0]);
            if (popupViews.contains(mLevelPopupView)) tabTexts.add(headers[1]);
            if (popupViews.contains(mVolumePopupView)) tabTexts.add(headers[2]);
            mDropDownMenu.setDropDownMenu(tabTexts, popupViews, mContentLayout);
            mDropDownMenu.setVisibility(View.VISIBLE);

            bInited = true;
        }
        // Runs on every response, so the list shows the new top entries and scrolls back to the
        // first row.
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(0);
        if (mNoDataView != null) {
            // Shows the empty-state view when the top list is null or empty, since getCount is
            // then 0.
            if (1 > mAdapter.getCount()) {
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                mNoDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // A call made while a request is in flight is dropped, not queued.
        if (! isConnectingFlag) {
            isConnectingFlag = true;
            mProgress.setVisibility(View.VISIBLE);
            final String url = ApiEndpoints.CAR_RANKING_FUEL_LIST;
            HashMap<String, String> params = new HashMap<>();
            // On the first request mData is null, so no filters are sent. Later, each non-zero
            // index maps to the key at that index in the held lists; for example,
            // mPricePopupPostition 3 sends "prices" with the key of element 3.
            if (mData != null) {
                if (mVolumePopupPostition > 0)
                    params.put("volume", mData.getVolume().get(mVolumePopupPostition).getKey());
                if (mPricePopupPostition > 0)
                    params.put("prices", mData.getPrices().get(mPricePopupPostition).getKey());
                if (mLevelPopupPostition > 0)
                    params.put("level", mData.getLevel().get(mLevelPopupPostition));
            }
            // method 1 is POST
            GsonRequest<CarRankingBean> gsonRequest = new GsonRequest<>(
                    getContext(), Request.Method.POST, url, CarRankingBean.class,
                    new Response.Listener<CarRankingBean>() {
                        @Override
                        public void onResponse(CarRankingBean response) {
                            // The whole payload is replaced, including the filter lists that later
                            // indices refer to. The popups still show the lists from the first
                            // response.
                            mData = response.getData();
                            mProgress.setVisibility(View.GONE);
                            isConnectingFlag = false;
                            initData();
                        }
                    }, new GsonErrorListener(getContext()) {
                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    isConnectingFlag = false;
                    mProgress.setVisibility(View.GONE);
                    // An error after data has loaded leaves the current list in place; only a
                    // failed first load shows the failure view.
                    if (mData == null) {
                        // Removes any earlier failure view, so only one is attached at a time.
                        if (mFailedView != null) {
                            NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                            mFailedView = null;
                        }
                        mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);
                        mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
                        mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disables and detaches the retry view before reloading, so
                                // repeated taps can't start a second load. If this load fails too,
                                // a new failure view is added.
                                mFailedRetryView.setEnabled(false);
                                mFailedRetryView.setOnClickListener(null);
                                mFailedRetryView = null;
                                NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                                mFailedView = null;
                                getData();
                            }
                        });
                    }
                }
            }, params);
            VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels this fragment's pending requests, so their listeners don't run after it is
        // destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Reads straight from mData and keeps no copy, so initData must call notifyDataSetChanged
     * after mData changes.
     */
    public class CarRankingFuelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero when there is no data or no top list, so getView and getItem are not
            // reached before the first response.
            return (mData != null && mData.getTop() != null) ? mData.getTop().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mData.getTop().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, and the click handler uses it to index the top
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CarRankingBean.TopBean item = mData.getTop().get(position);
            // Inflates a fresh row on every call.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.car_ranking_fuel_item_layout, null);

            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            // Blank fields leave the layout's default text in place.
            if (StringUtils.isNotBlank(item.getName())) nameTv.setText(item.getName());
            TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
            if (StringUtils.isNotBlank(item.getPrice())) priceTv.setText(item.getPrice());
            TextView fuelTv = (TextView) view.findViewById(R.id.fuel_tv);
            if (StringUtils.isNotBlank(item.getDisplacement()))
                fuelTv.setText(item.getDisplacement());

            ImageView picIv = (ImageView) view.findViewById(R.id.pic_iv);
            Glide.with(getContext()).load(item.getPic())
                    .placeholder(R.drawable.img_car_default_style1).dontAnimate().into(picIv);

            TextView numTv = (TextView) view.findViewById(R.id.num_tv);

            // The first three places get dedicated badge backgrounds and no text. From the fourth
            // place on, a generic badge shows the 1-based rank; for example, position 3 shows "4".
            switch (position) {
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
                    numTv.setText((position + 1) + "");
                    break;
            }
            return view;
        }
    }
}
