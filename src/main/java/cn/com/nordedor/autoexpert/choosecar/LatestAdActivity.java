/*
 * Loads the ad list from AD_URL and shows each ad's content text in a plain list. ads and the
 * ArrayAdapter are filled together in the same order, so a tapped position indexes ads directly. A
 * tap opens the ad's source URL through SchemeCenterActivity and reports a statistic and the click
 * URL. Each successful load also reports the exposure URL of every ad; on failure the
 * network-failed view appears and its retry reloads.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.LatestAdBaseBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-最新活动：广告入口的活动列表，点一条按它的链接打开，并做点击统计。
 */
public class LatestAdActivity extends BaseFragmentActivity {
    private String sVolleyTag = "";
    /**
     * Parallel to adapter: element i is the ad whose content text is row i.
     */
    private List<AdvInfoBean> ads = new ArrayList<AdvInfoBean>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.latest_ad_view);
        setTitle("最新活动");
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdvInfoBean ad = ads.get(position);
                SchemeCenterActivity.startScheme(LatestAdActivity.this, ad.getSource_url(), ad.isNeed_login());
                Util.httpStatistic(ad.getSource_id(), "", "", false, LatestAdActivity.this);
                Util.httpAdClickFun(ad.getClick_url(), LatestAdActivity.this);
            }
        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        // Touchable, so Back can close the loading view while the list loads.
        showLoadingView(true);
        // Posted with null params, so the request carries no fields of its own.
        GsonRequest<LatestAdBaseBean> request = new GsonRequest<LatestAdBaseBean>(this,
                Request.Method.POST, ApiEndpoints.AD_URL, LatestAdBaseBean.class,
                new Response.Listener<LatestAdBaseBean>() {
                    @Override
                    public void onResponse(LatestAdBaseBean baseBean) {
                        // Both lists are cleared before refilling, so a repeated load replaces the
                        // rows instead of adding to them.
                        ads.clear();
                        ads.addAll(baseBean.getData().getAd_list());
                        adapter.clear();
                        for (AdvInfoBean ad : ads) {
                            adapter.add(ad.getContent());
                            // One exposure report per ad for each successful load.
                            Util.httpAdExposureFun(ad.getExposure_url(), LatestAdActivity.this);
                        }
                        // The empty-state text shows only when the response has no ads and is
                        // hidden again after a later load that has some.
                        findViewById(R.id.no_data_tv).setVisibility(ads.isEmpty() ? View.VISIBLE : View.GONE);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        // Its retry calls netWorkFailedRetry, which this class overrides to run
                        // the same load again.
                        showNetWorkFailedView();
                    }
                }, null);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending load so its listeners cannot run against the views of a destroyed
        // screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
