/*
 * Lists the dealers for a car model in a city. onCreate reads model_id and city_id from the
 * Intent, sets up the list, and posts both ids to ASK_DEALERS_URL through Volley. A successful
 * response is appended to mDataList, which the adapter holds directly. A failure shows the base
 * activity's network-failure view, and its retry calls getData again. Every request carries a
 * per-instance tag, so onDestroy can cancel whatever is still pending.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.AskDealerBean;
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

public class NewDealerListActivity extends BaseFragmentActivity {
	private String sVolleyTag = "";
	private String city_id = null;
	private String model_id = null;
	private List<AskDealerBean.AskDealerDataBean> mDataList = new ArrayList<AskDealerBean.AskDealerDataBean>();
	private ListView mListView = null;
	private DealerAdapter mAdapter = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name plus the current time gives each instance its own tag, so cancelling in
		// onDestroy leaves other screens' requests alone.
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		this.setTitle("询价城市经销商");
		this.setContentView(R.layout.dealer_list_view_new);
		model_id = getIntent().getStringExtra("model_id");
		city_id = getIntent().getStringExtra("city_id");
		initView();
		getData(model_id, city_id);
	}
	
	
	/**
	 * 询价经销商查询
	 * @param model_id 车ID
	 * @param city_id 城市ID
	 */
	private void getData(String model_id, String city_id) {
		// The loading view is dismissed in both the success and the error callback.
		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("model_id",model_id);
		params.put("city_id", city_id);
		GsonRequest<AskDealerBean> gsonRequest = new GsonRequest<AskDealerBean>(NewDealerListActivity.this,
				Request.Method.POST,
				ApiEndpoints.ASK_DEALERS_URL,
				AskDealerBean.class, new Response.Listener<AskDealerBean>() {
			@Override
			public void onResponse(AskDealerBean response) {
				dismissLoadingView();
				List<AskDealerBean.AskDealerDataBean> list = response.getData();
				// 判断是否有经销商
				if(list ==null || list.isEmpty()){
					findViewById(R.id.dealers_nodata).setVisibility(View.VISIBLE);
				}else{
					// The response is appended, not swapped in. The adapter reads mDataList
					// itself, so notifying it is enough to redraw.
					mDataList.addAll(response.getData());
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new GsonErrorListener(this) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				dismissLoadingView();
				showNetWorkFailedView();
			}
		},params);
		VolleyRequestQueueManager.getInstance().addRequest(NewDealerListActivity.this, gsonRequest, sVolleyTag);
	}
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// A retry resends the request with the same ids read in onCreate.
		getData(model_id, city_id);
		
	}

	private void initView() {
		mListView = (ListView)findViewById(R.id.dealerInfoList);
		mAdapter = new DealerAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Requests are cancelled by tag before the activity is destroyed.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
	/**
	 * Holds the caller's list itself, so the caller adds items and then calls
	 * notifyDataSetChanged.
	 */
	public static class DealerAdapter extends BaseAdapter {
		private List<AskDealerBean.AskDealerDataBean> mDatas = null;
		private Context mContext = null;
		private LayoutInflater inflater = null;
		
		public DealerAdapter(Context context, List<AskDealerBean.AskDealerDataBean> datas) {
			this.mDatas = datas;
			this.mContext = context;
			this.inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return this.mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AskDealerBean.AskDealerDataBean bean = this.mDatas.get(position);
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.dealer_list_item_new, null);
			
			ImageView dealerIcon = (ImageView)view.findViewById(R.id.iv_dealerIcon);
			// The comparison ignores case, and any other category, including null, gets the
			// synthetic-dealer icon.
			if("4S".equalsIgnoreCase(bean.getCategory())){
				dealerIcon.setImageResource(R.drawable.icon_dealer_4s);
			}else {
				dealerIcon.setImageResource(R.drawable.icon_dealer_synthetic);
			}
			
			TextView dealerName = (TextView)view.findViewById(R.id.tv_dealerName);
			dealerName.setText(bean.getName());
			TextView dealerAddress = (TextView)view.findViewById(R.id.tv_dealerAddress);
			dealerAddress.setText(bean.getAddress());
			return view;
		}
		
	}

}
