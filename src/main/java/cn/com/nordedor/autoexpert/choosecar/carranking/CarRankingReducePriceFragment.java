/*
 * Shows a ranked list of car series with price reductions, loaded by POST and filtered through
 * three drop-down menus for manufacturer type, level and price. After onActivityCreated builds the
 * views with initView, getData runs once the fragment is visible and nothing is loaded yet. Each
 * response replaces mData, and initData then builds the menus (only on the first response, guarded
 * by bInited) and refreshes the list. A menu pick stores its position, retitles the tab and calls
 * getData again, which sends the picked values as parameters. isConnectingFlag keeps requests from
 * overlapping, and every request carries sVolleyTag so onDestroy can cancel them all together.
 */
package cn.com.nordedor.autoexpert.choosecar.carranking;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarRankingBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.dropdownmenu.DropDownMenu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 选车汇-车型排行-降价
 */
public class CarRankingReducePriceFragment extends Fragment {
	private static final String LOGTAG = "CarRankingReducePriceFragment:";
	
	/**
	 * Built in onActivityCreated from the class name plus the current time, so this instance's
	 * requests can be cancelled as one group in onDestroy.
	 */
	private String sVolleyTag = "";
	private View mView;
	private View mProgress;
	/**
	 * Set once initData has built the menus; later responses only refresh the list, so the menu
	 * entries always come from the first successful response.
	 */
	private boolean bInited = false;
	
	private View mNoDataView;
	
	private View mFailedView = null;
	private View mFailedRetryView = null;
	
	private DropDownMenu mDropDownMenu;
	private LinearLayout mContentLayout;
	private ListView mListView;
	
	private CarRankingReducePriceListAdapter mAdapter;
	
	/**
	 * Replaced by every successful response; the list adapter, item clicks and the parameter
	 * lookups in getData all index into whichever response arrived last.
	 */
	private CarRankingBean.CarRankingDataBean mData;// 原始接口数据
	
	private String[] headers = {"厂商", "级别", "价格"};
	private List<View> popupViews = new ArrayList<>();
	private View mBrandPopupView,mLevelPopupView ,mPricePopupView;
	private GridView mBrandPopupGV, mLevelPopupGV, mPricePopupGV;

	private CarRankingMenuPopupAdapter mBrandAdapter, mLevelAdapter, mPriceAdapter;
	/**
	 * Position 0 in each menu means no filter: no parameter is sent and the tab shows its header
	 * text.
	 */
	private int mBrandPopupPostition = 0;
	private int mLevelPopupPostition = 0;
	private int mPricePopupPostition = 0;

	/**
	 * True from the moment getData sends a request until its response or error arrives; menu picks
	 * made meanwhile are ignored.
	 */
	private boolean isConnectingFlag = false;//正在标准连接标识
	
	public static CarRankingReducePriceFragment newInstance() {
		CarRankingReducePriceFragment fragment = new CarRankingReducePriceFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.car_ranking_layout,container, false);

		return mView;
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        sVolleyTag  = this.getClass().getName() + Util.getCurTimeLong();
        
        initView();
        
        // If the fragment is not visible yet, loading waits for setUserVisibleHint instead.
        if (getUserVisibleHint() && mData == null){
        	getData();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPageEnd(getClass().getSimpleName());
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // 关闭下拉菜单
        if (!isVisibleToUser && mDropDownMenu != null && mDropDownMenu.isShowing()){
        	mDropDownMenu.closeMenu();
        }
        
        // setUserVisibleHint can be called before initView has run, and getData needs mProgress;
        // in that case the load happens in onActivityCreated instead.
        if (getUserVisibleHint() && mData == null && mProgress != null) {
        	getData();
        }
    }
	
	private void initView(){
		mNoDataView = mView.findViewById(R.id.no_data_tv);
		mProgress = mView.findViewById(R.id.progress);
		
		// 初始化下拉菜单
		mDropDownMenu = (DropDownMenu)mView.findViewById(R.id.dropdownmenu);
		
		// All three popups inflate the same layout, each giving its own grid.
		mBrandPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
		mBrandPopupGV = (GridView) mBrandPopupView.findViewById(R.id.gv);

		mLevelPopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
		mLevelPopupGV = (GridView) mLevelPopupView.findViewById(R.id.gv);

		mPricePopupView = getLayoutInflater().inflate(R.layout.car_ranking_menu_popup_view, null);
		mPricePopupGV = (GridView) mPricePopupView.findViewById(R.id.gv);

		// The list lives in a separate content layout that initData hands to the drop-down menu
		// rather than adding it to mView.
		mContentLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.car_ranking_content_view, null);
		mListView = (ListView)mContentLayout.findViewById(R.id.listview);
		mAdapter = new CarRankingReducePriceListAdapter();
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so -1 only appears for a row the adapter does
                // not supply.
                if (id == -1)
                {
                    return;
                }
                
                Intent it = new Intent();
                // ABUtil decides which series screen opens; both receive the same extras.
                if (ABUtil.isSeriesFlow(getContext()))
                {
                    it.setClass(getActivity(), SeriesMainActivity.class);
                } else
                {
                    it.setClass(getActivity(), SeriesActivity.class);
                }
                // The click position indexes mData.getTop() directly, matching the adapter's rows.
                it.putExtra("series_id", mData.getTop().get(position).getId());
                it.putExtra("series_name", mData.getTop().get(position).getName());
                startActivity(it);
            }
        });
	}
	
	private void initData(){
		// Menus are built only for the first non-null data; on later calls this whole block is
		// skipped.
		if (mData != null && !bInited){

			// 厂商数据初始化
			if (mData.getType() != null && mData.getType().size() > 0) {
				// Type names become the labels, while getData later sends the matching getValue as
				// is_imported.
				ArrayList<String> brandList = new ArrayList<>();
				for (int i = 0; i < mData.getType().size(); i++) {
					brandList.add(mData.getType().get(i).getName());
				}
				mBrandAdapter = new CarRankingMenuPopupAdapter(getContext(), brandList);
				mBrandPopupGV.setAdapter(mBrandAdapter);
				popupViews.add(mBrandPopupView);

				mBrandPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
						if (!isConnectingFlag) {
							mBrandAdapter.setCheckItem(i);
							mBrandPopupPostition = i;

							// Picking entry 0 restores the header "厂商"; any other pick shows the
							// chosen name on the tab.
							mDropDownMenu.setTabText(mBrandPopupPostition == 0 ? headers[0] : mData.getType().get(i).getName());
							getData();
						}

						// The menu closes even when the pick was ignored because a request was
						// still running.
						mDropDownMenu.closeMenu();

					}
				});
				// Highlights the stored position, which is 0 the first time.
				mBrandAdapter.setCheckItem(mBrandPopupPostition);
			}

			// 级别数据初始化
			if(mData.getLevel()!=null&&mData.getLevel().size()>0) {
				// Level strings serve both as labels and as the level parameter values.
				mLevelAdapter = new CarRankingMenuPopupAdapter(getContext(), mData.getLevel());
				mLevelPopupGV.setAdapter(mLevelAdapter);
				popupViews.add(mLevelPopupView);

				mLevelPopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
						if (!isConnectingFlag) {
							mLevelAdapter.setCheckItem(i);
							mLevelPopupPostition = i;

							mDropDownMenu.setTabText(mLevelPopupPostition == 0 ? headers[1] : mData.getLevel().get(i));
							getData();
						}

						mDropDownMenu.closeMenu();
					}
				});
				mLevelAdapter.setCheckItem(mLevelPopupPostition);
			}

			// 价格数据初始化
			if(mData.getPrices()!=null&&mData.getPrices().size()>0) {
				// Price labels come from getValue, but getData sends getKey of the same entry as
				// prices.
				ArrayList<String> priceList = new ArrayList<>();
				for (int i = 0; i < mData.getPrices().size(); i++) {
					priceList.add(mData.getPrices().get(i).getValue());
				}
				mPriceAdapter = new CarRankingMenuPopupAdapter(getContext(), priceList);
				mPricePopupGV.setAdapter(mPriceAdapter);
				popupViews.add(mPricePopupView);


				mPricePopupGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
						if (!isConnectingFlag) {
							mPriceAdapter.setCheckItem(i);
							mPricePopupPostition = i;

							mDropDownMenu.setTabText(mPricePopupPostition == 0 ? headers[2] : mData.getPrices().get(i).getValue());
							getData();
						}

						mDropDownMenu.closeMenu();
					}
				});
				mPriceAdapter.setCheckItem(mPricePopupPostition);
			}

			// Only the categories with data have a popup, so each tab label is picked to match.
			List<String> tabTexts = new ArrayList<>();
			if (popupViews.contains(mBrandPopupView)) tabTexts.add(headers[0]);
			if (popupViews.contains(mLevelPopupView)) tabTexts.add(headers[1]);
			if (popupViews.contains(mPricePopupView)) tabTexts.add(headers[2]);
			// Tabs, popups and content are passed together, so the three lists must stay the same
			// length and in the same order.
			mDropDownMenu.setDropDownMenu(tabTexts, popupViews, mContentLayout);

			mDropDownMenu.setVisibility(View.VISIBLE);
			
			bInited = true;
		}
		
		// Runs on every response, filtered or not, so the list always reflects the latest mData.
		mAdapter.notifyDataSetChanged();
		// Jumps back to the top after a reload so a new filter's results start at rank one.
		mListView.setSelection(0);
		if(mNoDataView!=null) {
			// Shows the empty-data text when the response has no ranked series.
			if (1 > mAdapter.getCount()) {
				mNoDataView.setVisibility(View.VISIBLE);
			} else {
				mNoDataView.setVisibility(View.GONE);
			}
		}
	}
	
	private void getData(){
		// A second call while a request is running does nothing.
		if (!isConnectingFlag) {
			isConnectingFlag = true;
			mProgress.setVisibility(View.VISIBLE);
			String url = ApiEndpoints.CAR_RANKING_REDUCTION_PRICE_LIST;
			HashMap<String ,String> params= new HashMap<String, String>();
			// On the first load mData is null, so no filter parameters are sent.
			if(mData!=null){
				if(mBrandPopupPostition>0){
					params.put("is_imported",mData.getType().get(mBrandPopupPostition).getValue() );
				}
				if(mLevelPopupPostition>0){
					params.put("level",mData.getLevel().get(mLevelPopupPostition));
				}
				if(mPricePopupPostition>0){
					params.put("prices",mData.getPrices().get(mPricePopupPostition).getKey());
				}
			}
			GsonRequest<CarRankingBean> gsonRequest = new GsonRequest<CarRankingBean>(getContext(), Request.Method.POST, url,
					CarRankingBean.class, new Response.Listener<CarRankingBean>() {
						@Override
						public void onResponse(CarRankingBean response) {
							// The data is swapped before initData so that menus and list read the
							// new response.
							mData = response.getData();
							mProgress.setVisibility(View.GONE);
							isConnectingFlag = false;
							initData();
						}
					}, new GsonErrorListener(getContext()) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							isConnectingFlag = false;
							mProgress.setVisibility(View.GONE);
							
							// 启动失败页面
							if (mData == null){
								if (mFailedView != null){
									// Any earlier failure view is removed first so repeated
									// failures do not stack views.
									NetworkInitFailedUtil.delFailedView(((ViewGroup) mView), mFailedView);
									mFailedView = null;
								}
								
								mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), ((ViewGroup) mView));
								
								// 请求失败点击重试
								mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
								mFailedRetryView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										// The retry view is disabled and unhooked before retrying,
										// so a second tap cannot start another request.
										mFailedRetryView.setEnabled(false);
										mFailedRetryView.setOnClickListener(null);
										mFailedRetryView = null;
										
										NetworkInitFailedUtil.delFailedView(((ViewGroup) mView), mFailedView);
										mFailedView = null;
										
										// 重新获取数据
										getData();
									}
								});
							}
						}
					},params);

			// Tagging lets onDestroy cancel this request if the fragment goes away first.
			VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
		}
	}
	
	@Override
    public void onDestroy() {
        // Pending requests are cancelled before the fragment is torn down, so their callbacks do
        // not touch released views.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
	
	/**
	 * 降价适配器
	 */
	public class CarRankingReducePriceListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Zero rows when there is no data yet or the response has no top list.
			return mData == null || mData.getTop() == null ? 0:mData.getTop().size() ;
		}

		@Override
		public Object getItem(int position) {
			return mData.getTop().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarRankingBean.TopBean item = mData.getTop().get(position);

			// A new row is inflated on every call.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.car_ranking_reduce_price_item_layout, null);
			TextView tv = (TextView)v.findViewById(R.id.name_tv);
			// Blank fields leave the layout's default text in place.
			if (StringUtils.isNotBlank(item.getName())) {
				tv.setText(item.getName());
			}
			tv = (TextView)v.findViewById(R.id.price_tv);
			if (StringUtils.isNotBlank(item.getQuotePrice())) {
				tv.setText(item.getQuotePrice());
			}
			tv = (TextView)v.findViewById(R.id.reduction_price_tv);
			if (StringUtils.isNotBlank(item.getReductionPrice())) {
				tv.setText(item.getReductionPrice());
			}
			tv = (TextView)v.findViewById(R.id.price_extent_tv);
			if (StringUtils.isNotBlank(item.getCustomizeGain())) {
				tv.setText(item.getCustomizeGain());
			}
			tv = (TextView)v.findViewById(R.id.original_price_tv);
			if (StringUtils.isNotBlank(item.getPrice())) {
				tv.setText(item.getPrice());
				// The original price is drawn struck through, next to the current quote and the
				// reduction.
				tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}

			ImageView iv = (ImageView)v.findViewById(R.id.pic_iv);
			Glide.with(getContext()).load(item.getPic()).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(iv);
			tv =(TextView) v.findViewById(R.id.num_tv);
			// Ranks one to three get their own backgrounds and no number text; from the fourth row
			// on the text is position + 1, so position 3 shows "4".
			switch (position){
				case 0:
					tv.setBackgroundResource(R.drawable.ic_car_ranking_bg_0);
					break;
				case 1:
					tv.setBackgroundResource(R.drawable.ic_car_ranking_bg_1);
					break;
				case 2:
					tv.setBackgroundResource(R.drawable.ic_car_ranking_bg_2);
					break;
				default:
					tv.setBackgroundResource(R.drawable.ic_car_ranking_bg);
					tv.setText(""+(position+1));
					break;
			}

			return v;
		}
	}
}
