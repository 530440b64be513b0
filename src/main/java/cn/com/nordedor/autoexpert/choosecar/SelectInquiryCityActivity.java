/*
 * Lets the user pick a city from a province-grouped expandable list and hands the chosen
 * InquiryCityBean back to the caller under the "result" extra. The "action" extra picks the mode:
 * 0 adds a header with the device's current city, 1 asks the server whether the city has dealers
 * before returning (possibly offering a nearby city through a dialog), and 2 loads the list from
 * the server instead of the local database. Data loads and server checks report back through one
 * Handler using three message codes, so Volley callbacks only set state and post a message.
 * Location lookup runs only in mode 0, only after a permission grant, and is stopped on first fix,
 * on pause or on destroy.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.InquiryCityBean;
import cn.com.nordedor.autoexpert.beans.InquiryProvinceBean;
import cn.com.nordedor.autoexpert.beans.SelectInquiryCityBaseBean;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer1Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer2Dialog;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectInquiryCityActivity extends BaseFragmentActivity{
	
	/**
	 * Prefix for entries written with FileUtil.saveLog, so each log line names this screen.
	 */
	private static final String LOGTAG = "SelectInquiryCityActivity:";
	
	/**
	 * Handler message codes: INITVIEW binds dataList to the list, HTTP_SUCCESS returns msg.obj as
	 * the result, HTTP_ERROR only hides the loading view.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_SUCCESS = 1002;
	private static final int HTTP_ERROR = 1003;
	/**
	 * Built in onCreate from the class name plus the current time, so onDestroy cancels only this
	 * instance's Volley requests.
	 */
	private String sVolleyTag = "";
	private ExpandableListView expandableListView;
	/**
	 * Province groups, each holding its cities; the group and child positions passed to the click
	 * callback index straight into this list, so it must be the same list the adapter was given.
	 */
	private List<InquiryProvinceBean> dataList;
	private SelectInquiryCityAdapter adapter;
	
	private Handler handler = null;
	private String models_id = "";//车型id
	
	//定位
	private String currentCity = null;
	private TextView currentCityTv = null;
	private ProgressBar request_loc_progress = null;
	private LocationManagerProxy locationManager = null; //定位管理类
	private AMapLocationListener listener = null; //定位监听器
	/**
	 * Set only when onPause stops a location request that had no fix yet, so onResume knows to
	 * start a new one.
	 */
	private boolean mLocationPaused = false;
	
	//调用当前activity的来源
	private int action = 0;//0：上牌城市（带定位头部） 1：询价城市 其他：选择城市（2：从服务器获取城市列表）
	private String selectedCity = "";//已选择的城市
	private DBHelper db = null;

	private SendAskPriceForCityNoDealer1Dialog mSendAskPriceForCityNoDealer1Dialog = null;
	private SendAskPriceForCityNoDealer2Dialog mSendAskPriceForCityNoDealer2Dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    sVolleyTag = getClass().getName() + Util.getCurTimeLong();
	    setContentView(R.layout.select_inquiry_city);
	    
	    // A missing extra gives -1, which gets the generic title, no header or footer, and the
	    // local database as data source.
	    action = getIntent().getIntExtra("action", -1);
	    if(action == 0){
			getActionBar().setTitle("选择上牌城市");
	    }else if(action == 1){
	    	getActionBar().setTitle("选择询价城市");
	    }else{
	    	getActionBar().setTitle("选择城市");
	    }
		//传入title时使用传入的标题
	    if(getIntent().hasExtra("title")){
	    	String title = getIntent().getStringExtra("title");
	    	getActionBar().setTitle(title);
	    }
	    // Sent as the model_id parameter in both server requests; null if the caller gave none.
	    models_id = getIntent().getStringExtra("models_id");
	    selectedCity = getIntent().getStringExtra("city");
	    // An empty string means nothing is preselected: no group is expanded and the adapter
	    // highlights nothing.
	    if(selectedCity == null){
	    	selectedCity = "";
	    }
	    // Created on the UI thread in onCreate, so every message is handled there and can touch
	    // views.
	    handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch(msg.what){
	    		case INITVIEW:
	    			dismissLoadingView();
	    			adapter.setData(dataList);
	    			expandableListView.setAdapter(adapter);
	    			adapter.notifyDataSetChanged();
	    			//选中
	    			if(selectedCity != null && !"".equals(selectedCity)){
	    				for(int i = 0 ; i < dataList.size(); i++){
	    					boolean flg = false;
	    					InquiryProvinceBean pBean = dataList.get(i);
	    					List<InquiryCityBean> cityList = pBean.getCities();
	    					for(InquiryCityBean bean : cityList){
	    						if(selectedCity.equals(bean.getName())){
	    							expandableListView.expandGroup(i);//展开
	    							expandableListView.setSelectedGroup(i);
	    							flg = true;
	    							break;
	    						}
	    					}
	    					if(flg){
	    						break;
	    					}
	    				}
	    			}
	    			break;
	    		case HTTP_SUCCESS://获取数据成功
	    			dismissLoadingView();
    				// The bean already carries the dealer and sales counts filled in by the server
    				// check.
    				InquiryCityBean bean = (InquiryCityBean)msg.obj;
    				Intent intent = new Intent();
    				intent.putExtra("result", bean);
    				setResult(RESULT_OK, intent);
    				finish();
	    			break;
	    		case HTTP_ERROR: //http错误
	    			// The list stays on screen so the user can pick again.
	    			dismissLoadingView();
	    			break;
	    		}
	    	}
	    };
	    // Must run before the data load: it creates the list view and adapter that INITVIEW uses
	    // and resets dataList to an empty list.
	    initView();
	    
	    //获取数据
	    if(action == 2){//从服务器获取
	    	getCityData();
	    }else{//从本地数据库获取
	    	db = DBHelper.getInstance(this.getApplicationContext());
			dataList = db.getProvinceAndCities();
			// When the database yields nothing, INITVIEW is not sent and the list is left without
			// an adapter.
			if(dataList != null && !dataList.isEmpty()){
				handler.sendEmptyMessage(INITVIEW);
			}
	    }
    }
	
	private void initView(){
		//查询部分
		expandableListView = (ExpandableListView)this.findViewById(R.id.selectcity_qs_expendlist);
		expandableListView.setGroupIndicator(null);
		
		// An empty placeholder so getCityBean finds nothing, rather than failing, before data
		// arrives.
		dataList = new ArrayList<InquiryProvinceBean>();
		adapter = new SelectInquiryCityAdapter(this);
		// Highlights the city passed in by the caller.
		adapter.initParams(selectedCity);
		
		//添加头部
		if(action == 0){
			// Only mode 0 shows the header; it holds the located city name and a progress bar
			// shown while locating.
			LinearLayout headerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.select_inquiry_city_header, null);
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap returns only once a city is known and its name matches a city in
					// dataList; otherwise it does nothing.
					if(currentCity != null && !"".equals(currentCity)){
						InquiryCityBean bean = getCityBean(currentCity);
						if(bean != null){
							Intent intent = new Intent();
		    				intent.putExtra("result", bean);
		    				setResult(RESULT_OK, intent);
		    				finish();
						}
					}
				}
			});
			currentCityTv = (TextView)headerView.findViewById(R.id.currentCity);
			request_loc_progress = (ProgressBar)headerView.findViewById(R.id.request_loc_progress);
			
			// Added here, before INITVIEW calls setAdapter, because older Android versions reject
			// header views added after an adapter is set.
			expandableListView.addHeaderView(headerView);
		}
		else if(action == 2){
			LinearLayout footerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.select_inquiry_city_bottom, null);
			expandableListView.addFooterView(footerView);
		}
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				InquiryCityBean bean = dataList.get(groupPosition).getCities().get(childPosition);
				// Moves the highlight to the tapped city, which stays visible in mode 1 while the
				// server check runs.
				adapter.initParams(bean.getName());
				adapter.notifyDataSetChanged();
				// Modes 0 and 2 return at once, mode 1 waits for the dealer check, and any other
				// mode only moves the highlight.
				if(action == 0 || action == 2){
					Intent intent = new Intent();
    				intent.putExtra("result", bean);
    				setResult(RESULT_OK, intent);
    				finish();
				}else if(action == 1){//获取个数
					getAskPrices(bean);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		//定位
		if(action == 0){
			currentCity = ((SosocarApplication)getApplication()).getCurrentCity();
			// A latitude of exactly 0.0 or an empty city name is treated as never located, which
			// starts the permission check and then a fresh lookup.
			if(((SosocarApplication)getApplication()).getLatitude() == 0.0 || currentCity == null || "".equals(currentCity)){
				request_loc_progress.setVisibility(View.VISIBLE);
				checkNeedPermission();
			}else{
				// Cached names go through Util.resetCityName the same way fresh fixes do, so
				// getCityBean compares names in the same form.
				currentCity = Util.resetCityName(currentCity);
				currentCityTv.setText(currentCity);
			}
			
		}
	}
	private void initLocation(){
		//定位
		locationManager = LocationManagerProxy.getInstance(this);
		listener = new AMapLocationListener() {
			
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			}
			@Override
			public void onProviderEnabled(String arg0) {
			}
			@Override
			public void onProviderDisabled(String arg0) {
			}
			@Override
			public void onLocationChanged(Location arg0) {
			}
			@Override
			public void onLocationChanged(AMapLocation location) {
				// The first non-null fix updates the header and then unregisters; nulling listener
				// makes onPause and onDestroy skip removal and keeps onResume from restarting.
				if(location != null) {
					currentCity = location.getCity();
					currentCity = Util.resetCityName(currentCity);
					currentCityTv.setText(currentCity);
					request_loc_progress.setVisibility(View.GONE);
					if(listener != null) {
						locationManager.removeUpdates(listener);
						listener = null;
					}
				}
			}
		};
		// Requests updates from the "lbs" provider with a minimum of 1000 ms and 10 m between
		// updates.
		locationManager.requestLocationData("lbs", 1000, 10, listener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Restarts only a lookup that was still waiting for its first fix when paused.
		if(mLocationPaused) {
			mLocationPaused = false;
			initLocation();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Location stopped here before the first fix is started again by onResume.
		if(listener != null && locationManager != null) {
			locationManager.removeUpdates(listener);
			listener = null;
			mLocationPaused = true;
		}
	}
	/**
	 * 获取数据
	 */
	private void getCityData(){
		showLoadingView(true);
		String url = ApiEndpoints.BARGAIN_CITYLIST_URL;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model_id", models_id);
		
		GsonRequest<SelectInquiryCityBaseBean> gsonRequest = new GsonRequest<SelectInquiryCityBaseBean>(this,
				Request.Method.POST, url,
				SelectInquiryCityBaseBean.class,
				new Response.Listener<SelectInquiryCityBaseBean>() {
					@Override
					public void onResponse(
							SelectInquiryCityBaseBean baseBean) {
						// The server's list replaces dataList, and INITVIEW rebinds the adapter to
						// it.
						dataList = baseBean.getData();
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// Logs the failure; HTTP_ERROR then just clears the loading view.
						FileUtil.saveLog(LOGTAG + "getCityData|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);//http错误提示
					}
			}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}
	
	
	/**
	 * 获取不同城市的状态值
	 */
	private void getAskPrices(final InquiryCityBean bean){
		// Posts model_id and the tapped city's id; a status of 0 copies the returned type and
		// counts onto the tapped bean and returns it, a null payload counts as an error, and any
		// other status goes to askPriceOtherCityFun.
		showLoadingView(false);
		String url = ApiEndpoints.ASK_PRICE_CHECKASK_URL;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model_id", models_id);
		params.put("city_id", bean.getId());
		
		GsonRequest<AskPriceCheckBaseBean> gsonRequest = new GsonRequest<AskPriceCheckBaseBean>(this,
				Request.Method.POST, url,
				AskPriceCheckBaseBean.class,
				new Response.Listener<AskPriceCheckBaseBean>() {
					@Override
					public void onResponse(
							AskPriceCheckBaseBean baseBean) {
						
						AskPriceCheckBean askPriceCheckBean = baseBean.getData();
						if (askPriceCheckBean == null) {
							handler.sendEmptyMessage(HTTP_ERROR);//http错误提示
						}else if (askPriceCheckBean.getStatus() != 0){
							askPriceOtherCityFun(askPriceCheckBean, bean);
						}else{
							bean.setType(askPriceCheckBean.getType());
							bean.setDealer_cnt(askPriceCheckBean.getDealer_cnt());
							bean.setSales_cnt(askPriceCheckBean.getSales_cnt());
							bean.setVerify_sales_cnt(askPriceCheckBean.getVerify_sales_cnt());
							Message msg = new Message();
							msg.what = HTTP_SUCCESS;
							msg.obj = bean;
							handler.sendMessage(msg);
						}
					}
				}, new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getAskPrices|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);//http错误提示
					}
			}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	/**
	 * 询报价－   城市是否有经销商值
	 */
	public class AskPriceCheckBaseBean extends BaseJsonBean{
		/**
		 * Payload of the dealer check; null when the response carried none, which getAskPrices
		 * treats as an error.
		 */
		private AskPriceCheckBean data;

		public AskPriceCheckBean getData(){
			return this.data;
		}
	}

	public class AskPriceCheckBean implements Serializable {
		private static final long serialVersionUID = -7165909325352315513L;
		/**
		 * Only 0 returns the tapped city directly; 1 and 2 open a dialog, and any other value
		 * opens nothing and posts no message.
		 */
		private int status = 0;
//		0： 当前城市有经销商
//		1： 周边城市有经销商；
//		2： 周边城市暂时无经销商；
		private String text_0 = null;
		/**
		 * These texts fill the dialogs; the nearby-city dialog receives text_3 before text_2.
		 */
		private String text_1 = null;
		private String text_2 = null;
		private String text_3 = null;
		private String city_name = null;//周边城市名称。
		private String city_id = null;//周边城市ID。
		private String type = null;//城市等级
		private int dealer_cnt = 0;//经销商个数
		private int sales_cnt = 0;//销售个数
		private int verify_sales_cnt = 0;//认证销售个数

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getDealer_cnt() {
			return this.dealer_cnt;
		}

		public void setDealer_cnt(int dealer_cnt) {
			this.dealer_cnt = dealer_cnt;
		}

		public int getSales_cnt() {
			return this.sales_cnt;
		}

		public void setSales_cnt(int sales_cnt) {
			this.sales_cnt = sales_cnt;
		}

		public int getVerify_sales_cnt() {
			return this.verify_sales_cnt;
		}

		public void setVerify_sales_cnt(int verify_sales_cnt) {
			this.verify_sales_cnt = verify_sales_cnt;
		}

		public int getStatus(){
			return this.status;
		}

		public String getText_0(){
			return this.text_0;
		}

		public String getText_1(){
			return this.text_1;
		}

		public String getText_2(){
			return this.text_2;
		}

		public String getText_3(){
			return this.text_3;
		}

		public String getCity_name(){
			return this.city_name;
		}

		public String getCity_id(){
			return this.city_id;
		}
	}

	/**
	 * 当前页面退出时，取消请求
	 */
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first so no response reaches the handler after the screen
		// is gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if(listener != null && locationManager != null) {
			locationManager.removeUpdates(listener);
			listener = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from request 9000 re-runs checkNeedPermission, which asks for the next
		// permission not yet granted.
		if(9000 == requestCode){//权限返回
			checkNeedPermission();
		}
	}
	/**
	 * Linear search through every province for the first exact name match; returns null when no
	 * city matches or dataList is still empty.
	 */
	private InquiryCityBean getCityBean(String cityName){
		for(InquiryProvinceBean province : dataList){
			for(InquiryCityBean bean : province.getCities()){
				if(bean.getName().equals(cityName)){
					return bean;
				}
			}
		}
		return null;
	}


	private void askPriceOtherCityFun(AskPriceCheckBean data, InquiryCityBean oldbean) {
		if (null != data) {
			if (1 == data.getStatus()) {
				//1： 周边城市有经销商；
				mSendAskPriceForCityNoDealer1Dialog = null;
				if (null == mSendAskPriceForCityNoDealer1Dialog) {
					// The dialog is built for each status-1 response, with that response's texts
					// and nearby city.
					mSendAskPriceForCityNoDealer1Dialog = new SendAskPriceForCityNoDealer1Dialog(SelectInquiryCityActivity.this, data.getText_0(), data.getText_1(), data.getCity_name(), data.getCity_id(), data.getText_3(), data.getText_2(),
							new SendAskPriceForCityNoDealer1Dialog.OnConfirm2ClickListener() {
								@Override
								public void onConfirmClickListener(String cityId) {
									// The result is built from the response's nearby city_name and
									// city_id, not from the tapped city, with the counts copied
									// from the same response.
									InquiryCityBean bean = new InquiryCityBean();
									bean.setType(data.getType());
									bean.setDealer_cnt(data.getDealer_cnt());
									bean.setSales_cnt(data.getSales_cnt());
									bean.setVerify_sales_cnt(data.getVerify_sales_cnt());

									bean.setName(data.getCity_name());
									bean.setId(data.getCity_id());

									Message msg = new Message();
									msg.what = HTTP_SUCCESS;
									msg.obj = bean;
									handler.sendMessage(msg);
								}
							},
							new SendAskPriceForCityNoDealer1Dialog.OnCancel2ClickListener() {
								@Override
								public void onCancelClickListener() {

								}
							},
							new SendAskPriceForCityNoDealer1Dialog.OnDismiss2StateListener() {
								@Override
								public void onDismissStateListener(boolean isConfirm) {
									// Every dismissal posts HTTP_ERROR to hide the loading view; a
									// confirm additionally posts HTTP_SUCCESS, which returns the
									// nearby city.
									handler.sendEmptyMessage(HTTP_ERROR);
								}
					});
				}
				mSendAskPriceForCityNoDealer1Dialog.show();
			}else if (2 == data.getStatus()) {
				//2： 周边城市暂时无经销商；
				mSendAskPriceForCityNoDealer2Dialog = null;
				if(null == mSendAskPriceForCityNoDealer2Dialog){
					// Status 2 offers no other city: confirm and cancel do nothing, dismissal only
					// clears the loading view, and the user stays on the list.
					mSendAskPriceForCityNoDealer2Dialog = new SendAskPriceForCityNoDealer2Dialog(SelectInquiryCityActivity.this, data.getText_0(), data.getText_1(),
							new SendAskPriceForCityNoDealer2Dialog.OnConfirm2ClickListener() {
								@Override
								public void onConfirmClickListener() {
								}
							},
							new SendAskPriceForCityNoDealer2Dialog.OnCancel2ClickListener() {
								@Override
								public void onCancelClickListener() {

								}
							},
							new SendAskPriceForCityNoDealer2Dialog.OnDismiss2StateListener() {
								@Override
								public void onDismissStateListener(boolean isConfirm) {
									handler.sendEmptyMessage(HTTP_ERROR);
								}
							});
				}
				mSendAskPriceForCityNoDealer2Dialog.show();
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PermissionUtils reports grants back through mPermissionGrant.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	/** 定位权限申请回调（6：粗略定位 5：精确定位）
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
			// A grant for either code starts location, so a coarse grant alone is enough to begin
			// the lookup.
			if (6 == requestCode) {
				//申请权限成功
				mPermissionCoarseLocation = true;
			}

			if (5 == requestCode) {
				//申请权限成功
				mPermissionFineLocation = true;
			}

			if (mPermissionCoarseLocation || mPermissionFineLocation) {
				//初始化定位模块
				initLocation();
			}
		}

		@Override
		public void onUserRefUsed() {
			//do nothing
		}
	};
	/**
	 * Set only by grant callbacks and kept for the life of the activity; they are read only inside
	 * callbacks, so being declared after mPermissionGrant causes no problem.
	 */
	private boolean mPermissionCoarseLocation = false;
	private boolean mPermissionFineLocation = false;

	/**
	 * Asks for one permission per call, code 6 first; code 5 is requested only on a later call
	 * after 6 was granted, and once both are granted it does nothing.
	 */
	private void checkNeedPermission() {
		//判断权限
		if (!mPermissionCoarseLocation) {
			PermissionUtils.requestPermission(this, 6, mPermissionGrant);
		}else if (!mPermissionFineLocation) {
			PermissionUtils.requestPermission(this, 5, mPermissionGrant);
		}
	}
}
