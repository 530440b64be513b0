/*
 * Shows the list of car brands fetched from the server, with a letter side bar for jumping through
 * it. onCreate wires the list, its adapter and the side bar around one shared dataList, then
 * getDataFromServer posts a request through a Volley queue. The response flattens the grouped
 * brands into dataList and posts INITVIEW to the handler, which refreshes the adapter and hides
 * the loading view. Tapping a brand opens the series list for it, passing its id and name.
 * onDestroy stops and drops the queue.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.OpenedBrandsBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表
 * 
 */
public class ChooseBrandListOnLineActivity extends BaseFragmentActivity {

	/**
	 * Message codes the handler uses to tell a loaded result from a failed request; both dismiss
	 * the loading view.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;

	private static final String LOGTAG = "ChooseBrandListActivity:";

	/**
	 * Index letters handed to the side bar; the array has no I, O, U or V.
	 */
	private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	private ListView brandListView = null;
	/** 数据列表 **/
	private List<CarBrandBean> dataList = null;
	private ChooseBrandListAdapter adapter = null;
	private SideBar sideBar = null;
	private TextView mDialogText = null;

	private Handler handler = null;
	private RequestQueue mQueue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_brand_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("选择品牌");

		// The handler is created in onCreate, so the network callbacks reach the views through
		// messages handled on this thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					adapter.setData(dataList);
					adapter.notifyDataSetChanged();

					// The side bar is made visible only once at least one brand has loaded; an
					// empty result leaves it as the layout set it.
					if (dataList != null && !dataList.isEmpty()) {
						sideBar.setVisibility(View.VISIBLE);
					}

					dismissLoadingView();
					break;
				case HTTP_ERROR:

					dismissLoadingView();
					break;
				default:
					break;
				}
			}

		};

		// This same list instance is given to the adapter and filled in place by the response, so
		// adapter positions and dataList indexes stay the same.
		dataList = new ArrayList<CarBrandBean>();
		brandListView = (ListView) findViewById(R.id.brandListView);
		adapter = new ChooseBrandListAdapter(this, dataList);
		brandListView.setAdapter(adapter);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header view here, so position indexes dataList directly.
				CarBrandBean bean = dataList.get(position);
				Intent intent = new Intent(ChooseBrandListOnLineActivity.this,
						ChooseCarSeriesListOnLineActivity.class);
				intent.putExtra("brand_id", bean.getId());
				intent.putExtra("brand_name", bean.getName());
				startActivity(intent);

			}
		});

		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		// The side bar gets its text view, letters, list and adapter before any data arrives,
		// since the adapter is updated in place later.
		sideBar.setListView(brandListView, adapter);

		getDataFromServer();
	}

	/**
	 * 数据初始化
	 */
	private void getDataFromServer() {
		// Shown before the request; it is dismissed by either handler branch.
		showLoadingView(true);
		String url = ((GlobalVariable) getApplication()).getOpenedBrandsAPI();

		// The queue is created lazily on the first call and reused after that.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}

		// POSTs to the opened-brands URL and parses the reply with Gson into OpenedBrandsBaseBean;
		// the last argument is passed as null.
		GsonRequest<OpenedBrandsBaseBean> gsonRequest = new GsonRequest<OpenedBrandsBaseBean>(
				this, Request.Method.POST, url, OpenedBrandsBaseBean.class,
				new Response.Listener<OpenedBrandsBaseBean>() {

					@Override
					public void onResponse(OpenedBrandsBaseBean baseBean) {
						// The data comes grouped: each group has a key and a list of brands, and
						// each brand gets its group's key as its pinyin. For example, a group
						// keyed "B" holding two brands adds two entries, both with pinyin "B", in
						// the order received.
						ArrayList<OpenedBrandsBaseBean.OpenedBrandBean> list = baseBean.getData();
						for (OpenedBrandsBaseBean.OpenedBrandBean bean : list) {
							for (CarBrandBean carBrandBean : bean.getList()) {
								carBrandBean.setPinyin(bean.getKey());
								dataList.add(carBrandBean);
							}
						}
						handler.sendEmptyMessage(INITVIEW);
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure, one log line is written and HTTP_ERROR is posted, so the
						// loading view goes away and the list stays empty.
						FileUtil.saveLog(LOGTAG + "getDataFromServer"
								+ "|onGsonErrorRespinse");
						handler.sendEmptyMessage(HTTP_ERROR);
					}
				}, null);
		mQueue.add(gsonRequest);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue before the base teardown and clears the field so a later call would
		// build a new one.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}
}
