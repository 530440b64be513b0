/*
 * Shows the paged search results for a car-series filter. onCreate posts a Handler message that
 * calls getDataFromServer(false), which POSTs the filter string from the intent with a page
 * number; the response replaces or extends mListData, which SeriesListAdapter renders. Scrolling
 * to the bottom requests the next page while mPage < mMaxPage, and isConnecting keeps only one
 * request in flight at a time. After each response the list footers switch between a "load more"
 * row and a discussion prompt. Every request carries sVolleyTag so that onDestroy can cancel this
 * screen's pending calls.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ChooseCarConditionResultBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ChooseCarResultActivity extends BaseFragmentActivity {

	/**
	 * Of the three intent keys, only the filter URL is read in this class; it is sent as the
	 * "params" form field.
	 */
	public static final String INTENT_KEY_FIND_URL = "find_url";
	public static final String INTENT_KEY_MAX_PRICE = "max_price";
	public static final String INTENT_KEY_MIN_PRICE = "min_price";
	private static final String LOGTAG = ChooseCarResultActivity.class
			.getSimpleName() + ":";
	private static final int HANDLER_MESSAGE_GET_INIT_DATA = 1000;
	private static final int HANDLER_MESSAGE_GET_MORE_DATA = 1001;

	/**
	 * Built from the class name plus the current time, so that cancelAllRequest in onDestroy
	 * targets only this instance's requests.
	 */
	private String sVolleyTag = "";
	private String mFindUrl;

	private Handler mHandler = null;
	private ArrayList<ChooseCarConditionResultBean.SeriesBean> mListData;

	/**
	 * mPage is the last page merged into mListData and starts at 1; mMaxPage is the page count
	 * reported by the first-page response.
	 */
	private int mPage = 1;
	private int mMaxPage;

	private ListView mListView;
	/**
	 * Created here so the field is never null. initViewForData replaces it on every first-page
	 * load.
	 */
	private SeriesListAdapter mAdapter = new SeriesListAdapter();
	private LinearLayout mFooterView, mResultFooterLayout;
	private RelativeLayout mFooterViewLayout;
	private TextView mFooterViewText;
	private ProgressBar mFooterViewProgress;
	private LinearLayout mResultFooterView;

	private TextView discussTV;
	private View mNoData;
	
	/**
	 * Set while a request is pending and cleared in both callbacks, so repeated scroll events or
	 * retries during a fetch are ignored.
	 */
	private boolean isConnecting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		mFindUrl = getIntent().getStringExtra(INTENT_KEY_FIND_URL);

		setContentView(R.layout.choosecar_requirement_result);
		setTitle("筛选结果");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		setSlidingMenu(true);

		// The first load and the retry path both go through this message rather than a direct
		// call.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case HANDLER_MESSAGE_GET_INIT_DATA:

						getDataFromServer(false);

						break;

					default:
						break;
				}
			}
		};

		initView();
		// initView must run first because getDataFromServer touches the footer views it creates.
		mHandler.sendEmptyMessage(HANDLER_MESSAGE_GET_INIT_DATA);
		// Records the "SELECT_RESULT" event through PartnerManager each time the screen is
		// created.
		PartnerManager.getInstance().umengEvent(this, "SELECT_RESULT");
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
		// Pending network calls are cancelled before teardown, and queued Handler messages are
		// dropped so no load starts after destroy.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// A retry always reloads from page 1.
		mHandler.sendEmptyMessage(HANDLER_MESSAGE_GET_INIT_DATA);
	}

	/**
	 * Adds two footers in order: the "load more" row, then the discussion prompt. Both stay hidden
	 * until the first response decides which one to show.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.resultLV);

		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);

		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		mListView.addFooterView(mFooterView);

		mResultFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.requirement_result_footer, null);
		mResultFooterLayout = (LinearLayout) mResultFooterView.findViewById(R.id.result_footer_layout);
		mResultFooterLayout.setVisibility(View.GONE);
		discussTV = (TextView) mResultFooterView.findViewById(R.id.discussTV);
		discussTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens InitiateDiscussionActivity only when Util.checkAnony returns true;
				// otherwise that call handles the prompt shown with the login message.
				if (Util.checkAnony(ChooseCarResultActivity.this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
					Intent intent = new Intent(ChooseCarResultActivity.this,InitiateDiscussionActivity.class);
					startActivity(intent);
				}
			}
		});
		mListView.addFooterView(mResultFooterView);
		
		mNoData = this.findViewById(R.id.no_data_tv);
	}

	/**
	 * Runs after each first-page response. It binds a fresh adapter and, only when data exists,
	 * attaches the scroll and click listeners. An empty or null list hides the ListView and shows
	 * mNoData instead.
	 */
	private void initViewForData() {

		mAdapter = new SeriesListAdapter();

		mListView.setAdapter(mAdapter);

		if (mListData != null && !mListData.isEmpty()) {
			mListView.setVisibility(View.VISIBLE);

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int lastItemCount = 0;
				int totalItemCount = 0;

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// totalItemCount counts the two footers as well. For example, 20 rows plus 2
					// footers gives 22, so a first visible item of 15 with 7 visible rows reaches
					// 22 and triggers a load.
					lastItemCount = firstVisibleItem + visibleItemCount;

					this.totalItemCount = totalItemCount;

					// load the next page once the last item is visible
					if (mPage < mMaxPage && lastItemCount == totalItemCount)
						getDataFromServer(true);
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// footer views report an id of -1
					if (-1 != id)
						goSeriesDetailFun(position);
				}

			});
			mNoData.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNoData.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * With isMore false, the list is reset and page 1 is requested. With isMore true, page mPage+1
	 * is requested, but mPage advances only on success, so a failed page is requested again on the
	 * next scroll to the bottom.
	 */
	private void getDataFromServer(final boolean isMore) {

		if(!isConnecting){
			
			isConnecting = true;
			if (!isMore) {
				// A first-page load uses the full loading view, while a "load more" only shows the
				// footer spinner.
				showLoadingView(false);
	
				if (mListData != null) {
					mListData.clear();
					mFooterViewProgress.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
	
			} else {
				mFooterViewProgress.setVisibility(View.VISIBLE);
			}
	
			HashMap<String, String> params = new HashMap<String, String>();
	
			// A blank or missing filter URL is simply left out of the request.
			if (StringUtils.isNotBlank(mFindUrl)) {
				params.put("params", mFindUrl);
			}
	
			if (!isMore) {
				mPage = 1;
				params.put("page", "" + mPage);
			} else {
				// For example, with mPage at 2 this sends "page" = "3".
				params.put("page", "" + (mPage + 1));
			}
	
			GsonRequest<ChooseCarConditionResultBean> gsonRequest = new GsonRequest<ChooseCarConditionResultBean>(
					this, Request.Method.POST, ApiEndpoints.FIND_GET_RESULT_DATA,
					ChooseCarConditionResultBean.class,
					new Response.Listener<ChooseCarConditionResultBean>() {
						@Override
						public void onResponse(ChooseCarConditionResultBean response) {
	
							if (!isMore) {
								// The list reference is replaced by the response's list rather
								// than copied into the old one.
								mListData = response.getData().getSeries();
								mMaxPage = response.getData().getPages();
	
								initViewForData();
								dismissLoadingView();
							} else {
								mListData.addAll(response.getData().getSeries());
								mFooterViewProgress.setVisibility(View.GONE);
								mPage++;
	
								mAdapter.notifyDataSetChanged();
								dismissLoadingView();
							}
	
							// Shows "load more" while pages remain. For example, with mPage 3 of
							// mMaxPage 3, the discussion footer is shown and the load-more row is
							// hidden.
							if (mPage < mMaxPage) {
								mResultFooterLayout.setVisibility(View.GONE);
								mFooterViewLayout.setVisibility(View.VISIBLE);
							} else {
								mResultFooterLayout.setVisibility(View.VISIBLE);
								mFooterViewLayout.setVisibility(View.GONE);
							}
							isConnecting = false;
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
	
							// A first-page failure shows the network-failed view, whose retry
							// leads back through netWorkFailedRetry. A failed "load more" only
							// hides the spinner.
							if (!isMore) {
								dismissLoadingView();
								showNetWorkFailedView();
							} else {
								dismissLoadingView();
								mFooterViewProgress.setVisibility(View.GONE);
							}
							isConnecting = false;
						}
					}, params);
			VolleyRequestQueueManager.getInstance().addRequest(this,
					gsonRequest, sVolleyTag);
		}

	}

	/**
	 * Position indexes mListData directly because the list has footers but no header rows.
	 * ABUtil.isSeriesFlow chooses which series screen is opened.
	 */
	private void goSeriesDetailFun(int position) {

		ChooseCarConditionResultBean.SeriesBean bean = mListData.get(position);

		Intent it = new Intent();
		if (ABUtil.isSeriesFlow(this)) {
			it.setClass(this, SeriesMainActivity.class);
		} else {
			it.setClass(this, SeriesActivity.class);
		}
		it.putExtra("series_id", bean.getSeriesId());
		it.putExtra("series_name", bean.getName());
		startActivity(it);
		PartnerManager.getInstance().umengEvent(this, "SELECT_RESULT_SERIES");
	}

	private class SeriesListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = null;
			view = LayoutInflater.from(ChooseCarResultActivity.this).inflate(R.layout.choosecar_requirement_result_item, null);

			// 图片
			ImageView car_logo = (ImageView) view.findViewById(R.id.car_logo);
			// 车系名称
			TextView seriesNameTv = (TextView) view.findViewById(R.id.seriesNameTv);
			// 指导价
			TextView priceTv = (TextView) view.findViewById(R.id.priceTv);

			ChooseCarConditionResultBean.SeriesBean bean = mListData.get(position);
			
			Glide.with(ChooseCarResultActivity.this)
					.load(bean.getPic())
					.placeholder(R.drawable.default_car_logo_s)
					.dontAnimate()
					.into(car_logo);

			seriesNameTv.setText(bean.getName());
			// Prices arrive as strings, are parsed with Double.valueOf, and are formatted through
			// Util.formatNumber(value, 2, 2); a non-numeric string throws NumberFormatException.
			priceTv.setText("指导价："
					+ Util.formatNumber(
							Double.valueOf(bean.getMinPrice()).doubleValue(),
							2, 2)
					+ "-"
					+ Util.formatNumber(
							Double.valueOf(bean.getMaxPrice()).doubleValue(),
							2, 2) + "万");

			return view;
		}
	}
}
