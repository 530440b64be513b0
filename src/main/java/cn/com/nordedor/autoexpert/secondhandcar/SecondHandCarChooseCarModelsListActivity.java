/*
 * Shows the car models of one series and returns the one the user picks. The series id and name
 * arrive as Intent extras, and the id is POSTed to the models endpoint. The response is flattened
 * into a single list in which each year group contributes a header row with view_type 0, followed
 * by one row per model. Tapping a row with view_type 1 packs the selection into a
 * CarModelsIntentBean under "result" and finishes with RESULT_OK. The series and brand screens
 * forward that result back to their callers. Header taps do nothing.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.SecondHandCarChooseCarModelsListOnLineAdapter;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarOpenedModelBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarOpenedModelTypeBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarOpenedModelsBaseBean;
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
import java.util.Map;

/**
 * 选择车型列表
 *         基于车系获取车型列表，按年款分组显示，点击车型条目返回所选车型
 */
public class SecondHandCarChooseCarModelsListActivity  extends BaseFragmentActivity{
	/**
	 * Prefix for entries written through FileUtil.saveLog.
	 */
	private static  final String LOGTAG = "SecondHandCarChooseCarModelsListActivity:";
	private String sVolleyTag = "";
	private ListView listView = null;
	private SecondHandCarChooseCarModelsListOnLineAdapter adapter = null;
	
	/**
	 * Filled from the launching Intent in init; it is both the request parameter and part of the
	 * returned result.
	 */
	private String series_id = null;
	private String series_name = null;	
	private String series_year = null;
	private String logo = null;
	private List<SecondHandCarOpenedModelTypeBean> dataList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.choose_car_models_list);
		
		init();
	}
	
	private void init(){
		// The series screen supplies these extras under the same keys when it starts this
		// activity.
		series_id = getIntent().getStringExtra("series_id");
		series_name =  getIntent().getStringExtra("series_name");
		logo = getIntent().getStringExtra("logo");

		//头部
		getActionBar().setTitle(series_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		listView = (ListView) findViewById(R.id.carModelsListView);
		dataList =  new ArrayList<SecondHandCarOpenedModelTypeBean>();
		// The adapter gets the same list instance that the response listener appends to.
		adapter = new SecondHandCarChooseCarModelsListOnLineAdapter(this);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions map straight onto dataList because the list has no header views.
				SecondHandCarOpenedModelTypeBean bean = dataList.get(position);
				// Header rows are built with view_type 0. Model rows do not set a view type here
				// and carry the bean's default value.
				if(bean.getView_type() == 1){
					CarModelsIntentBean intentBean = new CarModelsIntentBean();
					intentBean.setModelsId(bean.getId());
					intentBean.setModelsName(bean.getName());
					intentBean.setYear(bean.getName());
					
					// Series fields come from this activity's extras, not from the tapped row.
					intentBean.setSeriesId(series_id);
					intentBean.setSeriesName(series_name);
					// This second setYear overwrites the one above, so the returned year is the
					// model's year field rather than its name.
					intentBean.setYear(bean.getYear());
					Intent intent = new Intent();
					// This Intent reaches the series screen's onActivityResult, which passes it on
					// unchanged.
					intent.putExtra("result", intentBean);
					setResult(RESULT_OK, intent);
					finish();
				}
            }
		});
		
		getDataFromServer();
	}

	/**
	 * @Category 从网络获取数据
	 */
	private void getDataFromServer(){
		showLoadingView(true);
		String url = ApiEndpoints.SECOND_HAND_MODELS_URL;
		Map<String, String> params = new HashMap<String, String>();
		// The series id is the only request parameter, so the server's answer depends on that
		// extra.
		params.put("series_id", series_id);
		
		Request<SecondHandCarOpenedModelsBaseBean> request = new GsonRequest<SecondHandCarOpenedModelsBaseBean>(this, Request.Method.POST, url, SecondHandCarOpenedModelsBaseBean.class, new Response.Listener<SecondHandCarOpenedModelsBaseBean>() {
			@Override
			public void onResponse(SecondHandCarOpenedModelsBaseBean baseBean){
				ArrayList<SecondHandCarOpenedModelsBaseBean.DataBean> list = baseBean.getData();
				// Each year group produces one header followed by its models. Two years with two
				// models and one model give five rows: header, model, model, header, model.
				for(SecondHandCarOpenedModelsBaseBean.DataBean bean:list){
					// 年款分组标题
					SecondHandCarOpenedModelTypeBean typeBean = new SecondHandCarOpenedModelTypeBean();
					typeBean.setView_type(0);
					// The header stores the group's year in its volume field.
					typeBean.setVolume(bean.getYear());
					dataList.add(typeBean);
					for (SecondHandCarOpenedModelBean model_bean:bean.getList()) {
						SecondHandCarOpenedModelTypeBean model_typeBean = new SecondHandCarOpenedModelTypeBean();
						model_typeBean.setId(model_bean.getId());
						model_typeBean.setName(model_bean.getName());
						model_typeBean.setYear(model_bean.getYear());
						dataList.add(model_typeBean);
					}
				}
				// Rows are only appended here, and the adapter is then told the shared list
				// changed.
				adapter.notifyDataSetChanged();
				dismissLoadingView();
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
				dismissLoadingView();
				showNetWorkFailedView();
			}
		}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
	}
	
	/**
	 * @Category 网络失败，重试
	 */
	@Override
	public void netWorkFailedRetry(){
		super.netWorkFailedRetry();
		// Retry repeats the request with the same series_id.
		getDataFromServer();
	}
	
	@Override
	protected void onDestroy() {
		// Requests still in flight for this instance are cancelled by tag so their listeners never
		// run after destruction.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();	
	}
}
