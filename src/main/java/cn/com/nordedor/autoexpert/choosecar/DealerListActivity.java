/*
 * Fetches and lists either dealers with their sales advisers or a flat list of sales advisers for
 * one city, chosen by the is_sales_flag intent extra. init reads the extras and the city, then
 * getDataFromServer posts a request whose response makeDataList flattens into adapterData, a list
 * of maps that DealerListAdapter renders by each map's view_type. The city comes from the intent
 * when is_hidden_city is set; otherwise it comes from the application's remembered dealer or sales
 * city. The options menu lets the user pick another city, which is saved back and triggers a
 * refetch. Every request carries sVolleyTag so onDestroy can cancel them together.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.DealerListBaseBean;
import cn.com.nordedor.autoexpert.beans.DealerListBean;
import cn.com.nordedor.autoexpert.beans.DealerListSalesBaseBean;
import cn.com.nordedor.autoexpert.beans.DealerSalerInfoBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerListActivity extends BaseFragmentActivity {

	/**
	 * Built in onCreate from the class name and a current-time value, so onDestroy cancels exactly
	 * the requests this instance queued.
	 */
	private String sVolleyTag = "";
	private PinnedSectionListView listView = null;
	private DealerListAdapter adapter = null;
	private String city_id = "";
	private String city_name = "";
	private String model_id = "";
	private String series_id = "";
	/**
	 * Handed to the adapter by reference in setData, so each response clears and refills the very
	 * list the adapter reads before setting it on the list view again.
	 */
	private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
	private MenuItem city;
	/**
	 * True gives a flat adviser list from DEALER_SALES_LIST_URL; false gives dealers from
	 * DEALERS_LIST_URL, each followed by its advisers.
	 */
	private boolean is_sales_flag = false;
	private TextView nodataview;
	/**
	 * Latest response payloads; makeDataList reads only the one matching is_sales_flag.
	 */
	private List<DealerListBean> dealers;
	private List<DealerSalerInfoBean> sales;
	/**
	 * When true the caller fixes the city: it is read from the intent, the city menu item is
	 * hidden, row clicks are not wired and sales requests add type "all".
	 */
	private boolean is_hidden_city = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.dealer_list_view);
		init();
	}

	private void init() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		is_sales_flag = getIntent().getBooleanExtra("is_sales_flag", false);
		is_hidden_city = getIntent().getBooleanExtra("is_hidden_city", false);
		// A fixed city comes straight from the intent extras. Otherwise the application keeps a
		// separate remembered city name for the sales and dealer modes, and the id is looked up
		// from that name.
		if (is_hidden_city) {
			city_id = getIntent().getStringExtra("city_id");
			city_name = getIntent().getStringExtra("city_name");
		} else {
			if (is_sales_flag) {
				city_name = ((SosocarApplication) getApplication()).getSalesCity();
			} else {
				city_name = ((SosocarApplication) getApplication()).getDealerCity();
			}
			city_id = ((SosocarApplication) getApplication()).getCity_id(city_name);
		}
		// The mode picks the intent key for the filter id (model_id for sales, series_id for
		// dealers), the title and the no-data text, which stays hidden until a response comes back
		// empty.
		if (is_sales_flag) {
			model_id = getIntent().getStringExtra("model_id");
			getActionBar().setTitle("销售顾问");
			nodataview = (TextView) findViewById(R.id.dealers_nodata);
			nodataview.setText("没有销售顾问");
			nodataview.setVisibility(View.GONE);
		} else {
			series_id = getIntent().getStringExtra("series_id");
			getActionBar().setTitle("经销商");
			nodataview = (TextView) findViewById(R.id.dealers_nodata);
			nodataview.setText("没有经销商");
			nodataview.setVisibility(View.GONE);
		}
		listView = (PinnedSectionListView) findViewById(R.id.dealerInfoList);
		// The adapter gets its rows only when a response arrives, so the list stays empty until
		// then.
		adapter = new DealerListAdapter(this, is_hidden_city);
		getDataFromServer();
		// Clicks are wired only when the city is not fixed by the caller.
		if (!is_hidden_city) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final HashMap<String, Object> item = adapterData.get(position);
					// Type 0 is a dealer header and opens the map screen for its id. Type 1 is an
					// adviser under a dealer, keyed by its String "user_id". Type 2 is a row of
					// the flat sales list, whose "id" must be an Integer for the cast below.
					if (adapter.getItemViewType(position) == 0) {
						Intent it = new Intent(DealerListActivity.this, MapViewActivity.class);
						it.putExtra("dealer_id", String.valueOf(item.get("id")));
						startActivity(it);
					} else if (adapter.getItemViewType(position) == 1) {
						Intent it = new Intent(DealerListActivity.this, SalerHomeActivity.class);
						it.putExtra("sales_id", (String) item.get("user_id"));
						startActivity(it);
					} else if (adapter.getItemViewType(position) == 2) {
						if (!is_hidden_city) {
							Intent it = new Intent(DealerListActivity.this, SalerHomeActivity.class);
							it.putExtra("sales_id", "" + (Integer) item.get("id"));
							startActivity(it);
						}
					}
				}
			});
		}
	}

	private void getDataFromServer() {
		showLoadingView(true);
		String url = "";
		if (is_sales_flag) {
			url = ApiEndpoints.DEALER_SALES_LIST_URL;
		} else {
			url = ApiEndpoints.DEALERS_LIST_URL;
		}
		// Form parameters: city_id always, then model_id for sales (plus type=all when the city is
		// fixed) or series_id for dealers.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", city_id);
		if (is_sales_flag) {
			params.put("model_id", model_id);
			if (is_hidden_city) {
				params.put("type", "all");
			}
		} else {
			params.put("series_id", series_id);
		}
		// The two branches differ only in the response bean type and the field the payload lands
		// in. On error both dismiss the loading view and show the network-failure view.
		if (is_sales_flag) {
			// method 1 = POST
			final GsonRequest<DealerListSalesBaseBean> gsonRequest = new GsonRequest<DealerListSalesBaseBean>(this,
					Request.Method.POST, url, DealerListSalesBaseBean.class, new Response.Listener<DealerListSalesBaseBean>() {
						@Override
						public void onResponse(DealerListSalesBaseBean baseBean) {
							// The list is rebuilt before the loading view is dismissed. An empty
							// result shows the no-data text over an emptied list.
							sales = baseBean.getData();
							makeDataList();
							dismissLoadingView();
							if (adapterData.size() != 0) {
								nodataview.setVisibility(View.GONE);
								adapter.setData(adapterData);
								listView.setAdapter(adapter);
							} else {
								nodataview.setVisibility(View.VISIBLE);
								adapter.setData(adapterData);
								listView.setAdapter(adapter);
							}
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							dismissLoadingView();
							showNetWorkFailedView();
						}
					}, params);
			// Queued under sVolleyTag so onDestroy can cancel it if the screen closes before the
			// response.
			VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
		} else {
			// method 1 = POST
			final GsonRequest<DealerListBaseBean> gsonRequest = new GsonRequest<DealerListBaseBean>(this, Request.Method.POST,
					url, DealerListBaseBean.class, new Response.Listener<DealerListBaseBean>() {
						@Override
						public void onResponse(DealerListBaseBean baseBean) {
							dealers = baseBean.getData();
							makeDataList();
							dismissLoadingView();
							if (adapterData.size() != 0) {
								nodataview.setVisibility(View.GONE);
								adapter.setData(adapterData);
								listView.setAdapter(adapter);
							} else {
								nodataview.setVisibility(View.VISIBLE);
								adapter.setData(adapterData);
								listView.setAdapter(adapter);
							}
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							dismissLoadingView();
							showNetWorkFailedView();
						}
					}, params);
			VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
		}
	}

	/**
	 * After the base handling, repeats the same request with the current city and filter.
	 */
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getDataFromServer();
	}

	/**
	 * Rebuilds adapterData from the payload that matches the mode. Clearing first keeps rows from
	 * a previous city or request from staying behind.
	 */
	private void makeDataList() {
		adapterData.clear();
		if (is_sales_flag) {
			// Sales rows keep the view_type sent by the server and flatten the nested dealer into
			// dealer_id, dealer_name and dealer_category, so getDealer() must not return null
			// here.
			for (DealerSalerInfoBean salerBean : sales) {
				final HashMap<String, Object> tempMap = new HashMap<String, Object>();
				tempMap.put("view_type", salerBean.getView_type());
				tempMap.put("id", salerBean.getId());
				tempMap.put("name", salerBean.getName());
				tempMap.put("avatar", salerBean.getAvatar());
				tempMap.put("phone", salerBean.getPhone());
				tempMap.put("is_star", salerBean.isIs_star());
				tempMap.put("is_service", salerBean.isIs_service());
				tempMap.put("satisfaction", salerBean.getSatisfaction());
				tempMap.put("distance", salerBean.getDistance());
				tempMap.put("dealer_id", salerBean.getDealer().getId());
				tempMap.put("dealer_name", salerBean.getDealer().getName());
				tempMap.put("dealer_category", salerBean.getDealer().getCategory());
				adapterData.add(tempMap);
			}
		} else {
			// Each dealer becomes a type-0 header followed by its advisers as type-1 rows. For
			// example, dealer A with two advisers and dealer B with none give [A, a1, a2, B].
			// getSales() must return a list, not null.
			for (DealerListBean dealerBean : dealers) {
				final HashMap<String, Object> headerMap = new HashMap<String, Object>();
				headerMap.put("view_type", 0);
				headerMap.put("id", dealerBean.getId());
				headerMap.put("name", dealerBean.getName());
				headerMap.put("address", dealerBean.getAddress());
				headerMap.put("tel", dealerBean.getTel());
				headerMap.put("category", dealerBean.getCategory());
				headerMap.put("brand_name", dealerBean.getBrand_name());
				headerMap.put("distance", dealerBean.getDistance());
				headerMap.put("lon", dealerBean.getLon());
				headerMap.put("lat", dealerBean.getLat());
				headerMap.put("is_star", dealerBean.isIs_star());
				headerMap.put("trust", dealerBean.isTrust());
				adapterData.add(headerMap);
				for (DealerListBean.SalesInfoBean infoBean : dealerBean.getSales()) {
					final HashMap<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("view_type", 1);
					tempMap.put("user_id", infoBean.getUser_id());
					tempMap.put("name", infoBean.getName());
					tempMap.put("phone", infoBean.getPhone());
					tempMap.put("satisfaction", infoBean.getSatisfaction());
					tempMap.put("avatar", infoBean.getAvatar());
					tempMap.put("is_star", infoBean.isIs_star());
					headerMap.put("id", dealerBean.getId());
					adapterData.add(tempMap);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the city picker. Its title shows the current city name and is updated in
		// onActivityResult.
		city = menu.add(0, 100, 0, city_name);
		city.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (is_hidden_city) {
			city.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// onActivityResult does not check the request code; any RESULT_OK result is read as a city
		// choice.
		if (100 == item.getItemId()) {
			Intent it = new Intent(DealerListActivity.this, SelectCityActivity.class);
			it.putExtra("title_key", 1);
			startActivityForResult(it, 0);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The picker returns a CityBean under "result". Its id becomes the request city_id, and
		// its name is saved as the remembered city for the current mode, which init reads on the
		// next visit.
		if (RESULT_OK == resultCode) {
			CityBean bean = (CityBean) intent.getSerializableExtra("result");
			city_id = "" + bean.getId();
			city_name = bean.getName();
			city.setTitle(bean.getName());
			if (is_sales_flag) {
				((SosocarApplication) getApplication()).setSalesCity(city_name);
			} else {
				((SosocarApplication) getApplication()).setDealerCity(city_name);
			}
			showLoadingView(true);
			getDataFromServer();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels this instance's pending requests before teardown so no response callback touches
		// views of a destroyed activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

}
