package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CouponListBaseBean;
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
import java.util.Map;

/**
 * 优惠券。看过列表后RESULT_OK，我的账户据此刷新张数。
 */
public class CouponListActivity extends BaseFragmentActivity {
    private String sVolleyTag = "";
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.coupon_list_view);
        setTitle("优惠券");
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
        getDataFromServer();
    }

    private void getDataFromServer() {
        showLoadingView(true);
        GsonRequest<CouponListBaseBean> request = new GsonRequest<CouponListBaseBean>(this,
                Request.Method.POST, ApiEndpoints.COUPONS_LIST_URL, CouponListBaseBean.class,
                new Response.Listener<CouponListBaseBean>() {
                    @Override
                    public void onResponse(CouponListBaseBean baseBean) {
                        rows.clear();
                        for (CouponListBaseBean.Coupon coupon : baseBean.getData()) {
                            Map<String, String> row = new HashMap<String, String>();
                            row.put("title", coupon.getTitle() + "  " + coupon.getAmount());
                            row.put("desc", coupon.getDesc() + "  " + coupon.getExpire_time());
                            rows.add(row);
                        }
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.no_data_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        dismissLoadingView();
                        setResult(RESULT_OK);
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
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
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
