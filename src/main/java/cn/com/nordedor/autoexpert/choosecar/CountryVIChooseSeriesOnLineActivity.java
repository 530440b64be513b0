/*
 * Shows a list of car series downloaded from the server, grouped by key-name letter, with an A–Z
 * side bar for jumping through the list. onCreate wires up the list, its adapter and the side bar,
 * then starts the request. When the response arrives it replaces mListData and refreshes the
 * adapter; on error the failure view appears only if nothing is shown yet. netWorkFailedRetry
 * sends the same request again. All requests carry sVolleyTag, so onDestroy can cancel whatever is
 * still pending for this screen. Tapping a row opens one of two series screens, chosen by
 * ABUtil.isSeriesFlow.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CountryVIBean;
import cn.com.nordedor.autoexpert.beans.CountryVIBean.CountryVISeriesBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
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
import cn.com.nordedor.autoexpert.widget.SideBar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CountryVIChooseSeriesOnLineActivity extends BaseFragmentActivity {

	private static final String LOGTAG = "CountryVIChooseSeriesOnLineActivity:";
	/** 当前接口请求TAG */
	private String sVolleyTag = "";
	/** 字母栏字母，大写A-Z */
	private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
	        'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	/** 车系列表 */
	private ListView mListView = null;
	/** 车系列表数据 */
	private List<CountryVISeriesBean> mListData = new ArrayList<CountryVIBean.CountryVISeriesBean>();
	/** 车系列表适配器 */
	private CountryVISeriesAdapter adapter = null;
	/** 中间对话框 */
	private TextView mDialogText = null;
	/** 字母栏自定义控件 */
	private SideBar sideBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name plus the current time makes the tag differ between instances, so
		// cancelling by tag in onDestroy touches only this screen's requests.
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.country_vi_choose_series_online_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("国6新车");

		mListView = (ListView) findViewById(R.id.list_view);
		adapter = new CountryVISeriesAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps that arrive before any data has loaded are ignored.
				if (mListData != null && !mListData.isEmpty()) {
					if (mListData != null && mListData.get(position) != null) {
						Intent intent = new Intent();
						if (ABUtil.isSeriesFlow(CountryVIChooseSeriesOnLineActivity.this)) {
							intent.setClass(CountryVIChooseSeriesOnLineActivity.this, SeriesMainActivity.class);
						} else {
							intent.setClass(CountryVIChooseSeriesOnLineActivity.this, SeriesActivity.class);
						}
						intent.putExtra("series_id", mListData.get(position).getSeriesId());
						intent.putExtra("series_name", mListData.get(position).getName());
						intent.putExtra("logo", mListData.get(position).getPic());
						// Passes the fixed value 1 under "emission" to whichever series screen is
						// opened.
						intent.putExtra("emission", 1);
						startActivity(intent);
					}
				}
			}
		});

		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		// The side bar receives the list and this adapter; the adapter's getPositionForSection
		// turns a letter into a list position.
		sideBar.setListView(mListView,adapter);

		getDataFromServer();
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		getDataFromServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to PartnerManager's hooks, keeping the super calls first.
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels before super.onDestroy so no late response updates a destroyed screen.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	private class CountryVISeriesAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mListData != null ? mListData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row for every position, so views set only conditionally, such as the
			// price text, start from their layout defaults.
			convertView = View.inflate(CountryVIChooseSeriesOnLineActivity.this,
			        R.layout.country_vi_choose_series_list_item, null);

			View catalog_ll = convertView.findViewById(R.id.catalog_ll);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			TextView series_name_tv = (TextView) convertView.findViewById(R.id.series_name_tv);
			TextView price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			View divider1 = convertView.findViewById(R.id.divider1);
			View divider2 = convertView.findViewById(R.id.divider2);

			CountryVISeriesBean item = mListData.get(position);
			Glide.with(CountryVIChooseSeriesOnLineActivity.this)
				.load(item.getPic())
				.placeholder(R.drawable.default_car_logo)
				.dontAnimate()
				.into(logo);
			series_name_tv.setText(item.getName());
			// A blank dealer price leaves the price view as it was inflated.
			if (StringUtils.isNotBlank(item.getDealerPrice())) {
				price_tv.setText(item.getDealerPrice());
			}

			String currentStr = item.getKeyName();
			String previewStr;
			if (position - 1 >= 0) {
				previewStr = mListData.get(position - 1).getKeyName();
			} else {
				// A single space stands in for a missing neighbour, so the first row always counts
				// as starting a new group.
				previewStr = " ";
			}
			String nextStr;
			if (position + 1 < mListData.size()) {
				nextStr = mListData.get(position + 1).getKeyName();
			} else {
				nextStr = " ";
			}

			// A letter header is shown when the key name differs, ignoring case, from the previous
			// row. For keys A, A, B: row 0 shows "A" with divider1 hidden because it has no
			// previous row, row 1 has no header, and row 2 shows "B" with divider1 visible.
			if (!StringUtils.equalsIgnoreCase(previewStr, currentStr)) {
				catalog.setText(currentStr);
				if (StringUtils.equalsIgnoreCase(" ", previewStr)) {
					divider1.setVisibility(View.GONE);
				} else {
					divider1.setVisibility(View.VISIBLE);
				}
				catalog_ll.setVisibility(View.VISIBLE);
			} else {
				catalog.setText("");
				catalog_ll.setVisibility(View.GONE);
			}

			if (StringUtils.isNotBlank(nextStr) && !StringUtils.equalsIgnoreCase(nextStr, currentStr)) {
				divider2.setVisibility(View.GONE);
			} else {
				divider2.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * section is compared as a character code. For 'C' (67), this returns the first series
		 * whose pinyin starts with c or C, or -1 if there is none.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < mListData.size(); i++) {
				String l = mListData.get(i).getPinyin().substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

	}

	private void getDataFromServer() {
		showLoadingView(true);
		String url = ApiEndpoints.CAR_COUNTRY_VI_LIST;
		GsonRequest<CountryVIBean> gsonRequest = new GsonRequest<CountryVIBean>(CountryVIChooseSeriesOnLineActivity.this,
		        Request.Method.POST, url, CountryVIBean.class, new Response.Listener<CountryVIBean>() {
			        @Override
			        public void onResponse(CountryVIBean baseBean) {
				        // update ui
				        mListData = baseBean.getListData();
				        adapter.notifyDataSetChanged();
				        if (mListData != null && !mListData.isEmpty()) {
					        // The side bar is made visible only when the response has at least one
					        // series.
					        sideBar.setVisibility(View.VISIBLE);
				        }
				        dismissLoadingView();
			        }
		        }, new GsonErrorListener(CountryVIChooseSeriesOnLineActivity.this) {
			        @Override
			        public void onGsonErrorRespinse(VolleyError error) {
				        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
				        dismissLoadingView();
				        // When data is already on screen, a failed request only logs and hides the
				        // loading view.
				        if (mListData == null || mListData.isEmpty()) {
					        showNetWorkFailedView();
				        }
			        }
		        }, null);
		VolleyRequestQueueManager.getInstance().addRequest(CountryVIChooseSeriesOnLineActivity.this, gsonRequest,
		        sVolleyTag);
	}
}
