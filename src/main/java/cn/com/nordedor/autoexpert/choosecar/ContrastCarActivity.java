/*
 * Shows a comparison table of car parameters for the model id passed in the launching intent. On a
 * fresh start it posts a request for a CarParametersBean; on recreation it restores the bean from
 * saved state instead. From the bean it derives two row sets: all rows, and the set returned by
 * getHiddenSameRowData. initView puts one of them into a fixed-header table, and the click handler
 * swaps between them. Network requests carry a per-instance tag so onDestroy can cancel them.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarParametersBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.tablefixheader.TableFixHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 车型对比界面
 */

public class ContrastCarActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Set in onCreate to the class name plus the current time, so each instance's requests share
	 * one tag that onDestroy cancels.
	 */
	private String sVolleyTag = "";
    private TableFixHeaders tableFixHeaders = null;
    private ContrastCarTableAdapter mAdapter = null;
    
    /**
     * hiddenRowData is always derived from data, so the two are rebuilt together whenever
     * parametersBean changes.
     */
    private SparseArray<Object> data =  null, hiddenRowData=null;
    private CarParametersBean parametersBean = null;
    private boolean isHidden = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.contrast_car_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		setSlidingMenu(0);
		
		setTitle("车型对比");
	
		// Must exist before getData runs, since getData shows it straight away.
		progressDialog = new CustomProgressDialog(this);
		tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
    	 // The table stays hidden until initView gives it an adapter, so nothing shows while
    	 // loading or after a failed request.
    	 tableFixHeaders.setVisibility(View.GONE);
    	 if(null == savedInstanceState){
    		 getData();
    	 }else{
    		 // These keys must match the ones written in onSaveInstanceState.
    		 parametersBean = savedInstanceState.getParcelable("bean");
    		 if(null != parametersBean){
    			 	data = parametersBean.getParameterData(true);
    			 	isHidden = savedInstanceState.getBoolean("isHiden");
					hiddenRowData = parametersBean.getHiddenSameRowData(data);
    	        	
    	        	initView();
    		 }else{
    			 // No saved bean means the screen was saved before a response arrived, so it loads
    			 // again from the network.
    			 getData();
    		 }
    	 }
	}
	
	/**
	 * 重置界面
	 */
	private void initView(){
		// A new adapter is made on each load, and isHidden picks which row set it starts with.
		mAdapter = new ContrastCarTableAdapter(ContrastCarActivity.this, parametersBean);//采用默认的表格界面 
		if(isHidden){
			mAdapter.setData(hiddenRowData);
		}else{
			mAdapter.setData(data);
		}
		tableFixHeaders.setAdapter(mAdapter);
    	 
		 tableFixHeaders.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载数据
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Posts car_id, taken from the "models_id" intent extra, with type "model" and the
	 * application's city id. The response listener stores the bean and builds the table. The error
	 * listener shows the network-failure view, whose retry calls this method again.
	 */
	private void getData(){
		progressDialog.show();
		
		Map<String, String> map = new HashMap<String, String>();
    	map.put("car_id", this.getIntent().getStringExtra("models_id"));
    	map.put("type", "model");
    	map.put("city_id", ((SosocarApplication)getApplication()).getCity_id());
    	
    	GsonRequest<CarParametersBean> gsonRequest = new GsonRequest<CarParametersBean>(this, Request.Method.POST,
    			ApiEndpoints.PROPERTIES_URL,CarParametersBean.class, new Response.Listener<CarParametersBean>() {
					@Override
					public void onResponse(CarParametersBean response) {
						parametersBean = response;
						data = parametersBean.getParameterData(true);
						// This needs the freshly built data, so it must come after the line above.
						hiddenRowData = parametersBean.getHiddenSameRowData(data);
								
						initView();
						
						if(progressDialog!=null && progressDialog.isShowing()){
   						 progressDialog.dismiss();
   					}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if(progressDialog!=null && progressDialog.isShowing()){
							 progressDialog.dismiss();
						}

						showNetWorkFailedView();
					}
				}, map);
    	// Adding the request under sVolleyTag lets onDestroy cancel it.
    	VolleyRequestQueueManager.getInstance().addRequest(ContrastCarActivity.this, gsonRequest, sVolleyTag);
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		 // Cancelling pending requests first stops their listeners from building the table or
		 // touching the dialog once it is nulled below. The listeners also check the dialog for
		 // null.
		 VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
    	super.onDestroy();
    	 if(progressDialog!=null && progressDialog.isShowing()){
    		 progressDialog.dismiss();
    	 }
		 progressDialog = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// isHidden is saved only with the bean. Without a bean, the screen refetches and starts
		// with all rows shown.
		if(null != parametersBean){
			outState.putParcelable("bean", parametersBean);
			outState.putBoolean("isHiden", isHidden);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Toggles between all rows and the set with identical rows hidden. isHidden must match what
		// the adapter shows, because it is saved and used to pick the set on restore.
		if(isHidden){
			mAdapter.setData(data);
			isHidden = false;
		}else{
			mAdapter.setData(hiddenRowData);
			isHidden = true;
		}
		// Without this the table keeps drawing the old row set after setData.
		mAdapter.notifyDataSetChanged();
	}
	
}
