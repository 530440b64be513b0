/*
 * Online version of the model picker. It posts the series_id from the intent to
 * ApiEndpoints.OPENED_MODELS_URL through Volley, then flattens the grouped response into volume
 * header rows, each followed by its model rows, in a list shared with
 * ChooseCarModelsListOnLineAdapter. Tapping a model row opens AskPriceActivity with the series and
 * model fields as extras; it does not return a result. Requests carry sVolleyTag so that onDestroy
 * can cancel them. On failure the network-error view is shown only while the list is empty, and
 * netWorkFailedRetry sends the same request again.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedModelBean;
import cn.com.nordedor.autoexpert.beans.OpenedModelTypeBean;
import cn.com.nordedor.autoexpert.beans.OpenedModelsBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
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

public class ChooseCarModelsListOnLineActivity extends BaseFragmentActivity
{
    private static final String LOGTAG = "ChooseCarModelsListActivity:";
    /**
     * Set in onCreate from the class name plus Util.getCurTimeLong(); the same tag is used to add
     * the request and to cancel it in onDestroy.
     */
    private String sVolleyTag = "";
    private ListView listView = null;
    private ChooseCarModelsListOnLineAdapter adapter = null;
    private String series_id = null;
    private String series_name = null;
    private String logo = null;
    /**
     * Created once in init and shared with the adapter; onResponse appends to it and the click
     * listener reads positions from it.
     */
    private List<OpenedModelTypeBean> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.choose_car_models_list);
        init();
    }

    private void init()
    {
        series_id = getIntent().getStringExtra("series_id");
        series_name = getIntent().getStringExtra("series_name");
        logo = getIntent().getStringExtra("logo");
        getActionBar().setTitle(series_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        listView = (ListView) findViewById(R.id.carModelsListView);
        dataList = new ArrayList<OpenedModelTypeBean>();
        adapter = new ChooseCarModelsListOnLineAdapter(ChooseCarModelsListOnLineActivity.this);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                OpenedModelTypeBean bean = dataList.get(position);
                if (bean.getView_type() == 1)//点击车型项，进入询价页面
                {
                    Intent it = new Intent(ChooseCarModelsListOnLineActivity.this, AskPriceActivity.class);
                    it.putExtra("series_name", series_name);
                    it.putExtra("car_pic", logo);
                    it.putExtra("model_id", bean.getId());
                    it.putExtra("model_name", bean.getName());
                    it.putExtra("car_price", bean.getPrice());
                    // Each field goes to AskPriceActivity as a separate extra; onlyFinishSelf is
                    // false for every launch from this screen.
                    it.putExtra("onlyFinishSelf", false);
                    it.putExtra("guide_price", bean.getGuide_price());
                    it.putExtra("dealer_avg_price", bean.getDealer_avg_price());
                    it.putExtra("mark", bean.getMark());
                    startActivity(it);
                }
            }
        });
        // The request is sent after the adapter and listener are set, so the response fills a list
        // that is already attached to the ListView.
        getDataFromServer();
    }

    private void getDataFromServer()
    {
        // The loading view is dismissed in both the success and the error callback.
        showLoadingView(true);
        String url = ApiEndpoints.OPENED_MODELS_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // series_id is the only POST parameter.
        params.put("series_id", series_id);
        GsonRequest<OpenedModelsBaseBean> gsonRequest = new GsonRequest<OpenedModelsBaseBean>(ChooseCarModelsListOnLineActivity.this, Request.Method.POST, url, OpenedModelsBaseBean.class, new Response.Listener<OpenedModelsBaseBean>()
        {
            @Override
            public void onResponse(OpenedModelsBaseBean baseBean)
            {
                // Each group becomes one volume header followed by its models: volumes V1 with two
                // models and V2 with one give header V1, m1, m2, header V2, m3, so positions 0 and
                // 3 are headers and taps there are ignored.
                ArrayList<OpenedModelsBaseBean.OpenedCarModelsBean> list = baseBean.getData();
                for (OpenedModelsBaseBean.OpenedCarModelsBean bean : list)
                {
                    OpenedModelTypeBean item = new OpenedModelTypeBean();
                    item.setView_type(0);
                    item.setVolume(bean.getVolume());
                    // A header is added even when the group's model list is empty.
                    dataList.add(item);
                    for (OpenedModelBean subBean : bean.getList())
                    {
                        OpenedModelTypeBean item1 = new OpenedModelTypeBean();
                        item1.setId(subBean.getId());
                        item1.setName(subBean.getName());
                        item1.setPrice(subBean.getPrice());
                        item1.setTransmission(subBean.getTransmission());
                        item1.setDrive_way(subBean.getDrive_way());
                        item1.setGuide_price(subBean.getGuide_price());
                        item1.setDealer_avg_price(subBean.getDealer_avg_price());
                        item1.setMark(subBean.getMark());
                        dataList.add(item1);
                    }
                }
                // Rows are appended to the shared list rather than replacing it, so notifying the
                // adapter is enough to redraw.
                adapter.notifyDataSetChanged();
                dismissLoadingView();
            }
        }, new GsonErrorListener(ChooseCarModelsListOnLineActivity.this)
        {
            @Override
            public void onGsonErrorRespinse(VolleyError error)
            {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|" + "onGsonErrorRespinse");
                dismissLoadingView();
                // If rows are already shown, the failure is only logged and the list stays as it
                // is.
                if (dataList == null || dataList.isEmpty())//如果当前没有可显示的列表信息，才进行网络异常提示页面的显示
                {
                    showNetWorkFailedView();
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(ChooseCarModelsListOnLineActivity.this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry()
    {
        super.netWorkFailedRetry();
        // super.netWorkFailedRetry runs first, then the same series_id request is sent again.
        getDataFromServer();
    }

    @Override
    protected void onDestroy()
    {
        // This cancels pending requests with this tag before super.onDestroy, so Volley does not
        // deliver their callbacks to the destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

}
