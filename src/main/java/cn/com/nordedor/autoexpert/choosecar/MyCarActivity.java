/*
 * Shows the user's garage as a two-line list (series name over model name) and loads it from the
 * server when the screen opens. A car is added from the model returned by the brand chooser, and a
 * long press deletes one after a confirm dialog. Both add and delete go through post, whose
 * success reloads the whole list through getDataFromServer. All requests share one tag, and
 * onDestroy cancels them.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.GarageListBaseBean;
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
 * 我的爱车（车库）：列表，添加（选品牌-车系-车型），长按删除。
 */
public class MyCarActivity extends BaseFragmentActivity {
    private static final int REQUEST_CHOOSE_MODEL = 1;
    private String sVolleyTag = "";
    /**
     * Parallel to rows: row i displays cars.get(i), so a long-pressed list position also indexes
     * this list.
     */
    private List<GarageListBaseBean.GarageCar> cars = new ArrayList<GarageListBaseBean.GarageCar>();
    /**
     * The SimpleAdapter holds this very list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private AlertDialog delDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Class name plus the current time gives each screen instance its own tag, so cancelling
        // it in onDestroy only drops this screen's requests.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.my_car_view);
        setTitle("我的爱车");
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is kept in a field so the confirm handler can dismiss it before
                // sending the delete.
                delDialog = Util.getDelDialog(MyCarActivity.this, "确定删除这辆车？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delDialog.dismiss();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", cars.get(position).getId());
                        post(ApiEndpoints.GARAGE_DESTROY_URL, params);
                    }
                });
                delDialog.show();
                return true;
            }
        });
        findViewById(R.id.add_car_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MyCarActivity.this, ChooseBrandListActivity.class), REQUEST_CHOOSE_MODEL);
            }
        });
        getDataFromServer();
    }

    private void getDataFromServer() {
        showLoadingView(true);
        GsonRequest<GarageListBaseBean> request = new GsonRequest<GarageListBaseBean>(this,
                Request.Method.POST, ApiEndpoints.GARAGE_INDEX_URL, GarageListBaseBean.class,
                new Response.Listener<GarageListBaseBean>() {
                    @Override
                    public void onResponse(GarageListBaseBean baseBean) {
                        // Clearing before addAll makes each reload replace the list instead of
                        // appending to it.
                        cars.clear();
                        cars.addAll(baseBean.getData());
                        rows.clear();
                        for (GarageListBaseBean.GarageCar car : cars) {
                            Map<String, String> row = new HashMap<String, String>();
                            row.put("title", car.getSeries_name());
                            row.put("desc", car.getModel_name());
                            rows.add(row);
                        }
                        // Runs only after rows is fully rebuilt. The empty-state text is shown
                        // exactly when the server returned no cars.
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.no_data_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        // The failure view's retry comes back through netWorkFailedRetry, which
                        // repeats this load.
                        showNetWorkFailedView();
                    }
                }, null);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    /** 添加或删除，成功后重新取列表 */
    private void post(String url, HashMap<String, String> params) {
        showLoadingView(false);
        GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        // The loading view is not dismissed here: getDataFromServer shows it again
                        // and its own response or error dismisses it.
                        getDataFromServer();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On failure the current list is left as it was, and only the loading view
                        // is removed.
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        getDataFromServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed without a selection does not return RESULT_OK, so nothing is posted.
        if (requestCode == REQUEST_CHOOSE_MODEL && resultCode == RESULT_OK) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The chooser's "result" extra is expected to be a CarModelsIntentBean. Its model id
            // is sent as model_id to the store endpoint.
            params.put("model_id", ((CarModelsIntentBean) data.getSerializableExtra("result")).getModelsId());
            post(ApiEndpoints.GARAGE_STORE_URL, params);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag before super stops pending responses from updating this screen's views
        // after it is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
