/*
 * Shows the car series of one brand as a single list that mixes brand header rows with series rows
 * fetched from the server by brand id. onCreate builds a request tag, then init reads the intent
 * extras, binds ChooseCarSeriesListOnLineAdapter to the shared dataList and calls
 * getDataFromServer. The response callback flattens each sub-brand into a view_type 0 header
 * followed by view_type 1 series rows, then notifies the adapter. Only type 1 rows respond to
 * taps. The tag lets onDestroy cancel this screen's requests, and netWorkFailedRetry fetches
 * again.
 */
package cn.com.nordedor.autoexpert.choosecar;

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
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName:ChooseCarSeriesListOnLineActivity
 * @Description: 车系选择
 * 
 */
public class ChooseCarSeriesListOnLineActivity extends BaseFragmentActivity {
	private final static String LOGTAG = "ChooseCarSeriesListOnLineActivity:";
	private String sVolleyTag = ""; // 访问网络的唯一标示
	private ListView listView = null;
	private ChooseCarSeriesListOnLineAdapter adapter = null;
	private String brand_id = null;
	private String brand_name = null;
	private List<OpenedSeriesTypeBean> dataList = null;
	private boolean fromHomeFLg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Class name plus current time gives this instance its own tag, which onDestroy passes to
		// cancelAllRequest.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.choose_car_series_list);
		init();
	}

	private void init() {
		// fromHomeFLg chooses the endpoint, the screen opened on tap and the extra markers the
		// adapter draws.
		fromHomeFLg = getIntent().getBooleanExtra("fromHomeFLg", false);
		brand_id = getIntent().getStringExtra("brand_id");
		brand_name = getIntent().getStringExtra("brand_name");
		getActionBar().setTitle(brand_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		listView = (ListView) findViewById(R.id.carSeriesListView);

		// The adapter holds this same list object, and the response callback appends to it and
		// calls notifyDataSetChanged. Replacing dataList without calling setData again would leave
		// the adapter showing the old list.
		dataList = new ArrayList<OpenedSeriesTypeBean>();
		adapter = new ChooseCarSeriesListOnLineAdapter(this, fromHomeFLg);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes dataList directly because the adapter renders that same list.
				// Header rows (view_type 0) do nothing when tapped.
				OpenedSeriesTypeBean bean = dataList.get(position);
				if (bean.getView_type() == 1) {
					Intent intent = new Intent();
					if (fromHomeFLg) {
						// From home, ABUtil.isSeriesFlow picks between the two series screens.
						// Otherwise the tap goes on to the models list.
						if (ABUtil.isSeriesFlow(ChooseCarSeriesListOnLineActivity.this)) {
							intent.setClass(ChooseCarSeriesListOnLineActivity.this, SeriesMainActivity.class);
						} else {
							intent.setClass(ChooseCarSeriesListOnLineActivity.this, SeriesActivity.class);
						}
					} else {
						intent.setClass(ChooseCarSeriesListOnLineActivity.this, ChooseCarModelsListOnLineActivity.class);
					}
					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					intent.putExtra("logo", bean.getPic());
					startActivity(intent);
					PartnerManager.getInstance().umengEvent(ChooseCarSeriesListOnLineActivity.this, "BRAND_SERIES");
				}
			}
		});

		getDataFromServer();
	}

	private void getDataFromServer() {
		showLoadingView(true);
		String url;
		// The home entry asks SERIES_URL and other entries ask OPENED_SERIES_URL. Both are sent
		// the parent_brand_id.
		if (fromHomeFLg) {
			url = ApiEndpoints.SERIES_URL;
		} else {
			url = ApiEndpoints.OPENED_SERIES_URL;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parent_brand_id", brand_id);

		GsonRequest<OpenedSeriesBaseBean> gsonRequest = new GsonRequest<OpenedSeriesBaseBean>(this,
				Request.Method.POST, url, OpenedSeriesBaseBean.class, new Response.Listener<OpenedSeriesBaseBean>() {
					@Override
					public void onResponse(OpenedSeriesBaseBean baseBean) {
						// Flattening example: sub-brand A with two series and sub-brand B with one
						// give five rows: header A, A1, A2, header B, B1.
						ArrayList<OpenedSeriesBaseBean.OpenedCarSeriesBean> list = baseBean.getData();
						for (OpenedSeriesBaseBean.OpenedCarSeriesBean bean : list) {
							OpenedSeriesTypeBean item = new OpenedSeriesTypeBean();
							item.setView_type(0);
							item.setBrandName(bean.getBrand_name());
							// Rows are appended and never cleared, so each successful response
							// adds to what dataList already holds.
							dataList.add(item);
							for (OpenedSeriesBean subBean : bean.getSeries()) {
								OpenedSeriesTypeBean item1 = new OpenedSeriesTypeBean();
								item1.setId(subBean.getId());
								item1.setName(subBean.getName());
								item1.setPic(subBean.getPic());
								item1.setPrice(subBean.getPrice());
								item1.setIs_hot(subBean.isIs_hot());
								item1.setIs_promotion(subBean.isIs_promotion());
								// 判断是否是新能源
								item1.setIs_ecar(subBean.is_ecar());
								item1.setBtn_list(subBean.getBtn_list());
								dataList.add(item1);
							}
						}
						adapter.notifyDataSetChanged();
						dismissLoadingView();
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						// On failure the error is logged, the spinner is hidden and the failed
						// view is shown. Its retry comes back through netWorkFailedRetry.
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
						dismissLoadingView();
						showNetWorkFailedView();
					}
				},
				params);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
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
		// Pending requests with this instance's tag are cancelled before the activity is torn
		// down.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getDataFromServer();
	}

}
