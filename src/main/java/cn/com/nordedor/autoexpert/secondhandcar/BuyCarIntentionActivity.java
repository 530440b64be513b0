/*
 * Fetches a list of intention entries from the server with a POST and shows them in a ListView.
 * onCreate builds the progress dialog, the list and its adapter around one shared dataList, then
 * starts the request. The success listener refills that same list and notifies the adapter. The
 * error listener dismisses the dialog and shows the base class failure view, whose retry calls
 * getDataFromServer again. Every request carries a per-instance tag, and onDestroy cancels by that
 * tag.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.os.Bundle;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.BuyCarIntentionAdapter;
import cn.com.nordedor.autoexpert.beans.BuyCarIntentionBean;
import cn.com.nordedor.autoexpert.beans.SellingIntentionBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 买车意向
 * 进行网络请求获取买车意向列表数据
 */
public class BuyCarIntentionActivity extends BaseFragmentActivity {
	private static final String LOGTAG = "BuyCarIntentionActivity";
	private String sVolleyTag = "";
	private ListView listView = null;
	private List<SellingIntentionBean> dataList = null;
	private BuyCarIntentionAdapter adapter = null;
	private CustomProgressDialog progressDialog = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Class name plus current time makes the tag distinct per instance, so onDestroy cancels
		// only this screen's requests.
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.activity_car_but_intention);
		setTitle("卖车意向");
		
		progressDialog = new CustomProgressDialog(this);
		listView = (ListView) findViewById(R.id.lv_car_buy);
		dataList = new ArrayList<SellingIntentionBean>();
		// The adapter keeps a reference to dataList, so the response changes this same list in
		// place and a notify is enough to redraw.
		adapter = new BuyCarIntentionAdapter(this, dataList);
		listView.setAdapter(adapter);
		
		getDataFromServer();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * @Category 从网络获取数据
	 */
	private void getDataFromServer(){
		progressDialog.show();
		// No parameters are sent; the map stays empty.
		Map<String, String> map = new HashMap<String, String>();
		GsonRequest<BuyCarIntentionBean> gsonRequest = new GsonRequest<BuyCarIntentionBean>(this, Request.Method.POST, 
				ApiEndpoints.BUY_CAR_INTENTION_URL, BuyCarIntentionBean.class, new Response.Listener<BuyCarIntentionBean>() {

					@Override
					public void onResponse(BuyCarIntentionBean bean) {
						// The null check matters because onDestroy sets progressDialog to null.
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}

						// Clearing first makes a repeated load replace the rows instead of
						// appending. With 3 old rows and 5 returned, the list ends with 5.
						if(dataList!=null && dataList.size()>0){
							dataList.clear();
						}
						dataList.addAll(bean.getData().getSelling_intention());
						adapter.notifyDataSetChanged();
						
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						showNetWorkFailedView();
					}
				}, map);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}
	
	/**
	 * @Category 网络失败，重试
	 */
	@Override
	public void netWorkFailedRetry(){
		super.netWorkFailedRetry();
		// Retry re-enters the full load path, so the dialog is shown again before the new request.
		getDataFromServer();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling before teardown stops Volley from delivering a queued response to listeners
		// that touch this activity's views.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
}
