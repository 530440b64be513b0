/*
 * Shows a paged, type-filtered list of news items for the user's followed car series, with
 * pull-to-refresh, load-more and a tap-to-open detail screen. getDataFromServer posts page, type
 * and limit through a Volley queue, and its callbacks fill or extend dataList and set isDataEnd.
 * The callbacks then post a code to handler, which updates the list, footer, spinner and
 * empty-state views. isConnectingFlag is set when a request starts and cleared by the handler. The
 * footer click, scroll end, addMoreData and onRefresh check it before sending another request. The
 * first response with no type fills the spinner, and picking an entry reloads page 1 only when its
 * type differs from the current one.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.beans.MyFollowBean.MyFollowItem;
import cn.com.nordedor.autoexpert.beans.MyFollowBean.MyFollowTypeItem;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.special.CheapCarDetailActivity;
import cn.com.nordedor.autoexpert.special.SpecialCarDetailActivity;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

//关注车系的资讯列表

public class MyFollowActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener{
	private static final String LOGTAG="MyFollowActivity:";               
	/**
	 * Checked in onActivityResult; a RESULT_OK return with this code reloads the list.
	 */
	private static final int REQUEST_FOLLOW_CAR_CODE=1;               
	/**
	 * Codes for messages the network callbacks post to handler, so that view changes run in
	 * handleMessage rather than inside the callbacks.
	 */
	private static final int INITVIEW=1002;
	private static final int HTTP_ERROR=1003;
	private static final int LOAD_MORE=1004;
	private static final int LOAD_MORE_SUCCESS=1005;
	private static final int LOAD_MORE_ERROR=1006;
	private static final int NO_FOLLOW_CAR=1007;
	private RequestQueue  mQueue=null;
	private ListView listView=null;
	private MyFollowAdapter adapter=null;
	private List<MyFollowItem> dataList=null;
	private TextView noDataView=null;
	private TextView noDataArrow=null;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout=null;
	private ProgressBar mFooterViewProgress=null;
	private TextView mFooterViewText=null;
	/**
	 * True from the start of getDataFromServer until handleMessage processes the result, so
	 * scrolling, footer taps and refreshes don't send a second request meanwhile.
	 */
	private boolean isConnectingFlag=false;
	/**
	 * True once a response brings fewer than limit items; while set, the footer is hidden and
	 * scrolling to the bottom loads nothing.
	 */
	private boolean isDataEnd=true;
	private Spinner spinner=null;
	private SpinnerAdapter spinnerAdapter=null;
	private List<MyFollowTypeItem> spinnerData=null;
	private Handler handler=null;
	/**
	 * Page size sent to the server; a page is treated as full only if it holds at least this many
	 * items.
	 */
	private int limit=30;
	/**
	 * One-based page number: set to 1 for a fresh load, raised before each load-more and lowered
	 * again if that load fails.
	 */
	private int page=1;
	/**
	 * Selected type taken from the last first-page response, as a string; null before then, so the
	 * first request carries no type.
	 */
	private String type=null;
	private SwipeRefreshLayout mRefreshLayout=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfollow_list);
		setTitle("资讯");
		mQueue=Volley.newRequestQueue(this);
		noDataView=(TextView)findViewById(R.id.noDataView);
		noDataArrow=(TextView)findViewById(R.id.arrow);
		mRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
		mRefreshLayout.setOnRefreshListener(this);
		listView=(ListView)findViewById(R.id.listView);
		dataList=new ArrayList<MyFollowItem>();
	    adapter=new MyFollowAdapter(this,dataList);
	    // Footer row with a progress bar and a tappable label; its layout stays hidden until a
	    // response shows more pages may exist.
	    mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);     
        mFooterViewLayout= (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);  
        mFooterViewProgress= (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress); 
        mFooterViewText= (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);  
        mFooterViewText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isConnectingFlag){
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
        // The footer is added before setAdapter, as older platform versions require for ListView
        // footers.
        listView.addFooterView(mFooterView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Index just past the last visible row, compared with the row count (footer included)
			// to detect the bottom; e.g. rows 25 to 30 visible gives 25+6=31, equal to 30 items
			// plus the footer, so load-more fires once scrolling stops.
			int lastItemCount=0;
			int totalItemCount=0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads only when scrolling has stopped, more pages may exist, the bottom is
					// in view and no request is running.
					if(!isDataEnd && lastItemCount==totalItemCount && !isConnectingFlag){
						handler.sendEmptyMessage(LOAD_MORE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				this.lastItemCount=firstVisibleItem+visibleItemCount;
				this.totalItemCount=totalItemCount;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The footer row reports id -1 and is ignored; any other id is used as the index
				// into dataList.
				if(id!=-1){
					MyFollowItem itemBean=dataList.get((int)id);
					itemBean.setIs_read(1);
					// The item's type picks the target screen: 1 and 2 open the web view (2 also
					// passes share data), 3 a discussion, 4 and 5 car detail screens, 6 and 7 the
					// series reputation list; other values do nothing.
					switch (itemBean.getType()) {
					case 1:
						Intent it = new Intent(MyFollowActivity.this, HomeWebView.class);
						it.putExtra("title", "评测内容");
						it.putExtra("url", itemBean.getDetail().getDetail_url());
						startActivity(it);
						break;
					case 2:
						Intent it2 = new Intent(MyFollowActivity.this, HomeWebView.class);
						if(itemBean.getShare()!=null){
							it2.putExtra("title",itemBean.getShare().getTitle());
							it2.putExtra("shareTitle", itemBean.getShare().getTitle());
							it2.putExtra("shareUrl",itemBean.getShare().getUrl());
							it2.putExtra("content", itemBean.getShare().getDesc());
						}
						it2.putExtra("url",itemBean.getDetail().getDetail_url());
						// Whether sharing is offered comes from the application object, not from
						// the item.
						boolean flg = ((GlobalVariable) getApplication()).getShare_promotion();
						it2.putExtra("share_flg", flg);
						it2.putExtra("share_type",127);
						startActivity(it2);
						break;
					case 3:
						Intent it3=new Intent(MyFollowActivity.this, NewDiscussDetailActivity.class);
						it3.putExtra("discussion_id", itemBean.getDetail().getDetail_id());
						startActivity(it3);
						break;
					case 4:
						Intent it4=new Intent(MyFollowActivity.this, SpecialCarDetailActivity.class);
						it4.putExtra("special_models_id", itemBean.getDetail().getDetail_id());
						startActivity(it4);
						break;
					case 5:
						Intent it5=new Intent(MyFollowActivity.this, CheapCarDetailActivity.class);
						it5.putExtra("cheap_car_id", itemBean.getDetail().getDetail_id());
						startActivity(it5);
						break;
					case 6:
					case 7:
						Intent it6=new Intent(MyFollowActivity.this, SeriesReputationListActivity.class);
						it6.putExtra("series_id", itemBean.getDetail().getDetail_id());
						startActivity(it6);
						break;
					default:
						break;
					}
				}
			}
		});
		// Created on the UI thread with no looper argument, so every message below runs on the
		// main thread; it exists before any request is sent.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_MORE:
					addMoreData();
					break;
				// Ends a load-more: resets the footer label and progress, clears the busy flag and
				// shows the footer only if more pages may follow.
				case LOAD_MORE_SUCCESS:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag=false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE_ERROR:
					// Undoes the page++ from addMoreData, so the next load-more asks for the same
					// page again.
					page--;
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag=false;
					break;
				// Sent when the first page reports zero followed series: the spinner is hidden and
				// an empty message with an arrow is shown.
				case NO_FOLLOW_CAR:
					adapter.notifyDataSetChanged();
					spinner.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					noDataView.setText("还没有任何资讯");
					noDataArrow.setBackgroundResource(R.drawable.myfollow_nofollowcar_arrow);
					noDataArrow.setVisibility(View.VISIBLE);
					dismissLoadingView();
					if(mRefreshLayout.isRefreshing())
						mRefreshLayout.setRefreshing(false);
					isConnectingFlag=false;
					break;
				// Sent when the first page reports at least one followed series; the empty message
				// appears only if that page held no items.
				case INITVIEW:
					adapter.notifyDataSetChanged();
					spinner.setVisibility(View.VISIBLE);
					if(dataList!=null && dataList.size()>0){
						noDataView.setVisibility(View.GONE);
						noDataArrow.setBackground(null);
						noDataArrow.setVisibility(View.GONE);
					}else{
						noDataView.setVisibility(View.VISIBLE);
						noDataArrow.setVisibility(View.INVISIBLE);
						noDataView.setText("暂无资讯信息");
					}
					if(mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
					dismissLoadingView();
					isConnectingFlag=false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					break;
				case HTTP_ERROR:
					dismissLoadingView();
					if(mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
					isConnectingFlag=false;
				default:
					break;
				}
			}
		};
	    spinner=(Spinner)findViewById(R.id.spinner_types);
	    spinnerData=new ArrayList<MyFollowTypeItem>();
	    spinnerAdapter=new SpinnerAdapter(this,spinnerData);
	    spinner.setAdapter(spinnerAdapter);
	    spinner.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					// The tag is the Integer type set in SpinnerAdapter.getView; matching the
					// current type means the data on screen already fits and nothing is reloaded.
					if(!String.valueOf((Integer)view.getTag()).equalsIgnoreCase(type)){
						page=1;
						showLoadingView(true);
					    getDataFromServer(page, String.valueOf((Integer)view.getTag()));
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    // The spinner stays hidden until INITVIEW shows it.
	    spinner.setVisibility(View.GONE);
	    showLoadingView(true);
		// The first load sends type null, so the server picks the type and sends the spinner
		// options.
		getDataFromServer(page,type);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Builds a POST with page, limit and, only when not blank, type, then queues it; the callbacks
	 * run later and fill shared state that handleMessage reads.
	 */
	private void getDataFromServer(final int requestPage,final String requestType){
		isConnectingFlag=true;
		final String url=((GlobalVariable)getApplication()).getInformationAPI();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("page", String.valueOf(requestPage));
		if(StringUtils.isNotBlank(requestType)){
			params.put("type", requestType);
		}
		params.put("limit", String.valueOf(limit));
		GsonRequest<MyFollowBean> gsonRequest=new GsonRequest<MyFollowBean>(this,
				Request.Method.POST,
				url,
				MyFollowBean.class, 
				new Response.Listener<MyFollowBean>() {

					@Override
					public void onResponse(MyFollowBean baseBean) {
						// Page 1 replaces the list and adopts the server's selected type; e.g. 30
						// items with limit 30 leaves isDataEnd false, while 12 sets it true.
						if(requestPage==1){
                                dataList.clear();
							    dataList.addAll(baseBean.getData().getFlows());
							    type=String.valueOf(baseBean.getData().getTypes().getSelected());
							    if(dataList.size()<limit){
							    	isDataEnd=true;
							    }else{
							    	isDataEnd=false;
							    }
						}else{
							// Later pages append; a null or empty result marks the end without
							// changing the list.
							List<MyFollowItem> result=baseBean.getData().getFlows();
							 if(result!=null && !result.isEmpty()){
								  dataList.addAll(result);
								  if(result.size()<limit){
								    	isDataEnd=true;
								    }else{
								    	isDataEnd=false;
								    }
							 }else{
								 isDataEnd=true;
							 }
						}
						// For page 1 the follow count, not the item count, chooses between
						// INITVIEW and NO_FOLLOW_CAR.
						if(requestPage==1){
						if(baseBean.getData().getFollow_cnt()>0){
							handler.sendEmptyMessage(INITVIEW);
						}else{
							handler.sendEmptyMessage(NO_FOLLOW_CAR);
						}
						}else{
							handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						}
						// Only requests sent with no type add the server's type list to the
						// spinner data, and then the first entry is selected.
						if(StringUtils.isBlank(requestType)){
							spinnerData.addAll(baseBean.getData().getTypes().getSelect_list());
							spinnerAdapter.notifyDataSetChanged();
						    spinner.setSelection(0, true);	
						}
					}
				}, 
				new GsonErrorListener(this){
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// A page-1 failure only ends loading, while a later-page failure also
						// rolls back page; the loading view and refresh indicator are also cleared
						// here directly.
						if(requestPage==1){
						    handler.sendEmptyMessage(HTTP_ERROR);
						}else{
							handler.sendEmptyMessage(LOAD_MORE_ERROR);
						}
						MyFollowActivity.this.dismissLoadingView();
						if(mRefreshLayout.isRefreshing()){
							mRefreshLayout.setRefreshing(false);
						}
						// Writes a log entry through FileUtil.
						FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
					}
				}, 
				params);
		mQueue.add(gsonRequest);
	}
	
	/**
	 * Raises page and requests it with the current type; the guard stops a second request while
	 * one is running.
	 */
	private void addMoreData(){
		if(!isConnectingFlag){
			mFooterViewProgress.setVisibility(View.VISIBLE);
			mFooterViewText.setEnabled(false);
			mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			page++;
			getDataFromServer(page,type);
		}
	}

	@Override
	protected void onResume() {
		((GlobalVariable)getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		((GlobalVariable)getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue when the activity is destroyed.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int responeCode, Intent data) {
		// Reloads with the current page and type; if page is above 1, the response is appended and
		// handled as a load-more.
		if(requestCode==REQUEST_FOLLOW_CAR_CODE && responeCode==RESULT_OK){
			showLoadingView(true);
			getDataFromServer(page,type);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1. If a request is running, the indicator is turned off and
		// no new request is sent.
		if(!isConnectingFlag){
			page=1;
			getDataFromServer(page, type);
		}else{
			if(mRefreshLayout.isRefreshing()){
				mRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	/**
	 * Adapter for the type spinner over the shared spinnerData list; each row's tag carries the
	 * type read by onItemSelected.
	 */
	private static class SpinnerAdapter extends BaseAdapter{
     private List<MyFollowTypeItem> dataList=null;
     private Context context=null;
     public SpinnerAdapter(Context context,List<MyFollowTypeItem> data){
     	this.dataList=data;
     	this.context=context;
     }
		@Override
		public int getCount() {
			// A null list counts as empty.
			return dataList!=null?dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return dataList!=null?dataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyFollowTypeItem bean=dataList.get(position);
			// A new row is inflated on every call; convertView is not reused.
			TextView contentView=(TextView)LayoutInflater.from(context).inflate(R.layout.myfollow_spinner_adapter, null);
			contentView.setText(bean.getName());
			contentView.setTag(Integer.valueOf(bean.getType()));
			// Row height is 40dp turned into pixels with the screen density, e.g. 40 at density
			// 2.0 gives 80 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						Util.dipTopx(40, context.getResources().getDisplayMetrics().density));
			contentView.setLayoutParams(params);
			return contentView;
		}
     }
	
	
}
