/*
 * Shows the dealers that quote a car series, fetched from the server by series id together with
 * the city and coordinates held by the application object. The first load is lazy: it starts once
 * the view is set up and the fragment is visible to the user, from whichever of initView or
 * setUserVisibleHint sees both conditions last, and bInited keeps it from starting twice. After
 * that first load, a city-change broadcast triggers a re-fetch. Rows open a dealer map, an
 * ask-price screen or a phone call, and a network failure with nothing loaded yet shows a retry
 * view.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.NewQuoteDetailDealerBean;
import cn.com.nordedor.autoexpert.beans.NewQuoteDetailListBaseBean;
import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.choosecar.MapViewActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SeriesQuoteDetailFragment extends Fragment {

    /**
     * Local broadcast action, used both when registering the receiver and when matching the action
     * in onReceive.
     */
    private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
    private static final String LOGTAG = "SeriesQuoteDetailFragment:";
    /**
     * Every request is queued under this tag so that onDestroy can cancel them all together;
     * initView fills it in.
     */
    private String sVolleyTag = "";
    private ListView listView = null;
    private SeriesDealerListAdapter adapter = null;
    private ArrayList<NewQuoteDetailDealerBean> mListData;
    private LayoutInflater inflater = null;
    /**
     * Passed to startActivityForResult; onActivityResult below ignores the result.
     */
    private static final int ASKPRICE_START_REQUEST_CODE = 100;
    private String mSeriesId = "";
    private View mView;

    private View mNoDataView;

    private View mProgress;

    /**
     * The series id travels in the arguments bundle and is read back in onCreateView, so the
     * fragment has to be built here; without arguments, getArguments() returns null and
     * onCreateView throws.
     */
    public static SeriesQuoteDetailFragment newInstance(String seriesId) {
        SeriesQuoteDetailFragment fragment = new SeriesQuoteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSeriesId = getArguments().getString("seriesId");
        mView = inflater.inflate(R.layout.series_reputation_list, container, false);
        return mView;

    }

    /**
     * View setup is deferred to this point because initView casts getActivity() to
     * SeriesMainActivity and registers with the application's broadcast manager, which both need
     * the attached activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        // Appending the current time value makes the tag differ between instances of this class,
        // so cancelling one fragment's requests leaves the others alone.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getContext());
        }
        mNoDataView = mView.findViewById(R.id.noDataView);
        inflater = LayoutInflater.from(getContext());
        listView = (ListView) mView.findViewById(R.id.listView);
        // An existing list survives view re-creation; only the first call allocates an empty one.
        if (mListData == null) {
            mListData = new ArrayList<NewQuoteDetailDealerBean>();
        }
        adapter = new SeriesDealerListAdapter();
        listView.setAdapter(adapter);
        // If a response arrived before the view was rebuilt, the list/empty visibility is restored
        // from it without a new request.
        if (mData != null) {
            initDataList();
        }

        ll_bottom_command = mView.findViewById(R.id.ll_bottom_command);
        btn_bottom_command = (TextView) mView.findViewById(R.id.btn_bottom_command);

        // The clicked position indexes straight into mListData, which matches the adapter's order
        // because the adapter reads that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(), MapViewActivity.class);
                it.putExtra("dealer_id", mListData.get(position).getId());
                startActivity(it);

                PartnerManager.getInstance().umengEvent(getActivity(), "TYPE_DEALER_DETAIL");
            }
        });

        mProgress = mView.findViewById(R.id.progress);

        // Paired with the unregisterReceiver call in onDestroy.
        IntentFilter ift = new IntentFilter();
        ift.addAction(CHANGE_CITY_MESSAGE_KEY);
        ((SosocarApplication) getActivity().getApplication()).getLbm().registerReceiver(mCustomReceiver, ift);

        ((SeriesMainActivity) getActivity()).setOnQuotedetailClickListener(new SeriesMainActivity.OnQuotedetailClickListener() {
            @Override
            public void onClick() {
                // The host activity triggers this to show every dealer on one map; it does nothing
                // until at least one dealer is loaded.
                if (mListData == null || mListData.size() <= 0) {
                    return;
                }
                Intent it = new Intent(getActivity(), DealersMapViewActivity.class);
                it.putExtra("dealers", mListData);
                startActivity(it);
            }
        });
        // One of the two triggers for the first load; it fires here only if the visibility hint
        // arrived before the view existed.
        if (getActivity() != null && getUserVisibleHint() && bVisibleToUser && !bInited) {
            bInited = true;
            getDataFromServer(0);
        }


    }

    /**
     * Reads mListData directly rather than keeping a copy, so after the list is replaced,
     * notifyDataSetChanged is all it needs.
     */
    private class SeriesDealerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (mListData != null ? mListData.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (mListData != null ? mListData.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A missing list or a null entry returns convertView as passed in.
            if (mListData == null || mListData.get(position) == null) {
                return convertView;
            }

            final NewQuoteDetailDealerBean list_bean = (NewQuoteDetailDealerBean) mListData.get(position);
            // Each call inflates a fresh row; the convertView passed in is not reused.
            convertView = inflater.inflate(R.layout.new_quote_list_dealer_item_726, null);

            ImageView star_icon = (ImageView) convertView.findViewById(R.id.star_icon);
            if (list_bean.isStar()) {
                star_icon.setVisibility(View.VISIBLE);
            } else {
                star_icon.setVisibility(View.GONE);
            }

            ImageView service_icon = (ImageView) convertView.findViewById(R.id.service_icon);
            if (list_bean.isService()) {
                service_icon.setVisibility(View.VISIBLE);
            } else {
                service_icon.setVisibility(View.GONE);
            }

            ImageView dealerVip = (ImageView) convertView.findViewById(R.id.dealer_vip);
            if (list_bean.isVip()) {
                dealerVip.setVisibility(View.VISIBLE);
            } else {
                dealerVip.setVisibility(View.GONE);
            }

            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            name_tv.setText(list_bean.getName());

            TextView address_tv = (TextView) convertView.findViewById(R.id.address_tv);
            // The distance string is parsed as a double; zero or less shows the address alone,
            // while for example "2.5" shows "2.5km|" followed by the address.
            if (Util.doubleCompare(Double.parseDouble(list_bean.getDistance()), 0) <= 0) {
                address_tv.setText(list_bean.getAddress());
            } else {
                address_tv.setText(list_bean.getDistance() + "km|" + list_bean.getAddress());
            }

            TextView order_range_tv = (TextView) convertView.findViewById(R.id.order_range_tv);
            order_range_tv.setText(list_bean.getOrderRange());

            // The price button uses the series model from mData, not this row's dealer, so every
            // row asks about the same model.
            convertView.findViewById(R.id.quote_price_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startAskPriceFun();
                }
            });

            View callTv = convertView.findViewById(R.id.call_tv);
            callTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // list_bean is final so each row's listener keeps its own dealer's phone and
                    // id.
                    callFun(list_bean.getTel(), list_bean.getId());

                }
            });
            if (StringUtils.isNotBlank(list_bean.getTel())) {
                callTv.setVisibility(View.VISIBLE);
            } else {
                callTv.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private MessageDialog messageDialog = null;

    /**
     * Toggles between the list and the no-data view; it runs after every successful response and
     * when the view is rebuilt with data.
     */
    private void initDataList() {
        if (mListData != null && mListData.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void getDataFromServer(final int type) {
        // The spinner is hidden again on each of the three outcomes: success, error message,
        // network failure.
        mProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        final String url = ApiEndpoints.DEALERS_LIST_URL;
        params.put("series_id", mSeriesId);
        // The city and coordinates are read from the application at request time, so a re-fetch
        // after a city change picks up the new city.
        params.put("city_id", ((SosocarApplication) getActivity().getApplication()).getCity_id());
        params.put("lon", "" + ((SosocarApplication) getActivity().getApplication()).getLongitude());
        params.put("lat", "" + ((SosocarApplication) getActivity().getApplication()).getLatitude());
        GsonRequest<NewQuoteDetailListBaseBean> gsonRequest = new GsonRequest<NewQuoteDetailListBaseBean>(
                getActivity(),
                Request.Method.POST, url, NewQuoteDetailListBaseBean.class, // 1: POST
                new Response.Listener<NewQuoteDetailListBaseBean>() {
                    @Override
                    public void onResponse(NewQuoteDetailListBaseBean baseBean) {
                        // On success, the whole payload is stored in mData, whose model the
                        // ask-price button uses, and its dealer list replaces mListData; any
                        // failure view left by an earlier attempt is removed first.
                        if (baseBean.isResult()) {
                            mData = baseBean.getData();
                            if (mFailedView != null) {
                                NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                                mFailedView = null;
                            }
                            mListData = baseBean.getData().getDealers();
                            initDataList();
                            adapter.notifyDataSetChanged();
                            mProgress.setVisibility(View.GONE);
                        } else {
                            // A server-side failure shows the server's message and leaves the
                            // current list as it was.
                            messageDialog.showDialogMessage(baseBean.getErrmsg());
                            mProgress.setVisibility(View.GONE);
                        }

                    }
                }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                mProgress.setVisibility(View.GONE);
                // The failure view only appears when nothing has ever loaded; otherwise the
                // earlier dealers stay on screen. Any older failure view is removed first so that
                // only one is attached.
                if (mData == null) {
                    if (mFailedView != null) {
                        NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                        mFailedView = null;
                    }
                    mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);
                    mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
                    mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry button disables and detaches itself and the failure view
                            // is removed before the new request; if that request also fails, a
                            // fresh failure view is added.
                            mFailedRetryView.setEnabled(false);
                            mFailedRetryView.setOnClickListener(null);
                            mFailedRetryView = null;
                            NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
                            mFailedView = null;
                            getDataFromServer(0);
                        }
                    });
                }
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }
                , params);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);

    }

    private View ll_bottom_command = null;
    private TextView btn_bottom_command = null;

    /**
     * Set only by a successful response; it gates the ask-price action and decides whether a
     * failure shows the retry view.
     */
    private NewQuoteDetailListBaseBean.NewQuoteDetailBean mData = null;
    private View mFailedRetryView;
    private View mFailedView = null;


    private void startAskPriceFun() {
        // Without a loaded model with a non-blank id, the tap does nothing.
        if (mData != null && mData.getModel() != null && StringUtils.isNotBlank(mData.getModel().getId())) {
            Intent intent = new Intent(getActivity(), AskPriceActivity.class);
            intent.putExtra("model_id", mData.getModel().getId());
            intent.putExtra("trail_page", 14);
            startActivityForResult(intent, ASKPRICE_START_REQUEST_CODE);
            PartnerManager.getInstance().umengEvent(getActivity(), "TYPE_DEALER_QUERY");
        }
    }

    /**
     * Blank numbers are ignored. Otherwise the map describes the dealer being called and is handed
     * to Util.callFun together with the number.
     */
    private void callFun(String tel, String dealerId) {

        if (StringUtils.isNotBlank(tel)) {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("object_type", "dealer");
            parameter.put("object_id", dealerId);
            parameter.put("device", "android");
            parameter.put("source", "personal");
            parameter.put("term", "dealer");
            Util.callFun(getActivity(), tel, parameter, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag comes first, so Volley delivers no response to these listeners once
        // the fragment is gone.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (messageDialog != null)
            messageDialog = null;
        // Always true here because the field is initialized at construction; this mirrors the
        // registration in initView.
        if (mCustomReceiver != null) {
            ((SosocarApplication) getActivity().getApplication()).getLbm().unregisterReceiver(mCustomReceiver);
        }

    }

    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断Action类型
            if (intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY)) {
                // getDataFromServer reads the application through getActivity(), so a detached
                // fragment skips the refresh.
                if (getActivity() == null) {
                    return;
                }
                // Before the first load, nothing is fetched; that pending load will read the
                // current city anyway.
                if (bInited) {
                    getDataFromServer(0);
                }

            }
        }
    }

    private CustomReceiver mCustomReceiver = new CustomReceiver();

    /**
     * Set just before the first getDataFromServer call from either trigger and never reset, so the
     * lazy load starts at most once.
     */
    private boolean bInited = false;
    /**
     * Remembers the last visibility hint so initView can start the load if the fragment became
     * visible before its view existed.
     */
    private boolean bVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.bVisibleToUser = isVisibleToUser;
        // Called by the containing pager when the fragment's visibility changes; it can be called
        // before the activity is attached, in which case the getActivity() check defers the load
        // to initView.
        if (getActivity() != null && getUserVisibleHint() && isVisibleToUser && !bInited) {
            bInited = true;
            getDataFromServer(0);
        }
    }
}
