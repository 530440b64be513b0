/*
 * Shows the car series of one brand, fetched from the server, as a flat list in which each
 * sub-brand header row is followed by its series rows, and passes the user's final pick back to
 * the caller. init builds the list and adapter around the shared dataList and then calls
 * getDataFromServer, which posts the brand id; the response appends rows to dataList in order and
 * notifies the adapter. Tapping a series row opens the model screen for a result, and an OK result
 * from it is forwarded before this screen finishes. Every request carries a per-instance tag so
 * that onDestroy can cancel it.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBaseBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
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

/**
 * 与服务器同步的车系界面
 */
public class BargainChooseCarSeriesOnLineActivity extends BaseFragmentActivity {

	/**
	 * Prefix for the line that FileUtil.saveLog writes when the request fails.
	 */
	private static final String LOGTAG = "ChooseCarSeriesListOnLineActivity:";
	/**
	 * Built in onCreate from the class name plus the current time, so that onDestroy cancels only
	 * this instance's requests.
	 */
	private String sVolleyTag = "";
	
	private ListView listView = null;
	private BargainChooseCarSeriesOnLineAdapter adapter = null;
	
	private String brand_id = null; // 品牌Id
	private String brand_name = null; // 品牌Name
	/**
	 * The same list object is handed to the adapter through setData, so rows appended by the
	 * response appear once notifyDataSetChanged runs.
	 */
	private List<OpenedSeriesTypeBean> dataList = null;
	
	/**
	 * Read from the launching intent and forwarded unchanged to the model screen.
	 */
	private boolean bAskPriceAFlow = false; //询底价的流程

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.choose_car_series_list);
		init();
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// Issues the same request again when the user retries from the network-failed view.
		getDataFromServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps the response listeners from running for this
		// destroyed screen.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// brand_id becomes the parent_brand_id request parameter, and brand_name becomes the
		// action bar title.
		brand_id = getIntent().getStringExtra("brand_id");
		brand_name = getIntent().getStringExtra("brand_name");
		bAskPriceAFlow = getIntent().getBooleanExtra("KEY_ASK_PRICE_A_FLOW", false);
		
		getActionBar().setTitle(brand_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		listView = (ListView) findViewById(R.id.carSeriesListView);
		dataList = new ArrayList<OpenedSeriesTypeBean>();
		adapter = new BargainChooseCarSeriesOnLineAdapter(this);
		adapter.setData(dataList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dataList directly, which matches the adapter because both use
				// the same list.
				OpenedSeriesTypeBean bean = dataList.get(position);
				// 如果是点击的车系，才响应进入下一层
				if (bean.getView_type() == 1) {

					// Only rows whose view_type is 1 (series) open the next screen; header rows
					// with view_type 0 ignore taps.
					Intent intent = new Intent(BargainChooseCarSeriesOnLineActivity.this,
							BargainChooseCarModelsOnLineActivity.class);

					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					intent.putExtra("logo", bean.getPic());
					intent.putExtra("KEY_ASK_PRICE_A_FLOW", bAskPriceAFlow);
					// trail_page is passed through from this screen's own intent and defaults to 0
					// when absent.
					intent.putExtra("trail_page", getIntent().getIntExtra("trail_page", 0));
					// Request code 0 is the one onActivityResult checks for.
					startActivityForResult(intent, 0);

					PartnerManager.getInstance().umengEvent(BargainChooseCarSeriesOnLineActivity.this,
							"QUERY_SELECT_SERIES");
				}
			}
		});

		// 从服务器获取数据
		getDataFromServer();
	}

	// 类似startActivityForResult()+finish();
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent intent) {
		// Only an OK result for request code 0 is forwarded; any other result leaves the user here
		// to pick another series.
		if (requestCode == 0 && RESULT_OK == resultCode) {
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromServer() {
		// The loading view stays up until one of the two listeners dismisses it.
		showLoadingView(true);
		String url = ApiEndpoints.OPENED_SERIES_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parent_brand_id", brand_id);

		GsonRequest<OpenedSeriesBaseBean> gsonRequest = new GsonRequest<OpenedSeriesBaseBean>(
				BargainChooseCarSeriesOnLineActivity.this,
				Request.Method.POST, // POST
				url,
				OpenedSeriesBaseBean.class,
				new Response.Listener<OpenedSeriesBaseBean>() {
					@Override
					public void onResponse(OpenedSeriesBaseBean baseBean) {
						// Each brand group becomes one header row (view_type 0, brand name only),
						// followed by one row per series with id, name, pic and price; series rows
						// keep the bean's default view_type. For example, groups with 3 and 2
						// series give 7 rows: H S S S H S S.
						ArrayList<OpenedSeriesBaseBean.OpenedCarSeriesBean> list = baseBean.getData();
						for (OpenedSeriesBaseBean.OpenedCarSeriesBean bean : list) {
							// Header
							OpenedSeriesTypeBean item = new OpenedSeriesTypeBean();
							item.setView_type(0);
							item.setBrandName(bean.getBrand_name());
							dataList.add(item);

							// ListViewItem
							for (OpenedSeriesBean subBean : bean.getSeries()) {
								OpenedSeriesTypeBean item1 = new OpenedSeriesTypeBean();
								item1.setId(subBean.getId());
								item1.setName(subBean.getName());
								item1.setPic(subBean.getPic());
								item1.setPrice(subBean.getPrice());
								dataList.add(item1);
							}
						}
						// A single notify after all rows are appended refreshes the list once.
						adapter.notifyDataSetChanged();
						dismissLoadingView();
					}
				}, new GsonErrorListener(BargainChooseCarSeriesOnLineActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
						dismissLoadingView();
						// The failed-network view replaces only an empty list, so rows already
						// shown stay visible after a failed request.
						if (dataList == null || dataList.isEmpty()) {
							showNetWorkFailedView();
						}
					}
				}, params);
		
		// Queued under sVolleyTag so that onDestroy can cancel it.
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}
}
