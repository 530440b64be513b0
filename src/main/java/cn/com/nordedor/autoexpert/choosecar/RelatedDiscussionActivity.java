/*
 * Shows a paged list of discussion threads for one car series, whose id comes from the launching
 * intent, with pull-to-refresh for the first page and footer-driven loading of later pages.
 * getDataFromServer is the single fetch path: action type 0 reloads from the start, and any other
 * value appends the page after the last loaded item's time. The isConnectingFlag and isDataEnd
 * fields are shared by the refresh, scroll and footer handlers, so no new fetch starts while one
 * is pending and paging stops once a short page arrives. Rows open the discussion detail screen,
 * and the add button opens the new-discussion screen after a login check.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.RelatedDiscussionBaseBean;
import cn.com.nordedor.autoexpert.beans.RelatedDiscussionBaseBean.RelatedDiscussionBean;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车型相关讨论帖列表
 */
public class RelatedDiscussionActivity extends SubPageFragmentActivity
		implements SwipeRefreshLayout.OnRefreshListener {
	private static final String LOGTAG = "RelatedDiscussionActivity:";
	/**
	 * Built in onCreate from the class name plus the current time, so onDestroy cancels only this
	 * instance's requests.
	 */
	private String sVolleyTag = "";

	private CustomProgressDialog customProgressDialog = null;

	//讨论列表
	private ListView mListView = null;
	private RelatedDiscussionAdapter adapter = null;
	private ArrayList<RelatedDiscussionBean> dataList = null;
	//发讨论
	private ImageView addNewDiscussionBtn = null;

	private TextView noDataView = null;
	//下拉刷新
	private MySwipeRefreshLayout mPullToRefreshLayout = null;
	//底部刷新
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;

	/**
	 * Set before each request and cleared in both the response and the error callback; while it is
	 * true, refresh, scroll and footer taps do not start another fetch.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * True once the server returns fewer than limit items, or none; it hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd = false;

	private String series_id = null;

	/**
	 * Page size sent to the server and compared with each response's size to detect the last page.
	 */
	private int limit = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.related_discussion);
		getActionBar().setTitle("相关讨论");
		series_id = getIntent().getStringExtra("series_id");
		initView();
		// Shows the spinner for the first load; the response or error callback turns it off.
		mPullToRefreshLayout.setRefreshing(true);
		getDataFromServer(0);
	}

	private void initView() {
		noDataView = (TextView) findViewById(R.id.noDataView);
		addNewDiscussionBtn = (ImageView) findViewById(R.id.addNewBtn);
		addNewDiscussionBtn.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when Util.checkAnony returns true is the new-discussion screen opened, with
				// this series passed as the default.
				if (Util.checkAnony(RelatedDiscussionActivity.this, getIntent(),
						"立即登录，买车讨论畅所欲言", true)) {
					Intent intent = new Intent(RelatedDiscussionActivity.this,
							InitiateDiscussionActivity.class);
					intent.putExtra("defaultIds", series_id);
					startActivity(intent);
				}
			}
		});
		dataList = new ArrayList<RelatedDiscussionBean>();
		adapter = new RelatedDiscussionAdapter(this);
		mPullToRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.relatedDiscussPullToRefreshLayout);

		mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.discussionListView);
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView
				.findViewById(R.id.footer_layout);
		// The footer content stays hidden until onScroll finds that more data may exist.
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		// Tapping the footer text is a manual retry path; addMoreData disables it while a page is
		// loading.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectingFlag) {
					addMoreData();
				}
			}
		});
		// The footer is added here, before the adapter is set in the first response, because older
		// ListView versions require footers to be added before setAdapter.
		mListView.addFooterView(mFooterView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible. Example: 10
				// items plus the footer give totalItemCount 11; firstVisibleItem 5 with 6 visible
				// rows gives lastItemCount 11, so loading starts.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !isDataEnd && lastItemCount == totalItemCount
						&& !isConnectingFlag) {
					addMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Kept for onScrollStateChanged, which receives no item counts of its own.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row reports id -1, so taps on it are ignored. Data rows use their
				// position as id, and that position indexes dataList directly because the list has
				// no header views.
				if (id != -1) {
					Intent it = new Intent(RelatedDiscussionActivity.this,
							NewDiscussDetailActivity.class);
					it.putExtra("discussion_id", dataList.get(position).getId());
					startActivity(it);
				}
			}
		});
	}

	private void getDataFromServer(final int action_type) {
		isConnectingFlag = true;
		String url = ApiEndpoints.RELATEDDISCUSSIONURL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("series_id", series_id);
		params.put("limit", String.valueOf(limit));
		// A refresh always restarts from lasttime "0". Paging sends the time of the last loaded
		// item as a cursor, and sends no lasttime at all if the list is empty.
		if(action_type == 0) {
			params.put("lasttime", "0");
		}else if (dataList != null && !dataList.isEmpty()) {
			String lasttime = dataList.get(dataList.size() - 1).getTime();
			params.put("lasttime", lasttime);
		}
		
		GsonRequest<RelatedDiscussionBaseBean> gsonRequest = new GsonRequest<RelatedDiscussionBaseBean>(
				RelatedDiscussionActivity.this, Request.Method.POST, url,
				RelatedDiscussionBaseBean.class,
				new Response.Listener<RelatedDiscussionBaseBean>() {
					@Override
					public void onResponse(RelatedDiscussionBaseBean baseBean) {
						// A first-page response replaces dataList outright. With limit 10, a reply
						// of 7 items marks the end, while a reply of 10 items keeps paging on.
						if (action_type == 0) {
							//加载首页数据
							dataList = baseBean.getData();
							if (dataList == null || dataList.size() < limit) {
								isDataEnd = true;
							}else{
								isDataEnd = false;
							}
						} else {
							List<RelatedDiscussionBean> result = baseBean
									.getData();
							// Appends to the same list the adapter holds, so notifyDataSetChanged
							// below is enough to show the new rows.
							if (result != null && result.size() > 0) {
								dataList.addAll(result);
								if (result.size() < limit) {
									isDataEnd = true;
								} else {
									isDataEnd = false;
								}
							} else {
								isDataEnd = true;
							}
						}
						if (action_type == 0) {
							// The adapter is attached to the list only on the first load; later
							// refreshes just swap its data.
							if (adapter.getData() == null) {
								adapter.setData(new ArrayList<RelatedDiscussionBean>());
								mListView.setAdapter(adapter);
							}
							adapter.setData(dataList);
							adapter.notifyDataSetChanged();
							// The empty-state text is shown when the first page is null or empty.
							if (dataList != null && dataList.size() > 0) {
								noDataView.setVisibility(View.GONE);
							} else {
								noDataView.setVisibility(View.VISIBLE);
							}
							isConnectingFlag = false;
							//下拉刷新界面隐藏
							if (mPullToRefreshLayout.isRefreshing()) {
								mPullToRefreshLayout.setRefreshing(false);
							}
						} else {
							mFooterViewProgress.setVisibility(View.GONE);
							mFooterViewText.setEnabled(true);
							mFooterViewText
									.setText(R.string.pull_to_refresh_footer_label);
							isConnectingFlag = false;
							if (isDataEnd) {
								mFooterViewLayout.setVisibility(View.GONE);
							} else {
								mFooterViewLayout.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the list is left as it was. Only the spinner or footer is
						// reset and the flag cleared, so the user can retry.
						if (action_type == 0) {
							if (isConnectingFlag) {
								mPullToRefreshLayout.setRefreshing(false);
							}
							isConnectingFlag = false;
						} else {
							mFooterViewProgress.setVisibility(View.GONE);
							mFooterViewText.setEnabled(true);
							mFooterViewText
									.setText(R.string.pull_to_refresh_footer_label);
							isConnectingFlag = false;
						}
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	private void addMoreData() {
		if (!isConnectingFlag) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText
					.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(1);
		}
	}

	@Override
	public void onRefresh() {
		// A pull that arrives while a request is pending is dropped and its spinner hidden at
		// once.
		if (!isConnectingFlag) {
			getDataFromServer(0);
		} else {
			if (mPullToRefreshLayout.isRefreshing()) {
				mPullToRefreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag keeps Volley from delivering callbacks that would touch views after
		// the activity is gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
}
