/*
 * Shows a ranked list of new-energy car series fetched by POST, with a drop-down menu of up to
 * three filters (price, level, fuel) whose options come from the same response. onActivityCreated
 * builds the views and fetches when the page is visible and holds no data. A successful response
 * replaces mData and calls initData, which builds the menu once per view and refreshes the list. A
 * filter tap stores the chosen position and fetches again, sending a parameter only for positions
 * above 0. isConnectingFlag stops overlapping requests, and all requests share one tag so
 * onDestroy can cancel them.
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

public class CarRankingNewEnergyFragment extends Fragment {

    private static final String LOGTAG = "CarRankingNewEnergyFragment:";
    /**
     * Request tag shared by every call from this fragment; onDestroy cancels by it.
     */
    private String sVolleyTag = "";
    private View mView;
    /**
     * True once the drop-down menu has been built; while true, initData only refreshes the list
     * and leaves the menu alone.
     */
    private boolean bInited = false;
    private View mFailedView = null;
    private View mFailedRetryView = null;
    private View mProgress;
    /**
     * Latest response data, holding both the filter options and the ranked "top" list; null until
     * the first success, which is what decides whether visibility triggers a fetch and whether a
     * failure shows the retry view.
     */
    private CarRankingBean.CarRankingDataBean mData;
    private View mNoDataView;
    private ListView mListView;
    private CarRankingNewEnergyListAdapter mAdapter;

    private DropDownMenu mDropDownMenu;
    /**
     * Tab titles, shown again whenever a filter's position 0 is picked.
     */
    private String[] headers = {"价格", "级别", "类型"};
    private LinearLayout mContentLayout;
    private GridView mPricePopupGV;
    private CarRankingMenuPopupAdapter mPriceAdapter;
    private GridView mLevelPopupGV;
    private CarRankingMenuPopupAdapter mLevelAdapter;
    private GridView mTypePopupGV;
    private CarRankingMenuPopupAdapter mTypeAdapter;
    /**
     * Popups in the same order as the tab titles passed to the menu; cleared before each rebuild
     * so no popup is added twice.
     */
    private List<View> popupViews = new ArrayList<>();

    private View mPricePopupView;
    private View mLevelPopupView;
    private View mTypePopupView;

    /**
     * Chosen index into the fuel, level and price lists of mData; 0 means no filter and is never
     * sent. They survive refreshes so the checked item can be restored.
     */
    private int mTypePopupPostition = 0;
    private int mLevelPopupPostition = 0;
    private int mPricePopupPostition = 0;
    /**
     * True while a request is in flight; getData and the filter taps do nothing while it is set.
     */
    private boolean isConnectingFlag = false;

    public static CarRankingNewEnergyFragment newInstance() {
        CarRankingNewEnergyFragment fragment = new CarRankingNewEnergyFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.car_ranking_layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is built from the class name plus the value of Util.getCurTimeLong(), so each
        // creation gets its own tag.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();

        // initView finds the new views and creates fresh popups, list and adapter, which is why
        // the menu must be rebuilt below.
        initView();
        // A recreated view needs its menu built again from the data already held.
        bInited = false;
        popupViews.clear();
        // With no data, fetch only when visible; a hidden page is fetched later by
        // setUserVisibleHint. With data already held, the list and menu are rebuilt from it
        // without a request.
        if (getUserVisibleHint() && (null == mData)) {
            getData();
        } else if (null != mData) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with umengOnPageEnd in onPause so each visible period is reported as one page
        // view.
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
        // An open filter menu is closed when the page becomes hidden.
        if (!isVisibleToUser) {
            if (null != mDropDownMenu && mDropDownMenu.isShowing()) {
                mDropDownMenu.closeMenu();
            }
        }
        // mProgress is null until initView runs, and getData dereferences it, so this check keeps
        // a visibility change before the view exists from fetching; onActivityCreated covers that
        // case instead.
        if (getUserVisibleHint() && (null == mData) && (null != mProgress)) {
            getData();
        }
    }
    private void initView() {
        mNoDataView = mView.findViewById(R.id.no_data_tv);
        mProgress = mView.findViewById(R.id.progress);
        mDropDownMenu = (DropDownMenu) mView.findViewById(R.id.dropdownmenu);
        mPricePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mPricePopupGV = (GridView) mPricePopupView.findViewById(R.id.gv);

        mLevelPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mLevelPopupGV = (GridView) mLevelPopupView.findViewById(R.id.gv);

        mTypePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
        mTypePopupGV = (GridView) mTypePopupView.findViewById(R.id.gv);

        // The list lives in this content layout, which is handed to the drop-down menu in initData
        // rather than attached here.
        mContentLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.car_ranking_content_view, null);
        mListView = (ListView) mContentLayout.findViewById(R.id.listview);
        mAdapter = new CarRankingNewEnergyListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows use their position as id, so any real row passes; the position then indexes
                // mData.getTop() just as getItem does. ABUtil picks which series screen opens.
                if (id != AdapterView.INVALID_ROW_ID) {
                    Intent it = new Intent();
                    if(ABUtil.isSeriesFlow(getContext())){
                        it.setClass(getActivity(), SeriesMainActivity.class);
                    }else{
                        it.setClass(getActivity(), SeriesActivity.class);
                    }
                    it.putExtra("series_id", mData.getTop().get(position).getId());
                    it.putExtra("series_name", mData.getTop().get(position).getName());
                    startActivity(it);
                }
            }
        });
    }

    /**
     * A tab and its popup are added together only for a non-empty option list, keeping titles and
     * popups aligned; for example, an empty level list gives tabs price and type with the price
     * and type popups.
     */
    private void initData() {
        if (null != mData && !bInited) {
            List<String> tabHeaders = new ArrayList<>();
            if (null != mData.getPrices() && mData.getPrices().size() > 0) {
                ArrayList<String> prices = new ArrayList<>();
                for (int index = 0; index < mData.getPrices().size(); index++) {
                    // The popup shows each price entry's value, while getData sends its key.
                    prices.add(mData.getPrices().get(index).getValue());
                }
                mPriceAdapter = new CarRankingMenuPopupAdapter(getContext(), prices);
                mPricePopupGV.setAdapter(mPriceAdapter);
                popupViews.add(mPricePopupView);
                tabHeaders.add(headers[0]);
                mPricePopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A tap during a request is ignored, but the menu still closes below.
                        if (!isConnectingFlag) {
                            mPriceAdapter.setCheckItem(position);
                            mPricePopupPostition = position;

                            // Position 0 restores the plain title; any other position shows the
                            // chosen option as the tab text.
                            mDropDownMenu.setTabText(mPricePopupPostition == 0 ? headers[0] : mData.getPrices().get(position).getValue());
                            getData();
                        }

                        mDropDownMenu.closeMenu();
                    }
                });
                // Restores the stored choice, so a rebuilt view shows the filter still in use.
                mPriceAdapter.setCheckItem(mPricePopupPostition);
            }

            if (null != mData.getLevel() && mData.getLevel().size() > 0) {
                mLevelAdapter = new CarRankingMenuPopupAdapter(getContext(), mData.getLevel());
                mLevelPopupGV.setAdapter(mLevelAdapter);
                popupViews.add(mLevelPopupView);
                tabHeaders.add(headers[1]);
                mLevelPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!isConnectingFlag) {
                            mLevelAdapter.setCheckItem(position);
                            mLevelPopupPostition = position;

                            mDropDownMenu.setTabText(mLevelPopupPostition == 0 ? headers[1] : mData.getLevel().get(position));
                            getData();
                        }

                        mDropDownMenu.closeMenu();
                    }
                });
                mLevelAdapter.setCheckItem(mLevelPopupPostition);
            }

            if (null != mData.getFuel() && mData.getFuel().size() > 0) {
                mTypeAdapter = new CarRankingMenuPopupAdapter(getContext(), mData.getFuel());
                mTypePopupGV.setAdapter(mTypeAdapter);
                popupViews.add(mTypePopupView);
                tabHeaders.add(headers[2]);
                mTypePopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!isConnectingFlag) {
                            mTypeAdapter.setCheckItem(position);
                            mTypePopupPostition = position;

                            mDropDownMenu.setTabText(mTypePopupPostition == 0 ? headers[2] : mData.getFuel().get(position));
                            getData();
                        }

                        mDropDownMenu.closeMenu();
                    }
                });
                mTypeAdapter.setCheckItem(mTypePopupPostition);
            }

            // The list content becomes the menu's body; this runs once per view because bInited is
            // then set.
            mDropDownMenu.setDropDownMenu(tabHeaders, popupViews, mContentLayout);
            mDropDownMenu.setVisibility(View.VISIBLE);

            bInited = true;
        }
        mAdapter.notifyDataSetChanged();
        // Each refresh scrolls back to the top of the new ranking.
        mListView.setSelection(0);
        if (null != mNoDataView) {
            // The empty notice shows when the list has no rows, including when mData or its top
            // list is null.
            if (1 > mAdapter.getCount()) {
                mNoDataView.setVisibility(View.VISIBLE);
            } else {
                mNoDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds filter parameters from the stored positions, indexing the option lists of the current
     * mData; for example, price position 2 sends the key of the third price entry.
     */
    private void getData() {
        if (!isConnectingFlag) {
            isConnectingFlag = true;
            mProgress.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.CAR_RANKING_ELECTRIC_LIFE_LIST;
            HashMap<String, String> params = new HashMap<>();
            if (null != mData) {

                if (mTypePopupPostition > 0) {
                    params.put("fuel", mData.getFuel().get(mTypePopupPostition));
                }
                if (mLevelPopupPostition > 0) {
                    params.put("level", mData.getLevel().get(mLevelPopupPostition));
                }
                if (mPricePopupPostition > 0) {
                    params.put("prices", mData.getPrices().get(mPricePopupPostition).getKey());
                }
            }
            // method 1: POST
            GsonRequest<CarRankingBean> gsonRequest = new GsonRequest<CarRankingBean>(getContext(), Request.Method.POST,
                    url, CarRankingBean.class, new Response.Listener<CarRankingBean>() {
                @Override
                public void onResponse(CarRankingBean response) {
                    // The response replaces all data, and initData then refreshes the list without
                    // rebuilding the menu.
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
                    // The failure view appears only when nothing has loaded yet; with earlier data
                    // the old list stays on screen.
                    if (null == mData) {
                        // Any earlier failure view is removed first so only one is ever attached.
                        if (null != mFailedView) {
                            NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                            mFailedView = null;
                        }
                        mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);
                        mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
                        mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry view disables and unhooks itself before being removed,
                                // so a further tap cannot run this again.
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
        // Cancels pending requests before the fragment goes away so their callbacks do not touch
        // its views.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Reads mData directly, so after notifyDataSetChanged the rows follow the latest response.
     */
    public class CarRankingNewEnergyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (null != mData && null != mData.getTop()) ? mData.getTop().size() : 0;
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
            CarRankingBean.TopBean item = mData.getTop().get(position);
            // convertView is replaced by a fresh inflation on every call, so no row state carries
            // over.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.car_ranking_new_energy_item_layout, null);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            // Blank fields leave the text the layout already has.
            if (StringUtils.isNotBlank(item.getName())) {
                nameTv.setText(item.getName());
            }
            TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            if (StringUtils.isNotBlank(item.getPrice())) {
                priceTv.setText(item.getPrice());
            }
            TextView fuleTv = (TextView) convertView.findViewById(R.id.fule_tv);
            if (StringUtils.isNotBlank(item.getFuel())) {
                fuleTv.setText(item.getFuel());
            }
            TextView enduranceTv = (TextView) convertView.findViewById(R.id.endurance_tv);
            if (StringUtils.isNotBlank(item.getEndurance())) {
                enduranceTv.setText(item.getEndurance());
            }

            ImageView picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
            // The default car image shows until the picture loads, and if none loads.
            Glide.with(getContext()).load(item.getPic()).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(picIv);

            TextView numTv = (TextView) convertView.findViewById(R.id.num_tv);
            // The first three rows get their own backgrounds and no number text; later rows show
            // their rank as position + 1, so position 3 shows "4".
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
                    numTv.setText(""+(position+1));
                    break;
            }

            return convertView;
        }
    }
}
