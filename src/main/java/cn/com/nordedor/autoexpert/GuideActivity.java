/*
 * Shows a swipeable introduction of full-screen background pages and then, from the enter button
 * on the last page, leaves for the home screen. The pages are built once in initData and handed to
 * an inner pager adapter, which attaches the button handler to the last page when it is
 * instantiated. Tapping the button first normalises the current city stored in the application
 * object. If no token is stored yet, it performs an anonymous login over Volley and saves the
 * returned user and token into that object before continuing. Page changes are posted through a
 * Handler that keeps a 1-based current page number.
 */
package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GuideActivity extends Activity {

	/**
	 * One drawable per guide page, in display order; the last entry gets the layout containing the
	 * enter button.
	 */
	private int[] bgId = { R.drawable.guide_first_bg, R.drawable.guide_second_bg, R.drawable.guide_third_bg,
			R.drawable.guide_fourth_bg };
	private ViewPager mPager = null;
	private List<View> items = null;
	private MyPagerAdapter adapter = null;
	private Handler handler = null;

	private LinearLayout pageLayout = null;
	/**
	 * Set to the number of inflated pages by initData, 4 with the current bgId.
	 */
	private int pageCount = 0;
	/**
	 * 1-based, updated by the Handler on each page change.
	 */
	private int currentPage = 1;
	private String state = "";
	private String name;
	private String type;
	private String city;
	private String cityName;

	private RequestQueue mQueue = null;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setTouchAble(false);
		// Runs on the main thread, so toasts and the page counter are updated from the UI thread
		// whatever posts the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Page-change messages leave what unset, so they land here with the default 0
					// and carry the 1-based page in arg1.
					currentPage = msg.arg1;
					break;
				case 1:
					Toast.makeText(GuideActivity.this, "请求数据异常!请稍后重试。", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(GuideActivity.this, msg.getData().getString("strErrmsg"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		initViewPaper();
	}

	private void initViewPaper() {
		pageLayout = (LinearLayout) findViewById(R.id.pageLayout);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Must run before the adapter is created, because the adapter holds the items list that
		// initData fills.
		initData();
		adapter = new MyPagerAdapter(this, items);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Message message = handler.obtainMessage();
				// Converts the 0-based pager index to the 1-based counter, e.g. swiping to index 3
				// gives currentPage 4.
				message.arg1 = position + 1;
				handler.sendMessage(message);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

		});
	}

	private void initData() {
		items = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Index of the last page; with four backgrounds it is 3, so pages 0 to 2 use the normal
		// layout and page 3 the one with the enter button.
		int count = bgId.length - 1;
		for (int i = 0; i <= count; i++) {
			View view;
			if (i == count) {// last view
				view = inflater.inflate(R.layout.layout_guide_view_last, null);
			} else {
				view = inflater.inflate(R.layout.layout_guide_view_normal, null);
			}
			if (view != null) {
				view.setBackgroundResource(bgId[i]);
				items.add(view);
			}
		}
		pageCount = items.size();
	}

	/**
	 * Serves the pre-inflated views directly, using each view as its own page key.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<View> mListViews;

		public MyPagerAdapter(Context context, List<View> list) {
			mContext = context;
			mListViews = list;
		}

		@Override
		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * 取得要显示的视图并且让pagerAdapter管理
		 */
		@Override
		public Object instantiateItem(View viewPager, int position) {
			View view = mListViews.get(position);
			int count = mListViews.size() - 1;
			// Only the last page carries the enter button; the listener is set again each time
			// that page is instantiated.
			if (position == count) {
				Button b = (Button) view.findViewById(R.id.comeinBtn);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						cityName = ((GlobalVariable) getApplication()).getCurrentCity();
						// Strips the last character of the city name and stores the result. For
						// example, "南京市" contains "市" and becomes "南京". A name without it that
						// starts with "苏州" or "无锡" becomes the fixed "(市区)" form instead. A blank
						// name leaves the stored city untouched.
						if (StringUtils.isNotBlank(cityName)) {
							if (cityName.contains("市")) {
								cityName = cityName.substring(0, cityName.length() - 1);
							} else if ("苏州".equals(cityName.substring(0, 2))) {
								cityName = "苏州(市区)";
							} else if ("无锡".equals(cityName.substring(0, 2))) {
								cityName = "无锡(市区)";
							} else {
								cityName = cityName.substring(0, cityName.length() - 1);
							}
							((GlobalVariable) getApplication()).setCity(cityName);
						}
						// An empty token means no session yet, so an anonymous login runs first
						// and startHomeActivity is reached from its success callback.
						if (StringUtils.isEmpty(((GlobalVariable) getApplication()).getToken())) {
							progressDialog.show();
							login();
						} else {
							startHomeActivity();
						}
					}
				});
			}
			((ViewPager) viewPager).addView(view, 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Hands the SYSTEM_EXIT code to a caller that started this screen for a result, then
			// closes the guide instead of stepping back through pages.
			setResult(SYSTEM_EXIT);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public static final int SYSTEM_EXIT = 1000;

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onDestroy() {
		// The queue exists only after a login attempt; stopping it keeps pending requests from
		// calling back into a finished activity.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void login() {
		String url = ((GlobalVariable) getApplication()).getLoginAPI();
		// Builds the form posted as an anonymous user: client secret, optional device name, push
		// registration id and the last known longitude and latitude as plain decimal strings.
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", "anonymous");
		map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
		if (((GlobalVariable) getApplication()).getDevice_name() != null) {
			map.put("device_name", ((GlobalVariable) getApplication()).getDevice_name());
		}
		map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
		// 获取经纬度
		double lon = ((GlobalVariable) getApplication()).getLongitude();
		double lat = ((GlobalVariable) getApplication()).getLatitude();
		map.put("lon", lon + "");
		map.put("lat", lat + "");

		// One queue is created lazily and reused if the button is tapped again after a failed
		// login.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}

		// 1 = POST
		GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url, LoginBean.class,
				new Response.Listener<LoginBean>() {
					@Override
					public void onResponse(LoginBean loginBean) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						LoginBean.LoginDataBean data = loginBean.getData();

						// Copies the anonymous session's token and user profile into the
						// application object and marks the session anonymous, so later screens
						// read them from there.
						ABUtil.setDeviceName(getApplication(), data.getUser().getDevice_name());
						((GlobalVariable) getApplication()).setAnony_token(data.getToken().getAccess_token());
						((GlobalVariable) getApplication()).setUid(data.getUser().getId());
						((GlobalVariable) getApplication()).setUsername(data.getUser().getName());
						((GlobalVariable) getApplication()).setNickname(data.getUser().getNickname());
						((GlobalVariable) getApplication()).setAvatar(data.getUser().getAvatar());
						((GlobalVariable) getApplication()).setPhone(data.getUser().getPhone());

						((GlobalVariable) getApplication()).setAnony(true);

						// 如果默认议价称呼不为空将其保存
						if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
							((GlobalVariable) getApplication()).saveAskPriceName(data.getUser().getAppellation());
						} else {
							((GlobalVariable) getApplication()).saveAskPriceName("");
						}
						// Runs after the user fields are stored, so it sees the new session data.
						ABUtil.init((GlobalVariable) getApplication());

						startHomeActivity();
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);

		mQueue.add(gsonRequest);
	}

	private void startHomeActivity() {
		((GlobalVariable) getApplication()).setShareVersionCode(((GlobalVariable) getApplication()).getVersionCode());
		Intent it = new Intent(GuideActivity.this, HomeActivity.class);
		startActivity(it);
		finish();
	}
}
