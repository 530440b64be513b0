/*
 * Shows a city picker: a ListView of provinces loaded from the local DBHelper database, topped by
 * a header that holds the located current city, recently browsed cities and hot cities fetched
 * from the server. onCreate runs init, which builds the header, starts the
 * permission-then-location flow and fills dataList, and then getcityInfor, whose response fills
 * the two header grids. Every way of choosing a city ends in selectedFun, which posts the choice
 * to the server, returns the CityBean as the activity result under "result" and finishes. Tapping
 * a province that is not a capital first opens ChooseCityAty and picks up its answer in
 * onActivityResult. Location updates stop once a fix arrives, and again in onPause and onDestroy.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.adapter.CityBrowserAdapter;
import cn.com.nordedor.autoexpert.adapter.CityHotAdapter;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.CityInfoBeans;
import cn.com.nordedor.autoexpert.beans.HotBrowserCityBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.SideBar;
import cn.com.nordedor.autoexpert.widget.grideview.MyGridView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: SelectCityActivity
 * @Description: 选择城市
 * 
 */
public class SelectCityActivity extends SubPageFragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Tag for this page's Volley requests; onCreate appends the current time to the class name so
	 * that onDestroy cancels only this instance's requests.
	 */
	private String sVolleyTag = "";
	private static final String LOGTAG = "SelectCityActivity:";
	/**
	 * Intent extra read in init: 1, 2 and 3 pick specific action-bar titles, and anything else
	 * (including an absent extra, read as 0) gets the default title.
	 */
	public static final String INTENT_KEY_TITLE_TYPE_INT = "title_key";
	/**
	 * Intent extra; when true the page cannot be left with the back key or the home button, so a
	 * city must be chosen.
	 */
	public static final String INTENT_KEY_ACTION_NO_BACK_BOOLEAN = "action";

	private View cityHeadView;
	private TextView browserCityHint;
	private View browserCityView;
	private TextView hotCityHint;
	private View hotCityView;
	/**
	 * Index letters handed to the SideBar; '#' heads the top group, and I, O, U and V are left
	 * out.
	 */
	private final char[] sBar = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y',
			'Z' };

	private ListView listView = null;
	private CityAdapter adapter = null;

	private TextView mDialogText = null;
	private SideBar sideBar = null;
	private TextView currentCityTv = null;
	private RelativeLayout ll_location;
	private ProgressBar request_loc_progress = null;

	/**
	 * Rows shown by CityAdapter, copied from cityList; adapter positions and item ids index this
	 * list.
	 */
	private List<CityBean> dataList = null;
	private LocationManagerProxy locationManager = null;
	private AMapLocationListener listener = null;
	/**
	 * Provinces from the database; also the list that getHotCityList scans.
	 */
	private List<CityBean> cityList = null;
	/**
	 * Name of the located city after Util.resetCityName; while it is null or empty, taps on the
	 * located-city entry do nothing.
	 */
	private String currentCity = null;
	private CityHotAdapter hotCityAdapter;
	private CityBrowserAdapter browsweCityAdapter;
	/**
	 * Backing list for the hot grid; created in init and only appended to by getcityInfor.
	 */
	private List<HotBrowserCityBean> listHotCity;

	private List<HotBrowserCityBean> listBrowserCity;
	private MyGridView gridViewBrowswe;
	private MyGridView gridViewHot;
	private CityInfoBeans cityInfoBeans;
	/** 没有返回到home */
	private boolean action = false;

	/**
	 * Request code for ChooseCityAty; onActivityResult matches it to take the chosen city.
	 */
	private int REQUEST_CODE_KEY = 10003;
	/**
	 * Set by onPermissionGranted; checkNeedPermission asks for coarse first and asks for fine only
	 * once coarse is recorded.
	 */
	private boolean mPermissionCoarseLocation = false;
	private boolean mPermissionFineLocation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.selectcity);
		action = getIntent().getBooleanExtra(INTENT_KEY_ACTION_NO_BACK_BOOLEAN,
				false);
		// With no way back, the sliding menu and the up arrow are turned off;
		// onOptionsItemSelected and onKeyDown also swallow the home and back presses.
		if (action) {
			setSlidingMenu(false);
			getActionBar().setDisplayHomeAsUpEnabled(false);
		}
		init();

		// Must run after init, since its response appends to listHotCity and listBrowserCity and
		// notifies adapters that init creates.
		getcityInfor();
	}

	/**
	 * 创建 菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Consumes the home press when action is set, so the page stays open.
		if (item.getItemId() == android.R.id.home && action) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取热门城市和曾经浏览的城市
	 */
	public void getcityInfor() {
		// Sent with no parameters; results are appended rather than replaced, so a second call
		// would add duplicates to the grids.
		Map<String, String> params = new HashMap<String, String>();
		GsonRequest<CityInfoBeans> gsonRequest = new GsonRequest<CityInfoBeans>(
				this, Request.Method.POST, ApiEndpoints.HOT_BROWSER_CITY_URL,
				CityInfoBeans.class, new Response.Listener<CityInfoBeans>() {
					@Override
					public void onResponse(CityInfoBeans baseBean) {
						cityInfoBeans = baseBean;
						// Each grid is made visible only when its list comes back non-empty; the
						// error listener does nothing.
						if (cityInfoBeans != null) {
							// 热门城市
							if (cityInfoBeans.getData().getHot_city_list() != null
									&& !cityInfoBeans.getData()
											.getHot_city_list().isEmpty()) {
								for (HotBrowserCityBean hotBrowserCityBean : cityInfoBeans
										.getData().getHot_city_list()) {
									listHotCity.add(hotBrowserCityBean);
								}
								hotCityAdapter.notifyDataSetChanged();
								hotCityView.setVisibility(View.VISIBLE);
							}
							if (cityInfoBeans.getData().getRecent_city_list() != null
									&& !cityInfoBeans.getData()
											.getRecent_city_list().isEmpty()) {
								for (HotBrowserCityBean hotBrowserCityBean : cityInfoBeans
										.getData().getRecent_city_list()) {
									listBrowserCity.add(hotBrowserCityBean);
								}
								browsweCityAdapter.notifyDataSetChanged();
								browserCityView.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
					}
				}, params);
		// Tagged with sVolleyTag so that onDestroy cancels it if it is still pending.
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	/**
	 * 
	 * @Description:初始化
	 */
	private void init() {
		int title_key = getIntent().getIntExtra(INTENT_KEY_TITLE_TYPE_INT, 0);
		if (1 == title_key) {
			getActionBar().setTitle("购车城市");
		} else if (2 == title_key) {
			getActionBar().setTitle("所在位置");
		} else if (3 == title_key) {
			getActionBar().setTitle("选择用车城市");
		} else {
			getActionBar().setTitle("选择您的所在城市");
		}
		listView = (ListView) findViewById(R.id.citys_list);
		listView.setOnItemClickListener(this);
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.city_list_header, null);
		cityHeadView = headerView.findViewById(R.id.city_head);
		currentCityTv = (TextView) cityHeadView
				.findViewById(R.id.currentCity);
		ll_location = (RelativeLayout) cityHeadView
				.findViewById(R.id.ll_location);
		request_loc_progress = (ProgressBar) cityHeadView
				.findViewById(R.id.request_loc_progress);
		listHotCity = new ArrayList<HotBrowserCityBean>();
		listBrowserCity = new ArrayList<HotBrowserCityBean>();

		// 曾经浏览
		browserCityView = headerView.findViewById(R.id.browser_city);
		browserCityHint = (TextView) browserCityView
				.findViewById(R.id.cityhint);
		browserCityHint.setText("曾经浏览");
		gridViewBrowswe = (MyGridView) browserCityView
				.findViewById(R.id.city_gride);
		browsweCityAdapter = new CityBrowserAdapter(SelectCityActivity.this,
				listBrowserCity);
		gridViewBrowswe.setAdapter(browsweCityAdapter);
		gridViewBrowswe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A real cell builds a CityBean from the grid item's name and id only; an id of -1
				// falls back to looking up the located city by name, and a null from findCity
				// makes selectedFun do nothing.
				if (-1 != id) {
					CityBean bean = new CityBean();
					HotBrowserCityBean hotBrowserCityBean = listBrowserCity
							.get(position);
					bean.setName(hotBrowserCityBean.getName());
					bean.setId(hotBrowserCityBean.getId());
					selectedFun(bean);
				} else {
					if (currentCity != null && !"".equals(currentCity)) {
						CityBean bean = findCity(currentCity);
						selectedFun(bean);
					}
				}
			}

		});

		hotCityView = headerView.findViewById(R.id.hot_city);
		hotCityHint = (TextView) hotCityView.findViewById(R.id.cityhint);
		hotCityHint.setText("热门城市");
		gridViewHot = (MyGridView) hotCityView.findViewById(R.id.city_gride);
		hotCityAdapter = new CityHotAdapter(SelectCityActivity.this,
				listHotCity);
		gridViewHot.setAdapter(hotCityAdapter);
		gridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same handling as the recent-city grid, but it indexes listHotCity.
				if (-1 != id) {
					CityBean bean = new CityBean();
					HotBrowserCityBean hotBrowserCityBean = listHotCity
							.get(position);
					bean.setName(hotBrowserCityBean.getName());
					bean.setId(hotBrowserCityBean.getId());
					selectedFun(bean);
				} else {
					if (currentCity != null && !"".equals(currentCity)) {
						CityBean bean = findCity(currentCity);
						selectedFun(bean);
					}
				}
			}

		});
		// With this header added, ListView positions shift by one: position 0 is the header and
		// data row n arrives as position n + 1.
		listView.addHeaderView(headerView);

		// Tapping the located-city row selects it only once a location name is known, resolved to
		// a database city by exact name.
		ll_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentCity != null && !"".equals(currentCity)) {
					CityBean bean = findCity(currentCity);
					selectedFun(bean);
				}
			}

		});
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(listView, adapter);
		currentCity = ((SosocarApplication) getApplication())
				.getCurrentCity();
		// A nonzero application latitude together with a stored city name counts as an existing
		// fix, so no new request is made. Otherwise locating starts only if the home agreement
		// dialog has already been shown; without that, the whole current-city row is hidden.
		if (((SosocarApplication) getApplication()).getLatitude() != 0
				&& currentCity != null && !"".equals(currentCity)) {
			currentCity = Util.resetCityName(currentCity);
			currentCityTv.setText(currentCity);
		} else {
			if (SharedPreferencesManager.getInstance()
					.isHomeAgreementDialogShowed(this)) {
				cityHeadView.setVisibility(View.VISIBLE);
				request_loc_progress.setVisibility(View.VISIBLE);
				checkNeedPermission();
			} else {
				cityHeadView.setVisibility(View.GONE);
			}
		}

		// Provinces are copied into dataList, and the side bar appears only when there is at least
		// one row.
		db = DBHelper.getInstance(getApplicationContext());
		cityList = db.getProvinces();
		dataList = new ArrayList<CityBean>();
		dataList.addAll(cityList);

		adapter = new CityAdapter();
		listView.setAdapter(adapter);
		if (dataList != null && !dataList.isEmpty()) {
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Description: 初始化 定位
	 */
	private void initLocation() {
		// Asks the AMap proxy for "lbs" updates at intervals of at least 1000 ms or 10 m. The
		// first non-null fix stores and shows the normalized city name, hides the spinner and
		// unregisters, so this works as a one-shot request.
		locationManager = LocationManagerProxy.getInstance(this);
		listener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onLocationChanged(AMapLocation location) {

				if (location != null) {
					currentCity = location.getCity();
					currentCity = Util
							.resetCityName(currentCity);
					currentCityTv.setText(currentCity);
					request_loc_progress.setVisibility(View.GONE);
					// Clearing listener here keeps onPause and onDestroy from removing it a second
					// time.
					if (listener != null) {
						locationManager.removeUpdates(listener);
						listener = null;
					}
				}

			}
		};
		locationManager.requestLocationData("lbs",
				1000, 10, listener);
	}

	/**
	 * Scans every city in the database for an exact name match and returns null when there is
	 * none, which selectedFun treats as no selection. Reassigns the db field on each call.
	 */
	private CityBean findCity(String cityName) {
		db = DBHelper.getInstance(getApplicationContext());
		List<CityBean> cityList = db.getCities();
		for (CityBean bean : cityList) {
			if (bean.getName().equals(cityName)) {
				return bean;
			}
		}
		return null;

	}

	/**
	 * Builds a "#"-lettered copy of each depth-1 capital in cityList, keyed by name, so a repeated
	 * name keeps the last entry. Beijing, Shanghai, Tianjin and Chongqing are put first, in that
	 * order, when present; the rest follow in HashMap iteration order, which is unspecified.
	 */
	private ArrayList<CityBean> getHotCityList() {
		ArrayList<CityBean> rList = new ArrayList<CityBean>();
		HashMap<String, CityBean> hMap = new HashMap<String, CityBean>();
		for (CityBean bean : cityList) {
			if (bean.getAncetry_depth() == 1 && bean.getIs_capital() == 1) {
				CityBean hotBean = new CityBean();
				hotBean.setId(bean.getId());
				hotBean.setName(bean.getName());
				hotBean.setCode(bean.getCode());
				hotBean.setAncetry(bean.getAncetry());
				hotBean.setAncetry_depth(bean.getAncetry_depth());
				hotBean.setIs_capital(bean.getIs_capital());
				hotBean.setLetter("#");
				hMap.put(bean.getName(), hotBean);
			}

		}
		if (hMap.containsKey("北京")) {
			rList.add(hMap.get("北京"));
			hMap.remove("北京");
		}
		if (hMap.containsKey("上海")) {
			rList.add(hMap.get("上海"));
			hMap.remove("上海");
		}
		if (hMap.containsKey("天津")) {
			rList.add(hMap.get("天津"));
			hMap.remove("天津");
		}
		if (hMap.containsKey("重庆")) {
			rList.add(hMap.get("重庆"));
			hMap.remove("重庆");
		}
		if (null != hMap && hMap.size() > 0) {
			Iterator<Map.Entry<String, CityBean>> it = hMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CityBean> entry = it.next();
				rList.add(entry.getValue());
			}
		}
		return rList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Data row n arrives as position n + 1 and, through the header-wrapping adapter, as id n
		// (CityAdapter ids equal positions), so dataList.get(id) is the tapped row; the header
		// gives id -1. Example: tapping the third province gives position 3 and id 2, so
		// dataList.get(2) is checked and, if it is a capital, selected directly.
		if (position == 0 || (dataList.get(position - 1)).getIs_capital() == 1) {
			if (-1 != id) {
				CityBean bean = dataList.get((int) id);
				selectedFun(bean);
			} else {
				if (currentCity != null && !"".equals(currentCity)) {
					CityBean bean = findCity(currentCity);
					selectedFun(bean);
				}
			}
		} else {
			// Other provinces go to ChooseCityAty with the province under "result"; the city
			// chosen there returns through onActivityResult with REQUEST_CODE_KEY.
			CityBean bean = dataList.get((int) id);
			if (bean != null) {
				Intent intent = new Intent(SelectCityActivity.this,
						ChooseCityAty.class);
				intent.putExtra("result", bean);
				startActivityForResult(intent, REQUEST_CODE_KEY);
			}
		}

	}

	/**
	 * Adapter over dataList whose item ids equal positions, which onItemClick relies on.
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityBean cityBean = dataList.get(position);
			View view = LayoutInflater.from(SelectCityActivity.this).inflate(
					R.layout.selectcity_item, null);
			TextView cityName = (TextView) view.findViewById(R.id.cityName);
			View v_line = view.findViewById(R.id.v_line);
			String city = cityBean.getName();
			cityName.setText(city);
			TextView tvCatalog = (TextView) view.findViewById(R.id.catalog);
			String currentStr = cityBean.getLetter();
			String previewStr;
			if ((position - 1) >= 0) {
				previewStr = (dataList.get(position - 1)).getLetter();
			} else {
				previewStr = " ";
			}
			if (!previewStr.equalsIgnoreCase(currentStr)) {
				if ("热门城市".equals(currentStr)) {
					currentStr = "#";
				}
				tvCatalog.setText(currentStr);
				v_line.setVisibility(View.GONE);
			} else {
				v_line.setVisibility(View.VISIBLE);
				tvCatalog.setText("");
				tvCatalog.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < dataList.size(); i++) {
				String l = dataList.get(i).getLetter();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	/**
	 * Shared by init and findCity, each of which fetches it from DBHelper.getInstance.
	 */
	private DBHelper db = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a location request that is still waiting for its first fix when the page leaves
		// the foreground; onResume does not restart it.
		if (listener != null) {
			locationManager.removeUpdates(listener);
			listener = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the hot and recent cities request if it is still pending.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (listener != null) {
			locationManager.removeUpdates(listener);
			listener = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key when action is set, matching the blocked home button.
		if (keyCode == KeyEvent.KEYCODE_BACK && action) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A city chosen in ChooseCityAty comes back under "result" and is handled like a direct
		// choice. Request code 9000, with any result code, reruns the permission check.
		if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode) {
			CityBean bean = (CityBean) data.getExtras().getSerializable(
					"result");
			selectedFun(bean);
		} else if (9000 == requestCode) {
			checkNeedPermission();
		}
	}

	/**
	 * 城市选择后的操作
	 * 
	 * @param bean
	 */
	private void selectedFun(CityBean bean) {
		// A null bean, such as an unmatched located city, leaves the page open and sends nothing.
		// The id is sent as a string parameter.
		if (bean != null) {
			String url = ApiEndpoints.MODIFY_CITY_URL;
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("city_id", bean.getId() + "");
			GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
					this, Request.Method.POST, url, BaseJsonBean.class,
					new Response.Listener<BaseJsonBean>() {
						@Override
						public void onResponse(BaseJsonBean response) {
							FileUtil.saveLog(LOGTAG + "selectedFun|onResponse");
						}
					}, new GsonErrorListener() {

						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							FileUtil.saveLog(LOGTAG
									+ "selectedFun|onGsonErrorRespinse");
						}
					}, parameter);
			// The city change request is sent without waiting for its answer. The result is set
			// and the page finishes right away; the response only writes a log line. It uses its
			// own tag so that onDestroy does not cancel it.
			VolleyRequestQueueManager.getInstance().addRequest(this,
					gsonRequest, LOGTAG);
			Intent intent = new Intent();
			intent.putExtra("result", bean);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 权限授权后的回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Hands the grant results to PermissionUtils, which reports grants through
		// mPermissionGrant.
		PermissionUtils.requestPermissionsResult(this, requestCode,
				permissions, grantResults, mPermissionGrant);
	}

	/**
	 * 权限授权的回调处理
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
			// 6: 粗略定位权限, 5: 精确定位权限
			if (6 == requestCode) {
				mPermissionCoarseLocation = true;
			}
			if (5 == requestCode) {
				mPermissionFineLocation = true;
			}
			// Location starts as soon as either permission is recorded.
			if (mPermissionCoarseLocation || mPermissionFineLocation) {
				initLocation();
			}

		}

		/**
		 * 用户拒绝授权，直接跳过
		 */
		@Override
		public void onUserRefUsed() {
		}

	};

	/**
	 * 检测定位需要的权限
	 */
	private void checkNeedPermission() {
		// Asks for one permission per call: coarse while it is missing, otherwise fine. Once both
		// are recorded, nothing is requested.
		if (!mPermissionCoarseLocation) {
			PermissionUtils.requestPermission(SelectCityActivity.this,
					6,
					mPermissionGrant);
		} else if (!mPermissionFineLocation) {
			PermissionUtils.requestPermission(SelectCityActivity.this,
					5,
					mPermissionGrant);
		}
	}

}
