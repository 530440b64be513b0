/*
 * Shows a paged list of reviews for the car series passed in the "series_id" extra, loading each
 * page with a Volley POST that returns a lasttime cursor. The first load and retries use action
 * type 0, which replaces the list; later pages use action type 1, which appends, and start either
 * when scrolling stops at the bottom or when the footer text is tapped. The isConnectingFlag and
 * isDataEnd fields are shared by the scroll listener, the footer and the response callbacks, so
 * that only one request runs at a time and the footer hides once the last page has arrived.
 * Tapping a row opens one of two web view activities for that review.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.ReviewsListBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewsListActivity extends SubPageFragmentActivity {
	private final static String LOGTAG = "ReviewsListActivity:";
	/**
	 * Built in onCreate from the class name and the current time, and attached to every request so
	 * onDestroy can cancel them all.
	 */
	private String sVolleyTag = "";

	private CustomProgressDialog customProgressDialog = null;
	private ListView listView = null;
	private ReviewsListAdapter adapter = null;
	private List<ReviewsListBaseBean.ReviewsBean> dataList = null;
	private TextView noDataView = null;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * Set when a request starts and cleared in both the success and the error callback, so a
	 * scroll or a footer tap never starts a second request.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * Becomes true when a page comes back with fewer than limit items, or empty; the scroll
	 * listener and the paging callback then hide the footer.
	 */
	private boolean isDataEnd = false;
	private LayoutInflater inflater = null;
	private int limit = 30;// 默认一次请求返回30条数据
	/**
	 * Cursor from the latest successful response; only page requests (action type 1) send it.
	 */
	private long lasttime = 0;

	// =========================================================================
	// Life Cycle
	// =========================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.reviews_list);

		getActionBar().setTitle("相关评测");// 设置标题

		noDataView = (TextView) findViewById(R.id.noDataView);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.listView);
		dataList = new ArrayList<ReviewsListBaseBean.ReviewsBean>();
		adapter = new ReviewsListAdapter(this);
		// The footer is added before setAdapter, because older Android versions throw if
		// addFooterView follows setAdapter.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		// 默认不显示底部视图
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);

		// Manual way to load the next page, used when the scroll-stop check did not fire or a page
		// request failed.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectingFlag) {
					addMoreData();// 添加更多数据
				}
			}
		});
		listView.addFooterView(mFooterView);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The list view's counts include the footer. With 30 rows it reports total 31, so
			// lastItemCount reaches 31 only when the footer row is visible (first 21 + 10
			// visible).
			int lastItemCount = 0;
			int totalItemCount = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd) {
					if (lastItemCount == totalItemCount) {// 如果在最后一项，则添加更多数据
						if (!isConnectingFlag) {
							addMoreData();// 添加更多数据
						}
					}
				}
			}

			// Runs on every scroll event, so the footer's visibility follows isDataEnd.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				this.lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView gives the footer the id -1, while the adapter's own ids are positions,
				// so this skips footer taps and lets position index dataList directly.
				if (id != -1) {
					Intent it;
					// The Util check on the review's wap url chooses between the in-app detail
					// page and the outside news page; the extras are the same for both.
					if (Util.isSosoAppUrl(dataList.get(position).getWap_url())) {
						it = new Intent(ReviewsListActivity.this, InformationDetailWebViewActivity.class);
					} else {
						it = new Intent(ReviewsListActivity.this, OutsideNewsDetailWebViewActivity.class);
					}
					it.putExtra("title", "评测内容");
					it.putExtra("url", dataList.get(position).getWap_url());
					it.putExtra("newID", dataList.get(position).getNew_id());
					it.putExtra("content", dataList.get(position).getTitle());
					it.putExtra("share_type", 127);
					it.putExtra("share_flg", true);
					startActivity(it);
				}
			}
		});

		showDialog();
		getDataFromServer(0);// 从服务器取数据
	}

	/**
	 * Action type 0 is the first load or a retry and replaces the list; any other value fetches
	 * the next page and appends it.
	 */
	private void getDataFromServer(final int action_type) {
		isConnectingFlag = true;
		String url = ApiEndpoints.GET_REVIEWS_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// A first load always sends 0, so a retry starts from the beginning even after pages have
		// moved the cursor.
		if (action_type == 0)
			params.put("lasttime", "0");
		else
			params.put("lasttime", String.valueOf(lasttime));
		params.put("series_id", getIntent().getStringExtra("series_id"));
		params.put("limit", String.valueOf(limit));
		GsonRequest<ReviewsListBaseBean> gsonRequest = new GsonRequest<ReviewsListBaseBean>(this, Request.Method.POST, url, ReviewsListBaseBean.class, new Response.Listener<ReviewsListBaseBean>() {

			@Override
			public void onResponse(ReviewsListBaseBean baseBean) {
				// The cursor is updated on every success, before either branch, so the next page
				// continues from this response.
				lasttime = baseBean.getData().getLasttime();
				if (action_type == 0) {
					// The field is replaced with the response list, which may be null; the adapter
					// reads the field and returns 0 rows for null.
					dataList = baseBean.getData().getList();
					// A full page means more may exist. With limit 30, a page of 30 keeps paging
					// on, while 12 ends it.
					if (dataList == null || dataList.size() < limit) {
						isDataEnd = true;
					} else {
						isDataEnd = false;
					}
				} else {
					List<ReviewsListBaseBean.ReviewsBean> result = baseBean.getData().getList();
					// 如果没有新的数据时
					if (result == null || result.isEmpty()) {
						isDataEnd = true;
					} else {
						dataList.addAll(result);
						if (result.size() < limit) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
					}
				}

				if (action_type == 0) {
					adapter.notifyDataSetChanged();

					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
						noDataView.setVisibility(View.VISIBLE);
					}
					dismissDialog();
					isConnectingFlag = false;
				} else {
					// Resets the footer from its loading state so the user can page again.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					// 更新后判断是否有更多数据能加载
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
				if (action_type == 0) {
					dismissDialog();
					isConnectingFlag = false;
					showNetWorkFailedView();
				} else {
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
				}
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
		}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	/**
	 * Restarts from the first page with the progress dialog, as on create.
	 */
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		showDialog();
		getDataFromServer(0);
	}

	/**
	 * Puts the footer in its loading state (spinner shown, text disabled) before requesting the
	 * page.
	 */
	private void addMoreData() {
		if (!isConnectingFlag) {
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			getDataFromServer(1);
		}
	}

	/**
	 * The dialog is created lazily, and dismissDialog nulls it, so every first load or retry gets
	 * a new dialog.
	 */
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(ReviewsListActivity.this);
			customProgressDialog.setTouchAble(false);
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests with this tag are cancelled so their listeners do not touch views after
		// the activity is gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the resume event to PartnerManager; onPause does the same for pause.
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	/**
	 * Reads the outer dataList field directly, so a list replaced on the first load needs only
	 * notifyDataSetChanged.
	 */
	class ReviewsListAdapter extends BaseAdapter {
		private Context mContext;

		public ReviewsListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A null list or a null entry returns convertView unchanged, which can be null.
			if (dataList == null || dataList.get(position) == null) {
				return convertView;
			} else {
				ReviewsListBaseBean.ReviewsBean bean = dataList.get(position);
				// A new row is inflated on every call and convertView is not reused.
				convertView = inflater.inflate(R.layout.reviews_list_item, null);

				ImageView carLogo = (ImageView) convertView.findViewById(R.id.carLogo);
				Glide // use image loader
						.with(mContext).load(bean.getSrc()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(carLogo);

				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(bean.getTitle());

				TextView source = (TextView) convertView.findViewById(R.id.source);
				source.setText(bean.getSource());

				TextView date = (TextView) convertView.findViewById(R.id.date);
				// publish_at is passed to Util.changeDate as a string with the pattern yyyy-MM-dd.
				date.setText(Util.changeDate(String.valueOf(bean.getPublish_at()), "yyyy-MM-dd"));
			}
			return convertView;
		}
	}
}
