/*
 * Lists the car series of one brand, named by the id and name passed in the starting intent, and
 * lets the user pick a series to confirm a subscription. init reads the extras, sets up the list
 * and its click handler, then fetches series for that brand id. Each brand in the response adds a
 * header row followed by its series rows, all in one shared list. A series row starts the confirm
 * screen for result, and a RESULT_OK from it is passed back to this screen's caller before it
 * finishes.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.SubscribeChooseSeriesOnLineAdapter;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBaseBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeChooseSeriesOnLineActivity extends BaseFragmentActivity {

    private static final String LOGTAG = "SubscribeChooseSeriesOnLineActivity:";

    private String sVolleyTag = "";
    // 品牌id
    public static final String INTENT_KEY_BRAND_ID = "brand_id";
    // 品牌名称
    public static final String INTENT_KEY_BRAND_NAME = "brand_name";
    // 车系列表
    private ListView listView = null;
    private SubscribeChooseSeriesOnLineAdapter adapter = null;
    // 品牌id
    private String brand_id = null;
    // 品牌名称
    private String brand_name = null;
    /**
     * Holds header rows (view_type 0) and series rows in display order; the adapter is given this
     * same list.
     */
    private List<OpenedSeriesTypeBean> dataList = null;
    // 订阅车系确认请求码
    private static final int START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Per-instance tag used when queueing the request and when cancelling in onDestroy.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.subscribe_choose_series_layout);
        init();
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        getDataFromServer();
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

    @Override
    protected void onDestroy() {
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    private void init() {
        // Written by the brand screen's click handler; brand_id becomes the request parameter and
        // brand_name the title.
        brand_id = getIntent().getStringExtra(INTENT_KEY_BRAND_ID);
        brand_name = getIntent().getStringExtra(INTENT_KEY_BRAND_NAME);
        // 设置选择的品牌名称
        getActionBar().setTitle(brand_name);
        // 显示返回按钮
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        listView = (ListView) findViewById(R.id.carSeriesListView);
        dataList = new ArrayList<OpenedSeriesTypeBean>();
        adapter = new SubscribeChooseSeriesOnLineAdapter(this);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                OpenedSeriesTypeBean bean = dataList.get(position);
                // Only rows with view_type 1 open the confirm screen; header rows, set to 0 in the
                // response handler, ignore taps.
                if (1 == bean.getView_type()) {
                    Intent intent = new Intent(
                            SubscribeChooseSeriesOnLineActivity.this,
                            SubscribeSeriesConfirmActivity.class);
                    // The confirm screen receives the series id, name and picture under these
                    // literal keys.
                    intent.putExtra("series_id",
                            bean.getId());
                    intent.putExtra("series_name",
                            bean.getName());
                    intent.putExtra("series_logo",
                            bean.getPic());
                    startActivityForResult(intent, START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE);
                }
            }

        });
        // Must follow the brand_id read above, since the request sends it as a parameter.
        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int request, int respone, Intent intent) {
        switch (request) {
            case START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE:
                // A confirmed subscription forwards the confirm screen's intent upward and closes
                // this screen; any other result keeps the list open.
                if (Activity.RESULT_OK == respone) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // 显示等待视图
        showLoadingView(true);
        String url = ApiEndpoints.SERIES_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent with the POST so the server returns only this brand's series.
        params.put("parent_brand_id", brand_id);
        // 1: POST
        GsonRequest<OpenedSeriesBaseBean> gsonRequest = new GsonRequest<OpenedSeriesBaseBean>(
                SubscribeChooseSeriesOnLineActivity.this, Request.Method.POST, url,
                OpenedSeriesBaseBean.class, new Response.Listener<OpenedSeriesBaseBean>() {

            @Override
            public void onResponse(OpenedSeriesBaseBean baseBean) {
                // For each brand, one header row holding the brand name, then one row per series
                // with id, name, picture, price and the electric flag; a response with two brands
                // of three series each adds eight rows: header, three, header, three.
                ArrayList<OpenedSeriesBaseBean.OpenedCarSeriesBean> list = baseBean.getData();
                for (OpenedSeriesBaseBean.OpenedCarSeriesBean bean : list) {
                    OpenedSeriesTypeBean item = new OpenedSeriesTypeBean();
                    item.setView_type(0);
                    item.setBrandName(bean.getBrand_name());
                    dataList.add(item);
                    for (OpenedSeriesBean subBean : bean.getSeries()) {
                        OpenedSeriesTypeBean item1 = new OpenedSeriesTypeBean();
                        item1.setId(subBean.getId());
                        item1.setName(subBean.getName());
                        item1.setPic(subBean.getPic());
                        item1.setPrice(subBean.getPrice());
                        item1.setIs_ecar(subBean.is_ecar());
                        dataList.add(item1);
                    }
                }
				// Only a notify is needed, because the adapter already holds dataList itself.
				adapter.notifyDataSetChanged();
				dismissLoadingView();
            }

        }, new GsonErrorListener(SubscribeChooseSeriesOnLineActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                dismissLoadingView();
                // Shows the failure view only when no rows were loaded before the error.
                if (null == dataList || dataList.isEmpty()) {
                    showNetWorkFailedView();
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(
                SubscribeChooseSeriesOnLineActivity.this, gsonRequest, sVolleyTag);
    }

}
