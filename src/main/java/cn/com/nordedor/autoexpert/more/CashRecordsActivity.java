package cn.com.nordedor.autoexpert.more;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CashRecordsBaseBean;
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
 * 余额、返款、赠送现金共用：index接口给金额和最近几条记录，有more接口时"查看更多记录"按页取全部记录。
 * 布局需有amount_tv、records_list、records_nodata。
 */
abstract class CashRecordsActivity extends BaseFragmentActivity {
    private static final int LIMIT = 20;
    protected String sVolleyTag = "";
    private String label;
    private String indexUrl;
    private String moreUrl;
    private TextView amountView;
    private TextView noDataView;
    private TextView moreView;
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    /** 已取到的more页，0表示只有index的记录 */
    private int page = 0;

    /** 在setContentView之后调用；moreUrl为null时没有更多记录 */
    protected void init(String label, String indexUrl, String moreUrl) {
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        this.label = label;
        this.indexUrl = indexUrl;
        this.moreUrl = moreUrl;
        setTitle(label);
        amountView = (TextView) findViewById(R.id.amount_tv);
        noDataView = (TextView) findViewById(R.id.records_nodata);
        ListView listView = (ListView) findViewById(R.id.records_list);
        moreView = new TextView(this);
        moreView.setText("查看更多记录");
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(0, 30, 0, 30);
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(page + 1);
            }
        });
        listView.addFooterView(moreView);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        load(0);
    }

    protected void load(final int requestPage) {
        showLoadingView(requestPage == 0);
        HashMap<String, String> params = new HashMap<String, String>();
        if (requestPage > 0) {
            params.put("page", String.valueOf(requestPage));
            params.put("limit", String.valueOf(LIMIT));
        }
        GsonRequest<CashRecordsBaseBean> request = new GsonRequest<CashRecordsBaseBean>(this,
                Request.Method.POST, requestPage == 0 ? indexUrl : moreUrl, CashRecordsBaseBean.class,
                new Response.Listener<CashRecordsBaseBean>() {
                    @Override
                    public void onResponse(CashRecordsBaseBean baseBean) {
                        List<CashRecordsBaseBean.CashRecord> list = baseBean.getData().getList();
                        // 第一页more记录包含index的那几条，所以替换
                        if (requestPage <= 1) {
                            rows.clear();
                        }
                        page = requestPage;
                        amountView.setText(label + "：" + baseBean.getData().getAmount());
                        for (CashRecordsBaseBean.CashRecord record : list) {
                            Map<String, String> row = new HashMap<String, String>();
                            row.put("title", record.getTitle());
                            row.put("desc", record.getTime() + "  " + record.getAmount());
                            rows.add(row);
                        }
                        boolean hasMore = requestPage == 0 ? !list.isEmpty() : list.size() >= LIMIT;
                        moreView.setVisibility(moreUrl != null && hasMore ? View.VISIBLE : View.GONE);
                        noDataView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        if (requestPage == 0) {
                            showNetWorkFailedView();
                        }
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        load(0);
    }

    @Override
    protected void onDestroy() {
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
