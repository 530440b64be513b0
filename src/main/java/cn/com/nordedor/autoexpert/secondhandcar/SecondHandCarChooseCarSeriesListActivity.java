/*
 * Shows the car series for one brand and passes the user's final model choice back to its caller.
 * The brand id and name come from Intent extras, and the id is POSTed to the series endpoint. The
 * response becomes a flat list of brand header rows (view_type 0) and series rows. Tapping a
 * series row opens the models screen for a result. A RESULT_OK from that screen is forwarded with
 * its Intent, and this activity finishes. onResume and onPause notify PartnerManager, and
 * onDestroy cancels this instance's tagged requests.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.SecondHandCarChooseCarSeriesListOnLineAdapter;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarOpenedSeriesBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarSeriesBaseBean;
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
import java.util.Map;

/**
 * 选择车系列表
 *         基于品牌获取车系列表，显品牌下面的车系条目
 *         点击车系条目进入下一步操作
 */
public class SecondHandCarChooseCarSeriesListActivity extends BaseFragmentActivity {
	/**
	 * Prefix for entries written through FileUtil.saveLog.
	 */
	private static  final String LOGTAG = "SecondHandCarChooseCarSeriesListActivity:";
	private String sVolleyTag = "";
	private ListView listView = null;
	private SecondHandCarChooseCarSeriesListOnLineAdapter adapter = null;
	
	private String brand_id = null;
	private String brand_name = null;
	private List<OpenedSeriesTypeBean> dataList = null;
	/**
	 * Nothing in this class reassigns the flag, so the adapter is always built with false.
	 */
	private boolean fromHomeFLg = false;
	/**
	 * The request code is compared in onActivityResult so that only results from the models screen
	 * started here are forwarded.
	 */
	private int REQUEST_CODE_KEY = 602;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.choose_car_series_list);
		
		init();
	}
	
	private void init(){
		// These keys match the extras put by the brand screen, which sends the id as a String.
		brand_id = getIntent().getStringExtra("brand_id");
		brand_name = getIntent().getStringExtra("brand_name");
		getActionBar().setTitle(brand_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		listView = (ListView) findViewById(R.id.carSeriesListView);
		// The adapter and the response listener share this list instance.
		dataList =  new ArrayList<OpenedSeriesTypeBean>();
		adapter = new SecondHandCarChooseCarSeriesListOnLineAdapter(this,fromHomeFLg);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions index dataList directly because the list has no header views.
				OpenedSeriesTypeBean bean = dataList.get(position);
				// Brand header rows have view_type 0 and ignore taps. Series rows do not set a
				// view type here and carry the bean's default value.
				if(bean.getView_type() == 1){
					Intent intent = new Intent();
					intent.setClass(SecondHandCarChooseCarSeriesListActivity.this, SecondHandCarChooseCarModelsListActivity.class);
					// The models screen reads these two extras back under the same names.
					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					// The request is started for a result, so the model picked there can come back
					// through onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_KEY);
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
		String url = ApiEndpoints.SECOND_HAND_CAR_SERIES_URL;
		Map<String, String> params = new HashMap<String, String>();
		// The brand id is the only parameter and selects which series the server returns.
		params.put("brand_id", brand_id);
		
		Request<SecondHandCarSeriesBaseBean> request = new GsonRequest<SecondHandCarSeriesBaseBean>(this, Request.Method.POST, url, SecondHandCarSeriesBaseBean.class, new Response.Listener<SecondHandCarSeriesBaseBean>() {
			@Override
			public void onResponse(SecondHandCarSeriesBaseBean baseBean){
				ArrayList<SecondHandCarSeriesBaseBean.DataBean> list = baseBean.getData();
				// Each group adds one brand header and then its series in server order. One brand
				// with three series yields four rows.
				for(SecondHandCarSeriesBaseBean.DataBean bean:list){
					// 品牌分组标题
					OpenedSeriesTypeBean seriesBean = new OpenedSeriesTypeBean();
					seriesBean.setView_type(0);
					// The header row carries only the brand name; id and name stay unset.
					seriesBean.setBrandName(bean.getBrand_name());
					dataList.add(seriesBean);
					for (SecondHandCarOpenedSeriesBean sub_bean:bean.getSeries()) {
						OpenedSeriesTypeBean sub_seriesBean = new OpenedSeriesTypeBean();
						// Series rows keep only id and name, which are all the click handler
						// passes on.
						sub_seriesBean.setId(sub_bean.getId());
						sub_seriesBean.setName(sub_bean.getName());
						dataList.add(sub_seriesBean);
					}
				}
				// After appending, the adapter is told the shared list changed, and the loading
				// view is removed.
				adapter.notifyDataSetChanged();
				dismissLoadingView();
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The log entry notes which callback failed.
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
				dismissLoadingView();
				// The failure view's retry action leads back to getDataFromServer through
				// netWorkFailedRetry.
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
		// Retry repeats the request with the same brand_id.
		getDataFromServer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This call is paired with the one in onPause, so PartnerManager sees each period this
		// screen is in the foreground.
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Pending series requests are cancelled by this instance's tag before the base class
		// teardown.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is cancelled or comes from another request code leaves this screen open so
		// the user can choose another series.
		if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode) {
			// The Intent is passed back as received, so the brand screen gets the models screen's
			// "result" payload unchanged.
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}
