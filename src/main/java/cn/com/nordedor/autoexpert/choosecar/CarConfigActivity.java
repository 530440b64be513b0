/*
 * Shows a configuration table comparing car models. getData posts the series or model id, the city
 * and the emission value to the properties endpoint. The returned CarParametersBean yields the
 * full column set (data), a second set that the bean builds from it (hiddenRowData) and the model
 * id list. initView hands one of these sets to a CarConfigTableAdapter inside the fixed-header
 * table, or shows the empty view instead. The edit menu item opens a model picker whose chosen ids
 * become screeningData and screeningHiddenData, and the table's corner cell calls onClick to
 * switch between the plain and hidden form of whichever set is active. The bean, the screening
 * sets, isHidden and resultIds are saved across recreation, so the table can be rebuilt without a
 * new request.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarConfigActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Built in onCreate from the class name and a time value; every request this screen queues
	 * carries it, so onDestroy can cancel them as a group.
	 */
	private String sVolleyTag = "";
	
	private TableFixHeaders tableFixHeaders = null;
	private CarConfigTableAdapter mAdapter = null;
	/**
	 * Ids of the models picked in the edit screen, sent back to that screen as models_list; empty
	 * when no subset is active.
	 */
	private List<String> resultIds = new ArrayList<String>();
	private List<String> allIds = null;
	
	/**
	 * Columns keyed by SparseArray key: key -1 holds the label column, and the entries after it
	 * are model columns in the order of allIds.
	 */
	private SparseArray<Object> data = null;
	/**
	 * Subset of data built in onActivityResult from the picked models; null means no subset, which
	 * initView and onClick test to choose between subset and full set.
	 */
	private SparseArray<Object> screeningData = null;
	/**
	 * Built by the bean from data for the hidden mode that the corner cell toggles.
	 */
	private SparseArray<Object> hiddenRowData = null;
	private SparseArray<Object> screeningHiddenData = null;
	
	private CarParametersBean parametersBean = null;
	private View mNoDataView;
	/**
	 * True while the table shows the hidden form (hiddenRowData or screeningHiddenData) instead of
	 * the plain one.
	 */
	private boolean isHidden = false;
	
	private CustomProgressDialog progressDialog = null;
	private MenuItem mMenuItem = null;
	private int mEmission = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.car_config_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setSlidingMenu(0);
		setTitle("配置");
		progressDialog = new CustomProgressDialog(this);
		tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
		tableFixHeaders.setVisibility(View.GONE);
		mNoDataView = findViewById(R.id.noDataView);
		mNoDataView.setVisibility(View.GONE);
		mEmission = getIntent().getIntExtra("emission", 0);
		// A fresh start fetches from the server; after recreation the saved bean is reused,
		// including the screening sets stored into it by onSaveInstanceState, and only a missing
		// bean forces a new request.
		if (savedInstanceState == null) {
			getData();
		} else {
			parametersBean = savedInstanceState.getParcelable("bean");
			if (parametersBean != null) {
				data = parametersBean.getParameterData(false);
				hiddenRowData = parametersBean.getHiddenSameRowData(data);
				allIds = parametersBean.getModelIds();
				screeningData = parametersBean.getScreeningData();
				screeningHiddenData = parametersBean.getScreeningHidenData();
				isHidden = savedInstanceState.getBoolean("isHiden");
				resultIds = savedInstanceState.getStringArrayList("resultIds");
				initView();
			} else {
				getData();
			}
		}
	}
	
	private void initView() {
		mAdapter = new CarConfigTableAdapter(CarConfigActivity.this, parametersBean);
		// The adapter starts on the bean's full parameter data, so plain mode without a subset
		// needs no setData call; when a subset exists it takes precedence and isHidden picks its
		// plain or hidden form.
		if (isHidden && screeningData != null) {
			mAdapter.setData(screeningHiddenData);
		} else if(!isHidden && screeningData != null){
			mAdapter.setData(screeningData);
		} else if(isHidden){
			mAdapter.setData(hiddenRowData);
		}
		tableFixHeaders.setAdapter(mAdapter);
		// Position 0 is the label column, so more than one entry means at least one model column;
		// mMenuItem may still be null before the menu exists, and onCreateOptionsMenu then sets
		// the visibility itself.
		if (data != null && data.size() > 1) {
			tableFixHeaders.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
			if (mMenuItem!=null) {
				mMenuItem.setVisible(true);
			}
		} else {
			tableFixHeaders.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
			if (mMenuItem!=null) {
				mMenuItem.setVisible(false);
			}
		}
	}
	
	private void getData() {
		// The dialog is closed in both callbacks. A series request sends the series id as car_id
		// with type series, model_id when present and the emission value; otherwise the model id
		// itself is car_id with type model.
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		if (getIntent().hasExtra("series_id")) {
			map.put("car_id", getIntent().getStringExtra("series_id"));
			map.put("type", "series");
			if (getIntent().hasExtra("model_id")) {
				map.put("model_id", getIntent().getStringExtra("model_id"));
			}
			map.put("emission", mEmission+"");
		} else {
			map.put("car_id", getIntent().getStringExtra("model_id"));
			map.put("type", "model");
		}
		
		map.put("city_id", ((SosocarApplication)getApplication()).getCity_id());
		GsonRequest<CarParametersBean> gsonRequest = new GsonRequest<CarParametersBean>(CarConfigActivity.this, 
				Request.Method.POST, ApiEndpoints.PROPERTIES_URL, CarParametersBean.class, 
				new Response.Listener<CarParametersBean>() {
					@Override
					public void onResponse(CarParametersBean bean) {
						// Only the full set and its hidden form are rebuilt; any existing
						// screeningData is kept, so initView still prefers it.
						parametersBean = bean;
						data = parametersBean.getParameterData(false);
						hiddenRowData = parametersBean.getHiddenSameRowData(data);
						allIds = parametersBean.getModelIds();
						
						initView();
						
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
		}, new GsonErrorListener(CarConfigActivity.this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showNetWorkFailedView();
			}
		}, map);
		
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	/**
	 * Runs the base retry handling, then sends the same request again.
	 */
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getData();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling by tag before teardown keeps Volley from delivering a response to this
		// destroyed activity, whose callbacks touch its views and dialog.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		progressDialog = null;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The screening sets travel inside the bean's parcel and are read back in onCreate with
		// getScreeningData and getScreeningHidenData; before the first response nothing is saved,
		// so a recreated screen requests again.
		if (parametersBean != null) {
			parametersBean.setScreeningData(screeningData);
			parametersBean.setScreeningHidenData(screeningHiddenData);
			outState.putParcelable("bean", parametersBean);
			outState.putBoolean("isHiden", isHidden);
			outState.putStringArrayList("resultIds", (ArrayList<String>)resultIds);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().hasExtra("series_id")) {
			// Id 0 is matched by case 0 in onOptionsItemSelected. The item is shown only if data
			// is already loaded; otherwise initView shows it once data arrives.
			mMenuItem = menu.add(Menu.NONE, 0, 0, "编辑");
			mMenuItem.setIcon(getResources().getDrawable(
					R.drawable.ic_menu_edit));
			mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenuItem.setVisible(data != null && data.size() > 1);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case 0:
			// Ignored until the bean has loaded; request code 0 is the one onActivityResult
			// checks.
			if (parametersBean != null) {
				Intent intent = new Intent(CarConfigActivity.this, EditCarModelsForParamsActivity.class);
				intent.putExtra("series_id", getIntent().getStringExtra("series_id"));
				intent.putStringArrayListExtra("models_list", (ArrayList<String>)resultIds);
				if (getIntent().hasExtra("series_id")) {//如果是车系要加排放标准
					intent.putExtra("emission", mEmission);
				}
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// RESULT_OK with an intent applies the picked models, and RESULT_OK without one clears the
		// subset and returns to the full data; either way the hidden mode is switched off.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			isHidden = false;
			if (intent != null) {
				resultIds = intent.getStringArrayListExtra("result");
				if (screeningData == null) {
					screeningData = new SparseArray<Object>();
				} else {
					screeningData.clear();
				}
				screeningData.put(-1, data.get(-1));//添加配置项这一列
				// Positions in data are one ahead of allIds because position 0 is the label
				// column: with allIds = [a, b, c] and result [c], indexOf gives 2 and the column
				// at position 3 is copied under its own key.
				for(String id : resultIds){
					int index = allIds.indexOf(id);
					screeningData.put(data.keyAt(index + 1), data.valueAt(index + 1));
				}
				
				// The hidden form of the subset is computed now, so onClick can switch to it
				// without recomputing.
				screeningHiddenData = parametersBean.getHiddenSameRowData(screeningData);
				mAdapter.setData(screeningData);
			} else {
				resultIds.clear();
				if (screeningData != null) {
					screeningData.clear();
					screeningData = null;
				}
				if (screeningHiddenData != null) {
					screeningHiddenData.clear();
					screeningHiddenData = null;
				}
				mAdapter.setData(data);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The adapter routes corner-cell clicks here; each click flips between plain and hidden
		// forms, preferring the picked subset over the full set whenever one exists.
		if (isHidden) {
			if (screeningData != null)
				mAdapter.setData(screeningData);
			else 
				mAdapter.setData(data);
			isHidden = false;
		} else {
			if (screeningHiddenData != null)
				mAdapter.setData(screeningHiddenData);
			else 
				mAdapter.setData(hiddenRowData);
			isHidden = true;
		}
		mAdapter.notifyDataSetChanged();
	}
}
