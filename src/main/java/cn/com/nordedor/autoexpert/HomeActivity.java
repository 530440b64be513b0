package cn.com.nordedor.autoexpert;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.HomeBean;
import cn.com.nordedor.autoexpert.beans.ReplaceCarBean;
import cn.com.nordedor.autoexpert.choosecar.NewBuyCarMainFragment;
import cn.com.nordedor.autoexpert.choosecar.QueryCarSeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;
import cn.com.nordedor.autoexpert.discuss.DiscussListFragment;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.choosecar.NewMineFragment;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.InformationFragment;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.BadgeView;
import cn.com.nordedor.autoexpert.widget.FragmentTabPager;
import cn.com.nordedor.autoexpert.widget.HomeWebView;
import cn.com.nordedor.autoexpert.widget.NoHorizontalMoveViewPager;
import cn.com.nordedor.autoexpert.widget.guideview.Component;
import cn.com.nordedor.autoexpert.widget.guideview.Guide;
import cn.com.nordedor.autoexpert.widget.guideview.GuideBuilder;
import cn.com.nordedor.autoexpert.widget.guideview.GuideComponent;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends FragmentActivity {
	/**
	 * These values must match the order of the addTab calls below and the radio buttons in
	 * setIndex. Pager position, search source and tab styling all rely on that.
	 */
	public static final int INDEX_HOME = 0;
	public static final int INDEX_INFORMATION = 1;
	public static final int INDEX_DISCUSS = 2;
	public static final int INDEX_MINE = 3;

	private static final String LOGTAG = "HomeFragment:";
	private View actionTitleView, titleView;
	private TextView otherTitleView;
	private View bottom_line;
	private View menu_search;
	private View messageBT;
	private TextView message_count_TV;
	private LinearLayout change_city; // 城市
	private TextView cityTv; // 城市
	private ImageView ic_buycar, ic_infomation, ic_discuss, ic_mine; // 从左至右 买车、资讯、讨论、我
	private View vBuycar, vInfomation, vDiscuss, vMine;// 从左至右 买车、资讯、讨论、我
	private NoHorizontalMoveViewPager vp;
	private RadioGroup tabsView;
	private BadgeView buycarBadge, discussBadge, mineBadge;
	private FragmentTabPager mFragmentTabPager;
	private static final int BADGE_MARGIN_H = 5, BADGE_MARGIN_V = 5;
	private ReplaceCarBean replaceCarBean;
	private boolean homepageStyleNew;
	private String sVolleyTag = "";
	private JPushMessageReceiver jpushReceiver = null;
	private final int MYINFO_SETUP_REQUESTCODE = 11;
	private int GET_CITY = 10003;
	private AlertDialog mAlertDialog = null;
	private TextView cancelTV, confirmTV;
	private Guide guideOne = null, guideTwo = null, guideThree = null, guideFour = null;
	private Handler mHandler;
	public static final int HANDLER_MESSAGE_SHOW_GUIDE = 100;
	public static final int HANDLER_MESSAGE_SHOW_AGREEMENT_DIALOG = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag combines the class name and the current time, so each instance gets its own.
		// onDestroy cancels requests by this tag.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		getReplacementCar();
		super.onCreate(savedInstanceState);
		FileUtil.saveLog("home activity create time " + System.currentTimeMillis());
		PartnerManager.getInstance().initHMS(HomeActivity.this);
		setContentView(R.layout.home_layout);

		homepageStyleNew = ABUtil.isHomepageStyleNew(this);
		actionTitleView = findViewById(R.id.actionTitleView);
		titleView = findViewById(R.id.titleView);
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {

			}
		});
		otherTitleView = (TextView) findViewById(R.id.otherTitleView);
		bottom_line = findViewById(R.id.bottom_line);
		change_city = (LinearLayout) findViewById(R.id.change_city_main);
		cityTv = (TextView) findViewById(R.id.city_tv_main);
		cityTv.setText(((SosocarApplication) getApplication()).getCity());
		change_city.setVisibility(View.VISIBLE);
		change_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				changeCity();

			}
		});
		menu_search = findViewById(R.id.menu_search);
		menu_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, QueryCarSeriesActivity.class);
				HomeBean.SearchPlaceHolderDynamic data = SharedPreferencesManager.getInstance().getSearch_placeholder_dynamic(HomeActivity.this);
				if (data != null) {
					intent.putExtra("title", data.getTitle());
					intent.putExtra("source_id", data.getSource_id());
					intent.putExtra("source_url", data.getSource_url());
					intent.putExtra("need_login", data.isNeed_login());
				}
				// Search reports which tab it came from. The Me tab hides the search button, so it
				// has no case.
				switch (vp.getCurrentItem()) {
				case INDEX_HOME:
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "INDEX_SEARCH");
					intent.putExtra("selected_item", INDEX_HOME);
					break;
				case INDEX_INFORMATION:
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "NEWS_SEARCH_CLICK");
					intent.putExtra("selected_item", INDEX_INFORMATION);
					break;
				case INDEX_DISCUSS:
					intent.putExtra("selected_item", INDEX_DISCUSS);
					break;
				}
				startActivity(intent);
			}
		});

		messageBT = findViewById(R.id.message_item);
		messageBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// Anonymous users are sent to login instead of the notice list.
				if (SharedPreferencesManager.getInstance().isAnony(HomeActivity.this)) {
					it.setClass(HomeActivity.this, LoginActivity.class);
				} else {
					it.setClass(HomeActivity.this, MyNoticeListActivity.class);
				}

				startActivity(it);

			}
		});

		message_count_TV = (TextView) findViewById(R.id.message_count_TV);
		int msg_cnt = PushDataManager.getInstance().getDiscussionsCnt();
		// A count of zero hides the counter, and more than 99 shows "99+".
		if (msg_cnt != 0) {
			message_count_TV.setVisibility(View.VISIBLE);
			if (msg_cnt > 99) {
				message_count_TV.setText("99+");
			} else {
				message_count_TV.setText(String.valueOf(msg_cnt));
			}
		} else {
			message_count_TV.setVisibility(View.GONE);
		}

		// Screen density and size are stored on the application for use elsewhere.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		((SosocarApplication) getApplication()).setDensity(dm.density);
		((SosocarApplication) getApplication()).setScreenWidth(dm.widthPixels);
		((SosocarApplication) getApplication()).setScreenHeight(dm.heightPixels);
		vp = (NoHorizontalMoveViewPager) findViewById(R.id.ptr_viewpager);
		// A limit of 3 keeps all four tab fragments alive next to the current one, so switching
		// tabs does not recreate them.
		vp.setOffscreenPageLimit(3);
		tabsView = (RadioGroup) findViewById(R.id.rg);

		ic_buycar = (ImageView) findViewById(R.id.ic_buycar);
		ic_infomation = (ImageView) findViewById(R.id.ic_infomation);
		ic_discuss = (ImageView) findViewById(R.id.ic_discuss);
		ic_mine = (ImageView) findViewById(R.id.ic_mine);
		ic_buycar.setImageResource(R.drawable.home_tab_buycar_c);
		ic_infomation.setImageResource(R.drawable.home_tab_infomation_n);
		ic_discuss.setImageResource(R.drawable.home_tab_discuss_n);
		ic_mine.setImageResource(R.drawable.home_tab_mine_n);
		vBuycar = findViewById(R.id.buycar_view);
		vInfomation = findViewById(R.id.infomation_view);
		vDiscuss = findViewById(R.id.discuss_view);
		vMine = findViewById(R.id.mine_view);

		mFragmentTabPager = new FragmentTabPager(this, vp, tabsView);
		Bundle b = new Bundle();
		b.putString("name", "Tab 1");
		mFragmentTabPager.addTab(NewBuyCarMainFragment.class, b);

		Bundle b1 = new Bundle();
		b1.putString("name", "Tab 2");
		mFragmentTabPager.addTab(InformationFragment.class, b1);

		Bundle b2 = new Bundle();
		b2.putString("name", "Tab 3");
		b2.putInt("type", 0);
		mFragmentTabPager.addTab(DiscussListFragment.class, b2);

		Bundle b3 = new Bundle();
		b3.putString("name", "Tab 4");
		mFragmentTabPager.addTab(NewMineFragment.class, b3);
		// The "Me" badge shows the sum of reply, discussion and news-comment counts. The receiver
		// recomputes the same sum.
		setBadgeMineCount(PushDataManager.getInstance().getReplyCnt() + PushDataManager.getInstance().getDiscussionsCnt()+ PushDataManager.getInstance().getNewsCommentCnt());
		menu_search.setVisibility(View.VISIBLE);
		messageBT.setVisibility(View.GONE);
		mFragmentTabPager.setOnPageSelectedCallBack("HomeActivity", new FragmentTabPager.OnPageSelectedCallBack() {

			@Override
			public void onSelected(int position) {
				// Each case sets all four icons, so only the selected tab shows its "_c" drawable.
				switch (position) {
				case INDEX_HOME:
					actionTitleView.setVisibility(View.VISIBLE);
					actionTitleView.setBackground(getResources().getDrawable(R.drawable.home_title_bg));
					titleView.setVisibility(View.VISIBLE);
					otherTitleView.setVisibility(View.GONE);
					menu_search.setVisibility(View.VISIBLE);
					messageBT.setVisibility(View.GONE);
					bottom_line.setVisibility(View.GONE);
					actionTitleView.setVisibility(View.VISIBLE);
					ic_buycar.setImageResource(R.drawable.home_tab_buycar_c);
					ic_infomation.setImageResource(R.drawable.home_tab_infomation_n);
					ic_discuss.setImageResource(R.drawable.home_tab_discuss_n);
					ic_mine.setImageResource(R.drawable.home_tab_mine_n);
					change_city.setVisibility(View.VISIBLE);
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "NAVI_INDEX");
					break;
				case INDEX_INFORMATION:
					actionTitleView.setVisibility(View.VISIBLE);
					actionTitleView.setBackgroundColor(getResources().getColor(R.color.white));
					titleView.setVisibility(View.GONE);
					otherTitleView.setText("嗖个车");
					otherTitleView.setVisibility(View.VISIBLE);
					menu_search.setVisibility(View.VISIBLE);
					messageBT.setVisibility(View.GONE);
					bottom_line.setVisibility(View.GONE);
					actionTitleView.setVisibility(View.VISIBLE);
					ic_buycar.setImageResource(R.drawable.home_tab_buycar_n);
					ic_infomation.setImageResource(R.drawable.home_tab_infomation_c);
					ic_discuss.setImageResource(R.drawable.home_tab_discuss_n);
					ic_mine.setImageResource(R.drawable.home_tab_mine_n);
					change_city.setVisibility(View.INVISIBLE);
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "NAVI_NEWS");
					break;
				case INDEX_DISCUSS:
					actionTitleView.setVisibility(View.VISIBLE);
					actionTitleView.setBackgroundColor(getResources().getColor(R.color.white));
					titleView.setVisibility(View.GONE);
					otherTitleView.setText("买车讨论");
					otherTitleView.setVisibility(View.VISIBLE);
					menu_search.setVisibility(View.VISIBLE);
					bottom_line.setVisibility(View.VISIBLE);
					actionTitleView.setVisibility(View.VISIBLE);
					ic_buycar.setImageResource(R.drawable.home_tab_buycar_n);
					ic_infomation.setImageResource(R.drawable.home_tab_infomation_n);
					ic_discuss.setImageResource(R.drawable.home_tab_discuss_c);
					ic_mine.setImageResource(R.drawable.home_tab_mine_n);
					change_city.setVisibility(View.INVISIBLE);
					messageBT.setVisibility(View.INVISIBLE);
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "NAVI_FORUM");
					break;
				case INDEX_MINE:
					// The Me tab hides the whole title bar, so the city selector is left as it
					// was.
					actionTitleView.setVisibility(View.GONE);
					bottom_line.setVisibility(View.GONE);
					menu_search.setVisibility(View.GONE);
					messageBT.setVisibility(View.GONE);
					actionTitleView.setVisibility(View.GONE);
					ic_buycar.setImageResource(R.drawable.home_tab_buycar_n);
					ic_infomation.setImageResource(R.drawable.home_tab_infomation_n);
					ic_discuss.setImageResource(R.drawable.home_tab_discuss_n);
					ic_mine.setImageResource(R.drawable.home_tab_mine_c);
					PartnerManager.getInstance().umengEvent(HomeActivity.this, "NAVI_PROFILE");
					break;
				}
			}
		});

		// An "index" extra selects that tab. Without one, and only when news is not hidden and the
		// application's information flag is set, the fallback default of 1 opens
		// INDEX_INFORMATION. An explicit -1 reaches setIndex, which falls back to the buying tab.
		if (-1 != getIntent().getIntExtra("index", -1)) {
			setIndex(getIntent().getIntExtra("index", -1));
		} else if (!SharedPreferencesManager.getInstance().isNewsHidden(this.getApplicationContext())) {
			if (((SosocarApplication) getApplication()).isShowInfomationFlag()) {
				setIndex(getIntent().getIntExtra("index", INDEX_INFORMATION));
			}
		}

		jpushReceiver = new JPushMessageReceiver();
		IntentFilter ift = new IntentFilter("push_message_broadcast");
		((SosocarApplication) getApplication()).getLbm().registerReceiver(jpushReceiver, ift);

		PushAgent.getInstance(this).onAppStart();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MESSAGE_SHOW_AGREEMENT_DIALOG:
					showAgreementDialog();
					break;
				}
			}
		};

		newsHiddenFun();

		// Posting the message instead of calling showAgreementDialog directly defers the dialog
		// until onCreate has returned. onDestroy removes all pending messages, so a destroyed
		// activity never shows it.
		mHandler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_AGREEMENT_DIALOG);
	}

	/**
	 * Every local "push_message_broadcast" refreshes the "Me" badge from PushDataManager. The
	 * intent's contents are not read.
	 */
	class JPushMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setBadgeMineCount(PushDataManager.getInstance().getDiscussionsCnt() + PushDataManager.getInstance().getReplyCnt() + PushDataManager.getInstance().getNewsCommentCnt());
		}
	}

	/**
	 * This request is issued before super.onCreate. On success every ask-price selection is saved,
	 * then their count. A missing or empty list saves a count of 0. Failure is ignored, so values
	 * saved earlier stay in place.
	 */
	public void getReplacementCar() {
		Map<String, String> params = new HashMap<String, String>();
		GsonRequest<ReplaceCarBean> gsonRequest = new GsonRequest<ReplaceCarBean>(HomeActivity.this, Request.Method.POST, ApiEndpoints.CONFIG_CAR_URL, ReplaceCarBean.class,
				new Response.Listener<ReplaceCarBean>() {

					@Override
					public void onResponse(ReplaceCarBean baseBean) {
						replaceCarBean = baseBean;
						if (baseBean != null) {

							if (replaceCarBean.getData().getAsk_price_selections() != null && replaceCarBean.getData().getAsk_price_selections().size() > 0) {
								for (int i = 0; i < replaceCarBean.getData().getAsk_price_selections().size(); i++) {
									SharedPreferencesManager.getInstance().saveConfigureCar(HomeActivity.this, replaceCarBean.getData().getAsk_price_selections().get(i));
								}

								SharedPreferencesManager.getInstance().saveConfigureCarCount(HomeActivity.this, replaceCarBean.getData().getAsk_price_selections().size());
							} else {
								SharedPreferencesManager.getInstance().saveConfigureCarCount(HomeActivity.this, 0);
							}
						}
					}

				}, new GsonErrorListener(HomeActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {

					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(HomeActivity.this, gsonRequest, sVolleyTag);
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
		// Resyncs the city label when the application's city changed while another screen was in
		// front.
		if (!((SosocarApplication) getApplication()).getCity().equals(cityTv.getText())) {
			cityTv.setText(((SosocarApplication) getApplication()).getCity());
			boolean changeFlg = false;
			if (!cityTv.getText().equals(((SosocarApplication) getApplication()).getCity())) {
				changeFlg = true;
			}
			if (changeFlg) {
				Intent intent = new Intent("change_city_broadcast");
				((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void changeTabsVisibility(int visibility) {
	}

	private void changeCity() {
		PartnerManager.getInstance().umengEvent(HomeActivity.this, "INDEX_LOCATION");
		Intent it = new Intent(HomeActivity.this, SelectCityActivity.class);
		it.putExtra("title_key", 4);
		startActivityForResult(it, GET_CITY);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("jpush_msg_id")) {
			PartnerManager.getInstance().umengEvent(HomeActivity.this, "REPORT_NOTIFICATION_OPENED");
		}
		if (-1 != intent.getIntExtra("index", -1)) {
			// RadioGroup.check ignores an id that is already checked, so asking for the current
			// tab would change nothing. Calling onPageSelected directly re-runs the selection
			// callback and its title bar and icon setup.
			if (intent.getIntExtra("index", -1) == mFragmentTabPager.getViewPager().getCurrentItem()) {
				mFragmentTabPager.onPageSelected(intent.getIntExtra("index", -1));
			} else {
				setIndex(intent.getIntExtra("index", -1));
			}
		} else if (!SharedPreferencesManager.getInstance().isNewsHidden(this.getApplicationContext())) {
			if (((SosocarApplication) getApplication()).isShowInfomationFlag()) {
				setIndex(intent.getIntExtra("index", INDEX_INFORMATION));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// The back key never reaches super. It always opens the exit confirmation, and the
		// activity finishes only through its confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	public void quit() {
		// A new view and dialog are built on every call. mAlertDialog always refers to the latest
		// dialog, which both button handlers use.
		View viewDialog = View.inflate(getApplicationContext(), R.layout.quit_home_dialog_layout, null);
		cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
		confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});
		confirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared database helper is closed before the activity finishes.
				DBHelper.closeDBHelper();
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				finish();
			}
		});
		mAlertDialog = new AlertDialog.Builder(this).setView(viewDialog).create();
		mAlertDialog.show();
	}

	public void setBadgeDiscussCount(int count) {
		// The badge is created on first use and attached to vDiscuss. This method must not run
		// before onCreate has found that view.
		if (discussBadge == null) {
			discussBadge = new BadgeView(HomeActivity.this, vDiscuss);
			// The margin is one sixth of what Util.pxTodip returns for the screen width and
			// density. For example, a result of 360 gives a margin of 60.
			int margin = Util.pxTodip(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().density);
			margin = margin / 6;
			discussBadge.setBadgePosition(1);
			discussBadge.setBadgeMargin(margin, 1);
			discussBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.badge_text_size));
			discussBadge.setBadgeBackgroundColor(getResources().getColor(R.color.default_notify_bubble_bg_color));
		}
		if (count > 0) {
			// Counts from 1 to 99 show as the number, and 100 or more show "99+". Zero or less
			// hides the badge with the text "0". The title counter only checks for non-zero, so a
			// negative count still shows it.
			if (100 > count) {
				discussBadge.setText("" + count);
			} else {
				discussBadge.setText("99+");
			}

			discussBadge.show();
		} else {
			discussBadge.setText("0");
			discussBadge.hide();
		}

		if (message_count_TV != null) {
			if (count != 0) {
				message_count_TV.setVisibility(View.VISIBLE);
				if (count > 99) {
					message_count_TV.setText("99+");
				} else {
					message_count_TV.setText(String.valueOf(count));
				}
			} else {
				message_count_TV.setVisibility(View.GONE);
			}
		}
	}

	public void setBadgeMineCount(int count) {
		// The badge is created on first use and attached to vMine. The call in onCreate comes
		// after vMine is assigned.
		if (mineBadge == null) {
			mineBadge = new BadgeView(HomeActivity.this, vMine);
			int margin = Util.pxTodip(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().density);
			margin = margin / 6;
			mineBadge.setBadgePosition(1);
			mineBadge.setBadgeMargin(margin, 1);
			mineBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.badge_text_size));
			mineBadge.setBadgeBackgroundColor(getResources().getColor(R.color.default_notify_bubble_bg_color));
		}
		if (count > 0) {
			if (100 > count) {
				mineBadge.setText("" + count);
			} else {
				mineBadge.setText("99+");
			}

			mineBadge.show();
		} else {
			mineBadge.setText("0");
			mineBadge.hide();
		}
	}

	public FragmentTabPager getmFragmentTabPager() {
		return mFragmentTabPager;
	}

	/**
	 * Selection goes through the radio group. Any value outside the four indexes falls back to the
	 * buying tab.
	 */
	public void setIndex(int i) {
		switch (i) {
		case INDEX_HOME:
			tabsView.check(R.id.rb_buycar);
			break;
		case INDEX_INFORMATION:
			tabsView.check(R.id.rb_infomation);
			break;
		case INDEX_DISCUSS:
			tabsView.check(R.id.rb_discuss);
			break;
		case INDEX_MINE:
			tabsView.check(R.id.rb_mine);
			break;
		default:
			tabsView.check(R.id.rb_buycar);
			break;
		}
	}

	public int getIndex() {
		return mFragmentTabPager.getViewPager().getCurrentItem();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the same local broadcast manager the receiver was registered with in
		// onCreate.
		if (jpushReceiver != null) {
			((SosocarApplication) getApplication()).getLbm().unregisterReceiver(jpushReceiver);
		}
		((SosocarApplication) getApplication()).closeLocation();
		FileUtil.saveLog("home activity destory time " + System.currentTimeMillis());
		PartnerManager.getInstance().disconnectHMS();
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		if (mHandler != null) {
			// Passing null removes every pending message, including the agreement dialog request.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 9 from the profile setup request finishes this activity and passes the same
		// code to its caller.
		if (MYINFO_SETUP_REQUESTCODE == requestCode && 9 == resultCode) {

			setResult(resultCode);
			finish();

		}

		// Request code 9000 belongs to the HMS flow and is forwarded to PartnerManager.
		if (requestCode == 9000) {
			PartnerManager.getInstance().onActivityResultHMS(requestCode, resultCode, data);
		}
		// The application city is compared with the new name before setCity overwrites it.
		// "change_city_broadcast" goes out only when the name actually differs.
		if (resultCode == RESULT_OK && requestCode == GET_CITY) {
			CityBean bean = (CityBean) data.getExtras().getSerializable("result");
			cityTv.setText(bean.getName());
			boolean changeFlg = false;
			if (!bean.getName().equals(((SosocarApplication) getApplication()).getCity())) {
				changeFlg = true;
			}
			((SosocarApplication) getApplication()).setCity(bean.getName());
			if (changeFlg) {
				Intent intent = new Intent("change_city_broadcast");
				((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
			}
		}

	}

	public boolean isHomepageStyleNew() {
		return homepageStyleNew;
	}

	/**
	 * This runs only while this activity is on top. It switches to the home tab, then chains the
	 * guides. Dismissing guide two opens guide three on the information tab, and dismissing three
	 * opens guide four on the discussion tab.
	 */
	public void showGuideView(View view1, View view2) {
		if (Util.isTopActivity(this)) {
			setIndex(INDEX_HOME);
			showGuideViewTwo(view2, vInfomation, vDiscuss);
		}

	}

	private void showGuideViewTwo(final View view, final View nextView1, final View nextView2) {

		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(150).setHighTargetCorner(20).setOverlayTarget(false).setOutsideTouchable(false).setAutoDismiss(false)
				.setHighTargetPaddingTop(10).setHighTargetPaddingBottom(10).setHighTargetPaddingLeft(-10).setHighTargetPaddingRight(-10);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onDismiss() {
				showGuideViewThree(nextView1, nextView2);
			}
		});
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.guide2_layout, null);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is cleared after dismissing, so a second click does nothing.
				if (guideTwo != null) {
					guideTwo.dismiss();
					guideTwo = null;
				}
			}
		});
		GuideComponent GC = new GuideComponent(ll, Component.ANCHOR_BOTTOM, Component.FIT_START, 10, 10);
		builder.addComponent(GC);
		guideTwo = builder.createGuide();
		guideTwo.setShouldCheckLocInWindow(true);
		guideTwo.show(HomeActivity.this);
	}

	private void showGuideViewThree(View view, final View nextView) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(150).setHighTargetCorner(20).setOverlayTarget(false).setOutsideTouchable(false).setAutoDismiss(false).setHighTargetPaddingRight(-15)
				.setHighTargetPaddingLeft(-15).setHighTargetPaddingTop(-1).setHighTargetPaddingBottom(-1);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onDismiss() {
				showGuideViewFour(nextView);
			}
		});
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.guide4_layout, null);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guideThree != null) {
					guideThree.dismiss();
					guideThree = null;
					// The guide-shown flag is saved when guide three or four is clicked, not guide
					// two.
					SharedPreferencesManager.getInstance().setGuideShowed(HomeActivity.this);
				}
			}
		});
		GuideComponent GC = new GuideComponent(ll, Component.ANCHOR_TOP, Component.FIT_END, 165, -10);
		builder.addComponent(GC);
		guideThree = builder.createGuide();
		guideThree.setShouldCheckLocInWindow(true);
		guideThree.show(HomeActivity.this);

	}

	private void showGuideViewFour(View view) {
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(view).setAlpha(150).setHighTargetCorner(20).setOverlayTarget(false).setOutsideTouchable(false).setAutoDismiss(false).setHighTargetPaddingRight(-15)
				.setHighTargetPaddingLeft(-15).setHighTargetPaddingTop(-1).setHighTargetPaddingBottom(-1);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
			@Override
			public void onShown() {

			}

			@Override
			public void onDismiss() {

			}
		});
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.guide3_layout, null);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (guideFour != null) {
					guideFour.dismiss();
					guideFour = null;
					SharedPreferencesManager.getInstance().setGuideShowed(HomeActivity.this);
				}
			}
		});
		GuideComponent GC = new GuideComponent(ll, Component.ANCHOR_TOP, Component.FIT_END, 80, -10);
		builder.addComponent(GC);
		guideFour = builder.createGuide();
		guideFour.setShouldCheckLocInWindow(true);
		guideFour.show(HomeActivity.this);

	}

	/**
	 * The dialog appears until the user accepts it once. It cannot be cancelled, so one of the two
	 * buttons must be pressed. Declining closes the database helper and finishes the activity.
	 * Accepting records the flag and only then initializes push.
	 */
	public void showAgreementDialog() {
		if (!SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(HomeActivity.this)) {
			View viewDialog = View.inflate(HomeActivity.this, R.layout.dialog_home_agreement_layout, null);
			TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
			TextView confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
			TextView contentTV = (TextView) viewDialog.findViewById(R.id.contentTV);
			contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
			SpannableString ss = new SpannableString(getString(R.string.dialog_home_agreement_content));
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent it = new Intent(HomeActivity.this, HomeWebView.class);
					it.putExtra("url", ApiEndpoints.PRIVACY_AGREEMENT_URL);
					it.putExtra("title", "嗖嗖买车网络服务协议");
					startActivity(it);
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#F57F17"));
					ds.setUnderlineText(false);
				}
			};
			// The link runs from the first "《" to the last "》", inclusive. The string resource
			// must contain both. Otherwise the start index is -1 and setSpan rejects the range.
			ss.setSpan(clickableSpan, getString(R.string.dialog_home_agreement_content).indexOf("《"), getString(R.string.dialog_home_agreement_content).lastIndexOf("》") + 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			contentTV.setText(ss);
			contentTV.setMovementMethod(LinkMovementMethod.getInstance());
			// A highlight colour of 0 is transparent, so tapping the link leaves no highlight
			// behind.
			contentTV.setHighlightColor(0);
			AlertDialog agreementDialog = new AlertDialog.Builder(HomeActivity.this).setCancelable(false).setView(viewDialog).create();
			cancelTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (agreementDialog.isShowing()) {
						DBHelper.closeDBHelper();
						agreementDialog.dismiss();
						finish();
					}

				}
			});
			confirmTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (agreementDialog.isShowing()) {
						SharedPreferencesManager.getInstance().setHomeAgreementDialogShowed(HomeActivity.this);
						PartnerManager.getInstance().initPush(HomeActivity.this);
						PartnerManager.getInstance().initHMS(HomeActivity.this);
						agreementDialog.dismiss();
					}
				}
			});
			agreementDialog.show();
		}
	}

	/**
	 * With news hidden, the information tab, its icon and its badge area are removed. The weight
	 * sums drop to 3 so the remaining three tabs share the width. The information page stays in
	 * the pager.
	 */
	private void newsHiddenFun() {
		if (SharedPreferencesManager.getInstance().isNewsHidden(this.getApplicationContext())) {
			tabsView.setWeightSum(3);
			((LinearLayout) findViewById(R.id.tabs_icon_ll)).setWeightSum(3);
			((LinearLayout) findViewById(R.id.tabs_badge_ll)).setWeightSum(3);
			findViewById(R.id.rb_infomation).setVisibility(View.GONE);
			findViewById(R.id.tab_infomation_ll).setVisibility(View.GONE);
			vInfomation.setVisibility(View.GONE);
		}
	}

}
