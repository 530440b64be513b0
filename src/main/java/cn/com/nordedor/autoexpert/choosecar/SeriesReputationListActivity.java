/*
 * Shows the reputation reviews of one car series as a paged list, with a header that sums up the
 * current model and a side drawer that filters by review type, model year and model. The first
 * load posts the series id to the index endpoint, and its response sets the bean. Paging requests,
 * list rows, the header and the drawer all read that bean. Scrolling to the bottom or tapping the
 * footer fetches the next page from the list endpoint and appends it, and confirming the drawer
 * reloads from the index endpoint with the chosen filters. isConnectingFlag and isDataEnd are
 * shared by these paths, so addMoreData requests no page while another request is running or after
 * a short page.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ReputationBaseBean;
import cn.com.nordedor.autoexpert.beans.ReputationDetailBean;
import cn.com.nordedor.autoexpert.beans.ReputationListBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 车型口碑列表页面
 * @ClassName: SeriesReputationListActivity
 */
public class SeriesReputationListActivity extends BaseFragmentActivity{
	
	private static final String LOGTAG="SeriesReputationListActivity:";
	/**
	 * Set in onCreate to the class name plus the current time, so each instance tags its own
	 * Volley requests and onDestroy cancels only those.
	 */
	private String sVolleyTag="";
	private ListView listView=null;
	private ReputationListAdapter adapter=null;
	
	private ArrayList<ReputationListBean> dataList=null;
	private LinearLayout mHeaderView=null;
	
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * True from the start of a request until its response or error is handled; the load-more
	 * triggers check it so page requests don't overlap.
	 */
	private boolean isConnectingFlag = false;
	private boolean isDataEnd = false;
	private LayoutInflater inflater=null;
	
	/**
	 * Page size sent with each paging request; a response with fewer rows than this marks the end
	 * of the data.
	 */
	private int limit=10;
	/**
	 * Next page number to request. Full loads reset it to 1 and each full-size response advances
	 * it, so after a first load of 10 rows the next paging request asks for page 2.
	 */
	private int currentPage=1;
	
	private String series_id="";//车系id
	/**
	 * Data of the latest full load (action type 0 or 2). Paging, list rows, the header and the
	 * drawer all read their model and type from it, and it stays null until the first load
	 * succeeds.
	 */
	private ReputationDetailBean bean=null;
	
	private ArrayList<String> year_list=null;
	private ArrayList<ReputationDetailBean.ModelBean> model_list=null;
	
	
	//drawer menu
	private DrawerLayout drawer_layout=null;
	private ScrollView menu_layout;
	private RadioGroup type_rg=null;
	private RequirementTableGridView years_gv=null;
	private TableAdapter years_adapter=null;
	private Spinner spinner=null;
	private SpinnerAdapter spinnerAdapter=null;
	private ArrayList<ReputationDetailBean.ModelBean> spinner_list=null;
	private TextView confirm_btn=null;
	
	/**
	 * Year highlighted in the drawer; it may differ from the bean's year until the confirm button
	 * triggers a reload.
	 */
	private String year_selected="";//选中的年款
	
	private RelativeLayout drawer_menu_layout=null;
	
	private Dialog price_dialog = null;
	private Dialog subscribe_dialog = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag=getClass().getName()+ Util.getCurTimeLong();
		setContentView(R.layout.series_reputation_list);
		
		//禁用侧滑菜单，通过监听drawer获取打开关闭状态
		getSlidingMenu().setSlidingEnabled(false);
		
		// A series_name extra is used as the title directly; otherwise the name is looked up in
		// the local database by series id, and a blank id leaves the title unchanged.
		series_id=getIntent().getStringExtra("series_id");
		
		if(getIntent().hasExtra("series_name")){
			setTitle(getIntent().getStringExtra("series_name"));
		}else{
			if(StringUtils.isNotBlank(series_id)){
				setTitle(DBHelper.getInstance(this).getSeriesById(series_id).getName());
			}
		}
		
		
		menu_layout=(ScrollView)findViewById(R.id.menu_layout);
		// The drawer content is inflated on its own and added into the scroll view; initDrowerMenu
		// looks up its widgets from this layout.
		drawer_menu_layout=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.series_reputation_menu_layout, null);
		menu_layout.addView(drawer_menu_layout);
		
		drawer_layout=(DrawerLayout)findViewById(R.id.drawer_layout);
		drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener(){
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				// Each opening rebuilds the drawer from the bean, so choices left unconfirmed when
				// the drawer last closed are reset to the loaded filters.
				initDrowerMenu();
			}
			@Override
			public void onDrawerClosed(View drawerView) {
			}
			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		
		mHeaderView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.series_reputation_list_header, null);
		// Stays hidden until a full load fills it in initHeadWithData.
		mHeaderView.setVisibility(View.GONE);
		
		inflater=LayoutInflater.from(this);
		listView=(ListView)findViewById(R.id.listView);
		dataList=new ArrayList<ReputationListBean>();
		adapter=new ReputationListAdapter();
		//添加滚动条到list底部
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		// The footer text also works as a manual load-more button.
		mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isConnectingFlag) {
					addMoreData();
				}
			}
		});
		listView.addHeaderView(mHeaderView);
		listView.addFooterView(mFooterView);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the last item visible. The
				// counts include the header and footer rows, so the bottom counts as reached once
				// the footer is on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&!isDataEnd && lastItemCount == totalItemCount) {
					if (!isConnectingFlag ) {
						addMoreData();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				// Remembered so the idle check above can tell whether the last row is on screen.
				lastItemCount=firstVisibleItem+visibleItemCount;
				this.totalItemCount=totalItemCount;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Header and footer rows report id -1 through the list's wrapping adapter, so only
				// review rows open a detail page.
				if(id!=-1){
					Intent intent=null;
					// The type follows the latest full load, not unconfirmed drawer choices; list
					// rows only exist after that load.
					if("1".equals(bean.getTypes().getSelected())){
						intent=new Intent(SeriesReputationListActivity.this,BuyCarReputationActivity.class);
						intent.putExtra("type", "1");
					}else{
						intent=new Intent(SeriesReputationListActivity.this,UseCarReputationActivity.class);
						intent.putExtra("type", "2");
					}
					// position counts the header view, so the first review row passes 1.
					intent.putExtra("page", position);
					intent.putExtra("cnt", bean.getCnt());
					intent.putExtra("model_id", bean.getModel().getId());
					startActivity(intent);
				}
			}
		});
		// Initial load, which shows the full-screen loading view.
		getDataFromServer(0);
	}
	
	/**
	 * Fills the drawer from the bean: the type radio group, the year grid and a model spinner
	 * filtered to the selected year. Does nothing before the first successful load. It runs on
	 * every drawer opening and after every full load, and each run creates new adapters and
	 * replaces the confirm listener.
	 */
	private void initDrowerMenu(){
		if(bean!=null){
			/**初始化数据**/
			year_selected=bean.getYears().getSelected();
			year_list=bean.getYears().getSelect_list();
			model_list=bean.getModels().getSelect_list();
			spinner_list=new ArrayList<ReputationDetailBean.ModelBean>();
			
			type_rg=(RadioGroup)drawer_menu_layout.findViewById(R.id.type_rg);
			years_gv=(RequirementTableGridView)drawer_menu_layout.findViewById(R.id.years_gv);
			spinner=(Spinner)drawer_menu_layout.findViewById(R.id.models_spinner);
			confirm_btn=(TextView)drawer_menu_layout.findViewById(R.id.confirm_btn);
			
			if("1".equals(bean.getTypes().getSelected())){
				type_rg.check(R.id.buycar_rb);
			}else{
				type_rg.check(R.id.usecar_rb);
			}
			
			years_adapter=new TableAdapter();
			years_gv.setAdapter(years_adapter);

			
			spinnerAdapter=new SpinnerAdapter();
			// spinnerAdapter must exist before resetModelSpinner runs, because that method
			// notifies it after refiltering.
			resetModelSpinner(year_selected);
			spinner.setAdapter(spinnerAdapter);
			// Selects the spinner row whose model id equals the loaded model; if none matches, no
			// selection is set here.
			for(int position=0;position<spinner_list.size();position++){
				if(bean.getModels().getSelected().equals(spinner_list.get(position).getId())){
					spinner.setSelection(position);
					break;
				}
			}
			confirm_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Confirm reloads with the drawer's type and selected model; the year is
					// reflected only through the model choice and is not sent itself.
					drawer_layout.closeDrawer(menu_layout);
					getDataFromServer(2);
				}
			});
		}
	}
	
	
	/**
	 * Grid of model years for the drawer. A fresh view is inflated for each position, and the
	 * selected year is drawn with the checked background and white text.
	 */
	private class TableAdapter extends BaseAdapter{
		@Override
        public int getCount() {
			return year_list!=null?year_list.size():0;
        }
		@Override
        public Object getItem(int position) {
			return year_list.get(position);
        }
		@Override
        public long getItemId(int position) {
	        return position;
        }
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.series_reputation_table_item, null);
			TextView contentCV=(TextView)view.findViewById(R.id.contentCB);
			contentCV.setText(year_list.get(position)+"款");
			if(year_selected.equals(year_list.get(position))){
				contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_checked);
				contentCV.setTextColor(getResources().getColor(R.color.white));
			}else{
				contentCV.setBackgroundResource(R.drawable.requirement_table_item_bg_default);
				contentCV.setTextColor(getResources().getColor(R.color.gray_color3));
			}
			contentCV.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping the year that is already selected does nothing. Tapping another year
					// moves the highlight, refilters the models to that year and selects the first
					// one.
					if(!year_selected.equals(year_list.get(position))){
						year_selected=year_list.get(position);
						notifyDataSetChanged();
						
						resetModelSpinner(year_selected);
						spinner.setSelection(0);
					}
				}
			});
	        return view;
        }
	   
	}
	
	/**
	 * Adapter for the model spinner. It reads the current spinner_list field, so a refilter only
	 * needs a notify, and BaseAdapter reuses getView for the drop-down rows.
	 */
	class SpinnerAdapter extends BaseAdapter{
	    @Override
        public int getCount() {
			return spinner_list!=null?spinner_list.size():0;
        }
	    @Override
        public Object getItem(int position) {
			return spinner_list!=null?spinner_list.get(position):null;
        }
	    @Override
        public long getItemId(int position) {
	        return position;
        }
	    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	    	ReputationDetailBean.ModelBean bean=spinner_list.get(position);
	    	TextView contentView=(TextView)inflater.inflate(R.layout.series_reputation_spinner_adapter, null);
	    	contentView.setText(bean.getName());
	    	// The row keeps the model id as its tag.
	    	contentView.setTag(bean.getId());
	    	// Each row is 40dp tall, converted to pixels with the screen density.
	    	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
	    			Util.dipTopx(40.0F, getResources().getDisplayMetrics().density));
	        contentView.setLayoutParams(params);
	        return contentView;
        } 
	}
	
	/**
	 * Shows the header and writes the loaded model's name, prices, score, strengths, weaknesses
	 * and review count into it. An empty price shows the "not available" text instead of a value
	 * in 10,000 yuan.
	 */
	private void initHeadWithData(){
		//初始化headView
		if(bean!=null){
			mHeaderView.setVisibility(View.VISIBLE); 
			TextView car_name_tv=(TextView)mHeaderView.findViewById(R.id.car_name_tv);
			car_name_tv.setText(bean.getModel().getName());
			
			TextView price_tv=(TextView)mHeaderView.findViewById(R.id.price_tv);
			if(StringUtils.isEmpty(bean.getModel().getPrice())){
				price_tv.setText("厂商指导价：暂无");
			}else{
				price_tv.setText("厂商指导价："+bean.getModel().getPrice()+"万元");
			}
			
			TextView market_price_tv=(TextView)mHeaderView.findViewById(R.id.market_price_tv);
			if(StringUtils.isEmpty(bean.getModel().getMarket_price())){
				market_price_tv.setText("成交均价：暂无");
			}else{
				market_price_tv.setText("成交均价："+bean.getModel().getMarket_price()+"万元");
			}
			
			TextView score_tv=(TextView)mHeaderView.findViewById(R.id.score_tv);
			score_tv.setText(bean.getModel().getScore());
			
			TextView adventage_tv=(TextView)mHeaderView.findViewById(R.id.adventage_tv);
			adventage_tv.setText(bean.getModel().getAdvantage());
			
			TextView shortcoming_tv=(TextView)mHeaderView.findViewById(R.id.shortcoming_tv);
			shortcoming_tv.setText(bean.getModel().getShortcoming());
			
			TextView cnt_tv=(TextView)mHeaderView.findViewById(R.id.cnt_tv);
			// Type 1 labels the count as purchase reviews; any other type labels it as usage
			// reviews.
			if("1".equalsIgnoreCase(bean.getTypes().getSelected())){
				cnt_tv.setText("购车口碑"+bean.getCnt()+"篇");
			}else{
				cnt_tv.setText("用车口碑"+bean.getCnt()+"篇");
			}
			
			TextView market_price_help_tv=(TextView)mHeaderView.findViewById(R.id.market_price_help_tv);
			market_price_help_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The rule text is read from the bean at click time, so it follows the latest
					// full load.
					showPriceTipsDialog("什么是成交均价", bean.getMarket_price_rule(),1);
				}
			});
			
			TextView score_help_tv=(TextView)mHeaderView.findViewById(R.id.score_help_tv);
			score_help_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showPriceTipsDialog("什么是综合评分", bean.getScore_rule(),2);
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.series_reputation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=false;
		// The filter menu item toggles the drawer; other items go to the base class.
		if (R.id.menu_filter == item.getItemId()) { 
			if(drawer_layout.isDrawerOpen(menu_layout)){
				drawer_layout.closeDrawer(menu_layout);
			}else{
				drawer_layout.openDrawer(menu_layout);
			}
			ret=true;
		}else{
			ret=super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	/**
	 * @param action_type 0 首次加载，1 加载更多，2 筛选后重新加载
	 */
	private void getDataFromServer(final int action_type){
		// Only types 0 and 2 show the loading view, and type 0 passes true. Paging shows its
		// progress in the footer instead.
		if(action_type==0){
			showLoadingView(true);
		}else if(2==action_type){
			showLoadingView(false);
		}
		isConnectingFlag = true;
		String url=null;
		HashMap<String, String> params = new HashMap<String, String>();
		// Paging reads the model and type from the latest full load, so it needs a bean and
		// ignores drawer choices that were not confirmed.
		if(action_type==1){
			url=ApiEndpoints.SERIESREPUTATION_LIST_URL;
			params.put("model_id", bean.getModel().getId());
			if("1".equals(bean.getTypes().getSelected())){
				params.put("type", "1");
			}else{
				params.put("type", "2");
			}
			params.put("page",String.valueOf(currentPage));
			params.put("limit",String.valueOf(limit));
		}else if(action_type==2){
			// A filtered reload starts paging again from page 1.
			currentPage=1;
			url=ApiEndpoints.SERIESREPUTATION_INDEX_URL;
			params.put("series_id", series_id);
			// The model id comes from the spinner's selected row, so this type needs
			// initDrowerMenu to have run.
			params.put("model_id", spinner_list.get(spinner.getSelectedItemPosition()).getId());
			// If neither radio button is checked, no type is sent.
			if(type_rg.getCheckedRadioButtonId()==R.id.buycar_rb){
				params.put("type", "1");
			}else if(type_rg.getCheckedRadioButtonId()==R.id.usecar_rb){
				params.put("type", "2");
			}
		}else{
			// The initial load sends only the series id; the model and type are then read from the
			// response.
			currentPage=1;
			url=ApiEndpoints.SERIESREPUTATION_INDEX_URL;
			params.put("series_id", series_id);
		}
	    GsonRequest<ReputationBaseBean> gsonRequest = new GsonRequest<ReputationBaseBean>(this, Request.Method.POST, url, ReputationBaseBean.class, new Response.Listener<ReputationBaseBean>(){
			@Override
            public void onResponse(ReputationBaseBean baseBean) {
				// Full loads replace the bean and the whole list. A response with fewer than limit
				// rows ends paging; otherwise the page counter moves on, so 10 rows with limit 10
				// move currentPage from 1 to 2.
				if(action_type==0||action_type==2){
					bean=baseBean.getData();
					dataList=baseBean.getData().getList();
					
					if (dataList == null || dataList.size() < limit) {
		        		isDataEnd = true;
		        	} else {
		        		isDataEnd = false;
		        		currentPage++;
		        	}
				}else{
					// A page is appended to the loaded rows. An empty or null page ends paging
					// without appending anything, while a page of 7 rows with limit 10 is appended
					// and then ends paging.
					List<ReputationListBean> result = baseBean.getData().getList();
					if (result == null||result.isEmpty()) {
						isDataEnd = true;
			        } else {
			        	dataList.addAll(baseBean.getData().getList());
			        	if (result.size() < limit) {
			        		isDataEnd = true;
			        	} else {
			        		isDataEnd = false;
			        		currentPage++;
			        	}
			        	
			        }
				}
				if(action_type==0||action_type==2){
					// An absent list becomes empty, so the adapter and later appends have a list
					// to work on.
					if (dataList == null) {
						dataList = new ArrayList<ReputationListBean>();
			        }
					// The drawer and header are rebuilt from the new bean before the list is
					// redrawn, because rows also read the type from the bean.
					initDrowerMenu();
					initHeadWithData();
					adapter.notifyDataSetChanged();
				    dismissLoadingView();
				    isConnectingFlag = false;
				    // At the end of the data the footer shows the no-more text; otherwise it stays
				    // hidden until the next load.
				    if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.VISIBLE);
						mFooterViewText.setText("没有更多了");
						mFooterViewText.setVisibility(View.VISIBLE);
					} else {
						mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
						mFooterViewText.setVisibility(View.GONE);
						mFooterViewLayout.setVisibility(View.GONE);
					}
					// Scrolls back to the top after a full reload.
					listView.setSelection(0);
				}else{
					// Undoes the footer changes that addMoreData made before the request.
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isConnectingFlag = false;
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.VISIBLE);
						mFooterViewText.setText("没有更多了");
						mFooterViewText.setVisibility(View.VISIBLE);
					} else {
						mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
						mFooterViewText.setVisibility(View.GONE);
						mFooterViewLayout.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
        }, new GsonErrorListener(this)
		{
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            	// A failed initial load shows the network failure view, whose retry goes through
            	// netWorkFailedRetry. A failed filtered reload only hides the loading view and
            	// keeps the earlier data.
            	if(action_type==0||action_type==2){
	                dismissLoadingView();
	                isConnectingFlag = false;
	                if (action_type==0) {
	                    showNetWorkFailedView();
	                }
            	}else{
            		// A failed page leaves currentPage and isDataEnd unchanged, so the next
            		// trigger asks for the same page again.
            		mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.VISIBLE);
						mFooterViewText.setText("没有更多了");
						mFooterViewText.setVisibility(View.VISIBLE);
					} else {
						mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
						mFooterViewText.setVisibility(View.GONE);
						mFooterViewLayout.setVisibility(View.GONE);
					}
					isConnectingFlag = false;
            	}
            	FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
            }
        }, params);
	    // The request is queued under this instance's tag so onDestroy can cancel it.
	    VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}
	
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// Retries with the initial load.
		getDataFromServer(0);
	}
	
	private void addMoreData() {
		// Ignored while a request is running or after the last page.
		if (isConnectingFlag || isDataEnd) {
			return;
		}
		// While the page loads, the footer shows the progress bar and a disabled label; the
		// response and error handlers restore it.
		mFooterViewProgress.setVisibility(View.VISIBLE);
		mFooterViewText.setEnabled(false);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mFooterViewText.setVisibility(View.GONE);
		getDataFromServer(1);
	}
	/**
	 * 重置下拉框数据
	 * @param year
	 */
	private void resetModelSpinner(String year){
		// Builds a new list of the models whose year equals the given year, keeping model_list
		// order, then notifies the spinner. It needs model_list and spinnerAdapter, both set by
		// initDrowerMenu. A year with no models leaves the spinner empty.
		spinner_list=new ArrayList<ReputationDetailBean.ModelBean>();
		for(ReputationDetailBean.ModelBean mbean:model_list){
			if(year.equals(mbean.getYear())){
				spinner_list.add(mbean);
			}
		}
		spinnerAdapter.notifyDataSetChanged();
	}
	/**
	 * 提示
	 * 
	 * @param title
	 * @param content
	 * @param type
	 */
	private void showPriceTipsDialog(String title, String content,int type) {
		// Builds a new dialog on each call; type 1 shows one title image and any other type shows
		// the other.
		price_dialog = new Dialog(this, R.style.cornersDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.series_reputation_tips_dialog_layout, null);
		ImageView titleIV=(ImageView)view.findViewById(R.id.titleIV);
		if(1==type){
			titleIV.setImageResource(R.drawable.img_quotedetail_tips1);
		}else{
			titleIV.setImageResource(R.drawable.img_series_reputation_tips1);
		}
		TextView titleView = (TextView) view.findViewById(R.id.titleTV);
		titleView.setText(title);
		TextView contentView = (TextView) view.findViewById(R.id.contentTV);
		contentView.setText(content);

		view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						price_dialog.dismiss();
					}
				});

		price_dialog.setContentView(view);
		price_dialog.show();

		// The window size is set after show, so the dialog spans the screen width and wraps the
		// height of its content.
		WindowManager.LayoutParams lp = price_dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		price_dialog.getWindow().setAttributes(lp);
	}
	/**
	 * 提示
	 * 
	 * @param content
	 */
	private void showSubscribeDialog(String content) {
		// Built once and then reused. The content text is applied only when the dialog is first
		// created, so later calls show the text from the first call.
		if (subscribe_dialog == null) {
			subscribe_dialog = new Dialog(this, R.style.cornersDialog);
			
			View view = LayoutInflater.from(this).inflate(R.layout.series_reputation_tips_dialog_layout, null);
			ImageView titleIV=(ImageView)view.findViewById(R.id.titleIV);
			titleIV.setImageResource(R.drawable.img_series_reputation_tips2);
			
			TextView contentView = (TextView) view.findViewById(R.id.tv_content);
			contentView.setText(content);
			view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					subscribe_dialog.dismiss();
				}
			});
			
			subscribe_dialog.setContentView(view);
		}
		subscribe_dialog.show();

		WindowManager.LayoutParams lp = subscribe_dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		subscribe_dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Review rows for the list. Each call inflates a new row. The price line shows the deal price
	 * in 10,000 yuan for purchase reviews and the current mileage for usage reviews, based on the
	 * bean's loaded type.
	 */
	class ReputationListAdapter extends BaseAdapter{
		@Override
        public int getCount() {
			return dataList!=null?dataList.size():0;
        }
		@Override
        public Object getItem(int position) {
			return dataList!=null?dataList.get(position):null;
        }
		@Override
        public long getItemId(int position) {
			return position;
        }
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			if (dataList != null && dataList.get(position) != null) {
				ReputationListBean list_bean=dataList.get(position);
				
				convertView = inflater.inflate(R.layout.series_reputation_list_item, null);
				TextView time_tv=(TextView)convertView.findViewById(R.id.time_tv);
				time_tv.setText(list_bean.getDate()+"更新");
				
				TextView name_tv=(TextView)convertView.findViewById(R.id.name_tv);
				name_tv.setText(list_bean.getUser_name());
				
				TextView price_tv=(TextView)convertView.findViewById(R.id.price_tv);
				if("1".equals(bean.getTypes().getSelected())){
					price_tv.setText("成交价："+list_bean.getPrice()+"万元");
				}else{
					price_tv.setText("当前里程："+list_bean.getMileage()+"KM");
				}
				
				TextView city_tv=(TextView)convertView.findViewById(R.id.city_tv);
				city_tv.setText(list_bean.getCity_name()+"购车");
				
				TextView title_tv=(TextView)convertView.findViewById(R.id.title_tv);
				title_tv.setText(list_bean.getTitle());
				
			}
			return convertView;
        }
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Cancels this instance's pending requests before the activity is torn down, so their
		// callbacks are not delivered.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
