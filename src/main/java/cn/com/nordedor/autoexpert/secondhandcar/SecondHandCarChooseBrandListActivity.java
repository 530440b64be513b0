/*
 * Loads car brands grouped by a key from the server and flattens them into one list, with a
 * SideBar indexing over a fixed set of letters. Each brand is tagged with its group's key as its
 * pinyin. Tapping a brand opens the series list for a result, passing the brand id and name. When
 * that screen returns RESULT_OK, this activity hands the same Intent to its own caller and
 * finishes. In this way a model chosen two screens deeper travels back through here unchanged.
 * Requests are tagged per instance and cancelled in onDestroy.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.SecondHandCarChooseBrandListAdapter;
import cn.com.nordedor.autoexpert.beans.SecondHandCarBrandBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarBrandsBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品牌列表
 *         基于品牌列表获取数据，显示品牌浏览条目，并且通过sidebar可以按拼音搜索品牌
 *         点击条目进入下一步
 */
public class SecondHandCarChooseBrandListActivity extends BaseFragmentActivity {
	private static  final String LOGTAG = "SecondHandCarChooseBrandListActivity:";
	private String sVolleyTag = "";
	//引导字符数组
	private final char sBar[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'W',
			'X', 'Y', 'Z' };
	private ListView brandListView = null;
	private List<SecondHandCarBrandBean> dataList = null;
	private SecondHandCarChooseBrandListAdapter adapter = null;
	private SideBar sideBar = null;
	private TextView mDialogText = null;
	
	/**
	 * The request code is matched in onActivityResult, so only results from the series screen
	 * started here are forwarded.
	 */
	private int REQUEST_CODE_KEY = 601;
	
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_brand_list);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle("选择品牌");
		
		dataList = new ArrayList<SecondHandCarBrandBean>();
		brandListView = (ListView)findViewById(R.id.brandListView);
		adapter = new SecondHandCarChooseBrandListAdapter(this,dataList);
		brandListView.setAdapter(adapter);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// No header views are added to the ListView, so position indexes dataList
				// directly.
				SecondHandCarBrandBean bean = (SecondHandCarBrandBean)dataList.get(position);
				Intent intent = new Intent(SecondHandCarChooseBrandListActivity.this, SecondHandCarChooseCarSeriesListActivity.class);
				// The id is converted to a String because the series screen reads it with
				// getStringExtra. A non-String extra would be read back as null.
				intent.putExtra("brand_id", String.valueOf(bean.getId()));
				intent.putExtra("brand_name", bean.getName());
				startActivityForResult(intent, REQUEST_CODE_KEY);
            }
		});
		
		mDialogText = (TextView) findViewById(R.id.signText);
		// The letter view starts hidden and is handed to the SideBar through setTextView.
		mDialogText.setVisibility(View.GONE);

		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		// The SideBar gets both the ListView and the adapter built over dataList.
		sideBar.setListView(brandListView,adapter);
		getDataFromServer();
	}
	
	/**
	 * @Category 从网络获取数据
	 */
	private void getDataFromServer(){
		// The base class shows a loading view, which both response paths dismiss.
		showLoadingView(true);
		String url = ApiEndpoints.SECOND_HAND_CAR_BRANDS_URL;
		Request<SecondHandCarBrandsBaseBean> request = new GsonRequest<SecondHandCarBrandsBaseBean>(this, Request.Method.POST, url, SecondHandCarBrandsBaseBean.class, new Response.Listener<SecondHandCarBrandsBaseBean>() {
			@Override
			public void onResponse(SecondHandCarBrandsBaseBean baseBean){
				ArrayList<SecondHandCarBrandsBaseBean.DataBean> list = baseBean.getData();
				// The nested loops flatten the groups in server order. For example, key "A" with
				// two brands and key "B" with one gives three rows with pinyin "A", "A", "B".
				for(SecondHandCarBrandsBaseBean.DataBean bean:list){
					for (SecondHandCarBrandBean brandBean:bean.getList()) {
						brandBean.setPinyin(bean.getKey());
						dataList.add(brandBean);
					}
				}
				
				// setData receives the same list the adapter was built with.
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				
				// The SideBar is made visible only when at least one brand arrived. Otherwise it
				// keeps the visibility the layout gave it.
				if (dataList != null && !dataList.isEmpty()) {
					sideBar.setVisibility(View.VISIBLE);
				}
				dismissLoadingView();
			}
		}, new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The log entry records the class tag and the failing callback.
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
				dismissLoadingView();
				showNetWorkFailedView();
			}
		}, null);
		VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
	}
	
	/**
	 * @Category 网络失败，重试
	 */
	@Override
	public void netWorkFailedRetry(){
		super.netWorkFailedRetry();
		getDataFromServer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or backed-out series screen leaves this screen open, so the user can pick
		// another brand.
		if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode) {
			// The result Intent is passed on as received, so the caller gets the payload built by
			// the models screen.
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending brand requests are cancelled by this instance's tag before teardown.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
