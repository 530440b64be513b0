/*
 * Lists the dealers of one car series near the user's city and location, fetched by a POST request
 * when the screen opens. The response fills mData, whose model is used for asking a price, and
 * mListData, which the adapter draws rows from and the map menu item passes on. Tapping a row
 * opens that dealer's map. Each row's buttons start the ask-price screen for the series model or
 * place a call through Util.callFun. Requests are tagged per instance and cancelled in onDestroy;
 * a failure before any successful response shows the retry view, whose retry reloads with the same
 * parameters.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.NewQuoteDetailDealerBean;
import cn.com.nordedor.autoexpert.beans.NewQuoteDetailListBaseBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.DealersMapViewActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewQuoteDetailActivity extends BaseFragmentActivity {
    private final static String LOGTAG = "NewQuoteDetailActivity:";
    private String sVolleyTag = "";
    /**
     * Request code used when starting AskPriceActivity for a result.
     */
    private final static int ASKPRICE_START_REQUEST_CODE = 100;
    private ListView listView = null;
    /**
     * Created empty in onCreate and replaced whole by each successful response; row clicks and the
     * map menu item read it.
     */
    private ArrayList<NewQuoteDetailDealerBean> mListData = null;
    private SeriesDealerListAdapter adapter = null;
    private LayoutInflater inflater = null;
    private String series_id = "";
    /**
     * Payload of the last successful response; null means nothing has loaded yet, which the error
     * listener checks before showing the retry view.
     */
    private NewQuoteDetailListBaseBean.NewQuoteDetailBean mData = null;
    private View ll_bottom_command = null;
    private TextView btn_bottom_command = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.series_reputation_list);
        getSlidingMenu().setSlidingEnabled(true);
        // series_id is sent to the server and also used for the title fallback below.
        series_id = getIntent().getStringExtra("series_id");
        // The title comes from the series_name extra when present, otherwise from the local
        // database by series id; with neither, the default title stays.
        if (getIntent().hasExtra("series_name")) {
            setTitle(getIntent().getStringExtra("series_name"));
        } else {
            if (StringUtils.isNotBlank(series_id)) {
                setTitle(DBHelper.getInstance(NewQuoteDetailActivity.this).getSeriesById(series_id).getName());
            }
        }
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.listView);
        mListData = new ArrayList<NewQuoteDetailDealerBean>();
        adapter = new SeriesDealerListAdapter();
        listView.setAdapter(adapter);
        ll_bottom_command = findViewById(R.id.ll_bottom_command);
        btn_bottom_command = (TextView) findViewById(R.id.btn_bottom_command);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the map for the tapped dealer by its id and records a dealer-detail event.
                Intent it = new Intent(NewQuoteDetailActivity.this, MapViewActivity.class);
                it.putExtra("dealer_id", mListData.get(position).getId());
                startActivity(it);
                PartnerManager.getInstance().umengEvent(NewQuoteDetailActivity.this, "TYPE_DEALER_DETAIL");
            }
        });
        // Type 0 asks for the full loading view; it is the only type passed in this class.
        getDataFromServer(0);
    }

    private void initDataList() {
        if (mListData != null && mListData.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item 100 is the map button, always shown in the action bar.
        menu.add(Menu.NONE, 100, Menu.NONE, "地图").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // Item 100 is reported as handled even when there are no dealers, in which case nothing
        // opens.
        if (100 == item.getItemId()) {
            if (mListData != null && mListData.size() > 0) {
                Intent it = new Intent(NewQuoteDetailActivity.this, DealersMapViewActivity.class);
                // The whole dealer list goes to the map screen under the dealers extra.
                it.putExtra("dealers", mListData);
                startActivity(it);
            }
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * type only picks the flag passed to showLoadingView: 0 passes true, anything else false.
     */
    private void getDataFromServer(int type) {
        if (type == 0) {
            showLoadingView(true);
        } else {
            showLoadingView(false);
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        final String url = ApiEndpoints.DEALERS_LIST_URL;
        params.put("series_id", series_id);
        // City id and coordinates are read from the application object, and the coordinates become
        // strings by concatenation with an empty string.
        params.put("city_id", ((SosocarApplication) getApplication()).getCity_id());
        params.put("lon", ((SosocarApplication) getApplication()).getLongitude() + "");
        params.put("lat", ((SosocarApplication) getApplication()).getLatitude() + "");
        GsonRequest<NewQuoteDetailListBaseBean> gsonRequest = new GsonRequest<NewQuoteDetailListBaseBean>(NewQuoteDetailActivity.this, Request.Method.POST, url, NewQuoteDetailListBaseBean.class, new Response.Listener<NewQuoteDetailListBaseBean>() {
            @Override
            public void onResponse(NewQuoteDetailListBaseBean baseBean) {
                // When the result flag is false, the server's error message is shown in a dialog
                // and the current list and mData are kept.
                if (baseBean.isResult()) {
                    mData = baseBean.getData();
                    // The dealer list inside data replaces mListData before the adapter is told to
                    // redraw.
                    mListData = baseBean.getData().getDealers();
                    adapter.notifyDataSetChanged();
                    dismissLoadingView();
                } else {
                    messageDialog.showDialogMessage(baseBean.getErrmsg());
                    dismissLoadingView();
                }
            }
        }, new GsonErrorListener(NewQuoteDetailActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
                // The retry view appears only if no response has ever succeeded, so a failed
                // reload leaves loaded dealers on screen.
                if (mData == null) {
                    showNetWorkFailedView();
                }
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(NewQuoteDetailActivity.this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        getDataFromServer(0);
    }

    /**
     * 跳转到询底价页面
     */
    private void startAskPriceFun() {
        // A model with a non-blank id from the loaded data is required, otherwise the tap does
        // nothing; every dealer row uses this same model.
        if (mData != null && mData.getModel() != null && StringUtils.isNotBlank(mData.getModel().getId())) {
            Intent intent = new Intent(NewQuoteDetailActivity.this, AskPriceActivity.class);
            intent.putExtra("model_id", mData.getModel().getId());
            // trail_page is sent as the fixed value 14 alongside the model id.
            intent.putExtra("trail_page", 14);
            startActivityForResult(intent, ASKPRICE_START_REQUEST_CODE);
            PartnerManager.getInstance().umengEvent(NewQuoteDetailActivity.this, "TYPE_DEALER_QUERY");
        }
    }


    /**
     * Builds one dealer row per entry of mListData, with badges, name, address, order range and
     * price and call buttons.
     */
    private class SeriesDealerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = mListData != null ? mListData.size() : 0;
            return size;
        }

        @Override
        public Object getItem(int position) {
            NewQuoteDetailDealerBean item = mListData != null ? mListData.get(position) : null;
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null list or a null entry returns convertView unchanged.
            if (mListData == null || mListData.get(position) == null) return convertView;
            final NewQuoteDetailDealerBean list_bean = mListData.get(position);
            // A fresh row is inflated each time, so the listeners below bind to this row's dealer
            // through the final list_bean.
            convertView = inflater.inflate(R.layout.new_quote_list_dealer_item_726, null);

            ImageView star_icon = (ImageView) convertView.findViewById(R.id.star_icon);
            // Star, service and VIP icons are each shown only when the dealer's matching flag is
            // set.
            if (list_bean.isStar()) {
                star_icon.setVisibility(View.VISIBLE);
            } else {
                star_icon.setVisibility(View.GONE);
            }
            //供(装)应商标识
            ImageView service_icon = (ImageView) convertView.findViewById(R.id.service_icon);
            if (list_bean.isService()) {
                service_icon.setVisibility(View.VISIBLE);
            } else {
                service_icon.setVisibility(View.GONE);
            }
            //是否为vip
            ImageView dealerVip = (ImageView) convertView.findViewById(R.id.dealer_vip);
            if (list_bean.isVip()) {
                dealerVip.setVisibility(View.VISIBLE);
            } else {
                dealerVip.setVisibility(View.GONE);
            }
            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);//经销商名称
            name_tv.setText(list_bean.getName());

            TextView address_tv = (TextView) convertView.findViewById(R.id.address_tv);
            // Distance is a numeric string compared with 0 through Util.doubleCompare; zero or
            // less shows only the address, while e.g. distance "2.5" and address "Main St" gives
            // "2.5km|Main St".
            if (Util.doubleCompare(Double.parseDouble(list_bean.getDistance()), 0) <= 0) {
                address_tv.setText(list_bean.getAddress());
            } else {
                address_tv.setText(list_bean.getDistance() + "km|" + list_bean.getAddress());
            }
            // 订单范围 订单区域范围
            TextView order_range_tv = (TextView) convertView.findViewById(R.id.order_range_tv);
            order_range_tv.setText(list_bean.getOrderRange());
            // The price button starts the ask-price flow for the series model loaded in mData, not
            // for this dealer.
            convertView.findViewById(R.id.quote_price_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAskPriceFun();
                }
            });
            //拨打电话
            View callTv = convertView.findViewById(R.id.call_tv);
            callTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFun(list_bean.getTel(), list_bean.getId());
                }
            });
            // The call button is hidden when the dealer has no phone number.
            if (StringUtils.isNotBlank(list_bean.getTel())) {
                callTv.setVisibility(View.VISIBLE);
            } else {
                callTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * 调用拨打电话方法
     */
    private void callFun(String tel, String dealerId) {
        // A blank number does nothing; otherwise the number goes to Util.callFun with fixed
        // parameters marking a dealer call from the personal source on an android device, plus the
        // dealer id.
        if (StringUtils.isNotBlank(tel)) {
            Map<String, String> parameter = new HashMap<>();
            parameter.put("object_type", "dealer");
            parameter.put("object_id", dealerId);
            parameter.put("device", "android");
            parameter.put("source", "personal");
            parameter.put("term", "dealer");
            Util.callFun(this, tel, parameter, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the partner manager, paired with the pause call in onPause.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    protected void onDestroy() {
        // Cancels this screen's tagged requests before super.onDestroy.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

}
