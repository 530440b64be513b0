/*
 * Shows a paged list of topics matching a search key taken from the intent, loaded by POST through
 * the shared Volley queue, and opens ThemeDetailActivity when a row is tapped. onCreate reads the
 * key and starts a first-page load, and the scroll listener starts further pages once the footer
 * row is reached. getDataFromServer shares isConnectingFlag, isDataEnd and page with that
 * listener. Its callbacks fill mListData and update the footer. Every request carries a
 * per-instance tag that onDestroy cancels.
 */
package cn.com.nordedor.autoexpert.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.AboutThemeListBean;
import cn.com.nordedor.autoexpert.beans.TopicTypeDataBean;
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
import java.util.Map;

public class AboutThemeListActivity extends BaseFragmentActivity {

	/**
	 * Class name plus creation time, so that onDestroy cancels only this instance's requests and
	 * not those of another instance of the same screen.
	 */
	private String sVolleyTag = "";
	
	public static final String INTENT_KEY_KEY = "key";
	
	private ListView mListView;
	private LinearLayout mFooterView = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	private View mFooterViewLayout = null;
	
	/**
	 * True while a request is in flight; the scroll listener checks it so a second page load is
	 * not started on top of it.
	 */
	private boolean isConnectingFlag = false;
	
	private int pageLimit = 20;
	/**
	 * The page number last reported by the server; a load-more asks for page + 1.
	 */
	private int page = 1;
	
	private String key;
	
	private List<TopicTypeDataBean> mListData = new ArrayList<TopicTypeDataBean>();
	
	private AboutThemeListAdapter mAdapter = new AboutThemeListAdapter();
	
	/**
	 * Set once a response brings no data or fewer than pageLimit topics; it hides the footer and
	 * blocks further load-more.
	 */
	private boolean isDataEnd = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		
		setContentView(R.layout.about_theme_list_layout);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("相关主题");
		
		key = getIntent().getStringExtra(INTENT_KEY_KEY);
		
		initView();
		
		getDataFromServer(false);
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(AboutThemeListActivity.this, ThemeDetailActivity.class);
				it.putExtra("type", "2");
				it.putExtra("sub_id", mListData.get(position).getId());
				startActivity(it);
			}
		});
		
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		
		// Not selectable, so taps on the footer never reach the item listener; it still counts in
		// the totalItemCount that onScroll receives.
		mListView.addFooterView(mFooterView, null, false);
		
		mListView.setAdapter(mAdapter);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row (the footer included) on
				// screen, more data exists and no request is running. Example: 20 topics plus the
				// footer give 21 rows; with first visible 14 and 7 visible, lastItemCount is 21,
				// which matches.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd && (lastItemCount == totalItemCount) && (!isConnectingFlag)) {
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					
					getDataFromServer(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				
				// One past the last visible position, compared with the row count when scrolling
				// stops.
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
	}
	
	private void getDataFromServer(final boolean isMore) {
		// Set before the request goes out so the scroll listener skips load-more until a callback
		// resets it.
		isConnectingFlag = true;
		if(!isMore) {
			showLoadingView(true);
		}
		
		String url = ApiEndpoints.INFORMATION_SEARCH_TOPIC_URL;
		
		Map<String, String> parameter = new HashMap<String, String>();
		
		parameter.put("key", key);
		if(isMore) {
			// page itself is not advanced here; onResponse overwrites it with the server's value,
			// so a failed load-more asks for the same page again.
			parameter.put("page", (page + 1) + "");
		} else {
			// A fresh load restarts at page 1, and onResponse then clears the list instead of
			// appending to it.
			page = 1;
			parameter.put("page", page + "");
		}
		parameter.put("limit", pageLimit + "");
		
		// method 1 is POST
		GsonRequest<AboutThemeListBean> gsonRequest = new GsonRequest<AboutThemeListBean>(this, Request.Method.POST, url,
				AboutThemeListBean.class, new Response.Listener<AboutThemeListBean>() {
					@Override
					public void onResponse(AboutThemeListBean response) {
						if (response != null && response.getData() != null) {
							page = response.getData().getPage();
							if (!isMore) {
								mListData.clear();
							}
							
							mListData.addAll(response.getData().getTopicType());
							mAdapter.notifyDataSetChanged();
						}
						
						if(response == null || response.getData() == null
								|| pageLimit > response.getData().getTopicType().size()) {
							isDataEnd = true;
						} else {
							isDataEnd = false;
						}
						
						if(!isMore) {
							dismissLoadingView();
						} else {
							mFooterViewProgress.setVisibility(View.GONE);
							mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
							if(isDataEnd) {
								mFooterViewLayout.setVisibility(View.GONE);
							} else {
								mFooterViewLayout.setVisibility(View.VISIBLE);
							}
						}
						isConnectingFlag = false;
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// A failed first-page load swaps the loading view for the network-failed
						// view, whose retry goes through netWorkFailedRetry.
						if(!isMore) {
							dismissLoadingView();
							showNetWorkFailedView();
						} else {
							mFooterViewProgress.setVisibility(View.GONE);
							mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
							if(isDataEnd) {
								mFooterViewLayout.setVisibility(View.GONE);
							} else {
								mFooterViewLayout.setVisibility(View.VISIBLE);
							}
							isConnectingFlag = false;
						}
					}
				}, parameter);
		
		// Tagged with sVolleyTag instead of the class name, so onDestroy cancels through
		// cancelAllRequest(Object).
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}
	
	private class AboutThemeListAdapter extends BaseAdapter {
		
		/**
		 * One holder field is shared across getView calls; each call reassigns it before use.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mListData.size();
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
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AboutThemeListActivity.this, R.layout.about_theme_list_item_layout, null);
				holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
				holder.subCntTV = (TextView) convertView.findViewById(R.id.sub_cnt_tv);
				holder.divider = convertView.findViewById(R.id.divider);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleTV.setText(mListData.get(position).getTitle());
			holder.subCntTV.setText(mListData.get(position).getSubscribe_cnt() + "人订阅");
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView titleTV;
			TextView subCntTV;
			View divider;
		}
	}
	
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// A retry repeats the full first-page load, resetting page to 1.
		getDataFromServer(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending requests before teardown, so Volley does not deliver their callbacks to
		// this activity's views afterwards.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
