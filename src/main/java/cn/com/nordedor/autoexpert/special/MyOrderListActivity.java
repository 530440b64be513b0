/*
 * Shows the user's orders in a two-line list, fetched by one POST when the screen is created and
 * again on retry. The response fills two parallel lists: orders keeps the beans for click
 * handling, and rows holds the text maps the SimpleAdapter shows. Because both lists are filled in
 * the same order, a row position indexes the matching order. The loading and failure views come
 * from the base activity, and the request is tagged so that onDestroy can cancel whatever is still
 * pending.
 */
package cn.com.nordedor.autoexpert.special;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.MyOrderListBaseBean;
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
 * 我的订单。点一条订单打开它的详情链接。
 */
public class MyOrderListActivity extends BaseFragmentActivity {
    /**
     * Class name plus the current millis makes the tag differ between instances, so cancelling by
     * it touches only this screen's requests.
     */
    private String sVolleyTag = "";
    private List<MyOrderListBaseBean.MyOrder> orders = new ArrayList<MyOrderListBaseBean.MyOrder>();
    /**
     * The adapter holds a reference to this exact list, so it is cleared and refilled in place,
     * never replaced.
     */
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.my_order_list_view);
        setTitle("我的订单");
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes orders directly because rows is rebuilt from orders in the
                // same order.
                SchemeCenterActivity.startScheme(MyOrderListActivity.this, orders.get(position).getUrl(), true);
            }
        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        showLoadingView(true);
        GsonRequest<MyOrderListBaseBean> request = new GsonRequest<MyOrderListBaseBean>(this,
                Request.Method.POST, ApiEndpoints.MY_ORDER_LIST_URL, MyOrderListBaseBean.class,
                new Response.Listener<MyOrderListBaseBean>() {
                    @Override
                    public void onResponse(MyOrderListBaseBean baseBean) {
                        // Both lists are cleared before refilling, so a retry replaces the data
                        // instead of adding duplicates.
                        orders.clear();
                        orders.addAll(baseBean.getData());
                        rows.clear();
                        for (MyOrderListBaseBean.MyOrder order : orders) {
                            Map<String, String> row = new HashMap<String, String>();
                            row.put("title", order.getTitle());
                            // The status and creation time are joined by two spaces; for example,
                            // "done" and "12:00" give "done  12:00".
                            row.put("desc", order.getStatus_desc() + "  " + order.getCreated_at());
                            rows.add(row);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-data hint is shown only when the server returned zero orders,
                        // and is hidden again after a later non-empty load.
                        findViewById(R.id.no_data_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The spinner is hidden before the failure view is shown, so the two are
                        // never shown together.
                        dismissLoadingView();
                        showNetWorkFailedView();
                    }
                }, null);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        // A retry repeats the whole request and shows the loading view again.
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        // The requests are cancelled by tag before the activity goes away, so Volley does not
        // deliver their responses to a destroyed screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
