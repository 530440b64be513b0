/*
 * Shows a car-brand list fetched from the server, with an A–Z side index, and returns a
 * subscription choice to whoever started this screen. onCreate wires the list, the click handler
 * and the side bar around one shared dataList, then calls getDataFromServer, whose response
 * flattens the grouped brands into that list. Tapping a brand, or using the search menu item,
 * starts a child activity for result. When the child returns RESULT_OK, its intent is passed
 * straight up and this screen finishes. Requests are tagged per instance so onDestroy can cancel
 * them.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.SubscribeChooseBrandAdapter;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.HomeBean;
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
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class SubscribeChooseBrandOnLineActivity extends BaseFragmentActivity {

    private static final String LOGTAG = "SubscribeChooseBrandOnLineActivity:";

    /**
     * Set in onCreate to the class name plus the current time, so onDestroy cancels only the
     * requests this instance queued.
     */
    private String sVolleyTag = "";
    // A-Z
    private final char[] sBar = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z'};
    // 车品牌列表
    private ListView brandListView = null;
    /**
     * The same list object is given to the adapter, filled by the server response and read by the
     * click listener, so a clicked position indexes it directly.
     */
    private List<CarBrandBean> dataList = null;
    private SubscribeChooseBrandAdapter adapter = null;
    // 索引侧边栏
    private SideBar sideBar = null;
    // 字母显示
    private TextView mDialogText = null;
    // 订阅选择车系请求码
    private static final int START_SUBSCRIBE_CHOOSE_SERIES_REQUEST_CODE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any request is queued, because getDataFromServer tags its request with it.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.subscribe_choose_brand_layout);
        // 显示返回按钮
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");
        dataList = new ArrayList<CarBrandBean>();
        brandListView = (ListView) findViewById(R.id.brandListView);
        adapter = new SubscribeChooseBrandAdapter(this, dataList);
        brandListView.setAdapter(adapter);
        // Passes the tapped brand's id and name to the series screen under the keys that screen
        // reads in its init.
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CarBrandBean bean = dataList.get(position);
                Intent intent = new Intent(SubscribeChooseBrandOnLineActivity.this,
                        SubscribeChooseSeriesOnLineActivity.class);
                intent.putExtra(SubscribeChooseSeriesOnLineActivity.INTENT_KEY_BRAND_ID,
                        bean.getId());
                intent.putExtra(SubscribeChooseSeriesOnLineActivity.INTENT_KEY_BRAND_NAME,
                        bean.getName());
                startActivityForResult(intent,
                        START_SUBSCRIBE_CHOOSE_SERIES_REQUEST_CODE);
            }

        });
        mDialogText = (TextView) findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        // The side bar receives the letter view, which starts GONE here, then the letters, then
        // the list and adapter it works with.
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        sideBar.setListView(brandListView, adapter);
        // Runs last, after the adapter and side bar exist, because the response handler updates
        // both.
        getDataFromServer();
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        // Re-issues the same brand request after the base class's retry handling.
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
        // Cancels this instance's pending requests before the activity is torn down.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int respone, Intent intent) {
        switch (request) {
            case START_SUBSCRIBE_CHOOSE_SERIES_REQUEST_CODE:
                // Only RESULT_OK closes this screen; a cancel leaves it open so the user can pick
                // another brand.
                if (Activity.RESULT_OK == respone) {
                    // Forwards the child's intent unchanged, so the caller gets whatever the
                    // series or search screen put in its result.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        int id = item.getItemId();
        if (R.id.menu_search == id) {
            Intent intent = new Intent(this,
                    SearchSeriesSubscribeActivity.class);
            // Reuses the series request code, so a RESULT_OK from search also finishes this screen
            // through onActivityResult.
            startActivityForResult(intent, START_SUBSCRIBE_CHOOSE_SERIES_REQUEST_CODE);
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // 显示等待视图
        showLoadingView(true);
        // Posted with null parameters as the last constructor argument.
        String url = ApiEndpoints.INDEX_BARGAINLIST_URL;
        // 1: POST
        GsonRequest<HomeBean> gsonRequest = new GsonRequest<HomeBean>(this,
                Request.Method.POST, url, HomeBean.class, new Response.Listener<HomeBean>() {

            @Override
            public void onResponse(HomeBean baseBean) {
                // Each group carries a key and a list of brands; every brand becomes one row
                // tagged with its group's key, so a group keyed "B" holding two brands adds two
                // rows whose pinyin is "B". Rows are appended to dataList.
                List<HomeBean.BrandListBean> brandBeanList = baseBean.getData().getBrands();
                for (HomeBean.BrandListBean brand : brandBeanList) {
                    for (HomeBean.BrandBean item : brand.getList()) {
                        CarBrandBean data = new CarBrandBean();
                        data.setId(item.getId());
                        data.setLogo(item.getLogo());
                        data.setName(item.getName());
                        data.setPinyin(brand.getKey());
                        dataList.add(data);
                    }
                }
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
                // The side bar is made visible only when at least one brand row exists.
                if (null != dataList && !dataList.isEmpty()) {
                    sideBar.setVisibility(View.VISIBLE);
                }
                dismissLoadingView();
            }

        }, new GsonErrorListener(SubscribeChooseBrandOnLineActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                dismissLoadingView();
                // The failure view appears only if nothing has loaded; otherwise the rows already
                // shown stay on screen.
                if (null == dataList || dataList.isEmpty()) {
                    showNetWorkFailedView();
                }
            }
        }, null);
        VolleyRequestQueueManager.getInstance().addRequest(
                SubscribeChooseBrandOnLineActivity.this, gsonRequest, sVolleyTag);
    }

}
