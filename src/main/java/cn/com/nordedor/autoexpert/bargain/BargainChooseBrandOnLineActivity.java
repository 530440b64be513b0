/*
 * Screen for picking a car brand. It loads the opened brands from the server, flattens the letter
 * groups into one list that it shares with the adapter, and hooks an A–Z side bar to the list
 * view. Tapping a brand opens the series screen for that brand with the flow flags. A successful
 * result from that screen is passed back to this screen's caller, and this screen then closes.
 * Requests carry a per-instance tag so they can be cancelled when the screen is destroyed.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.OpenedBrandsBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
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
 * 砍价品牌选择类
 */
public class BargainChooseBrandOnLineActivity extends BaseFragmentActivity
{
    private static final String LOGTAG = "ChooseBrandListActivity:";
    public static final String INTENT_KEY_ASK_PRICE_A_FLOW = "KEY_ASK_PRICE_A_FLOW";

    /**
     * 请求的volley的Tag
     */
    private String sVolleyTag = "";

    /**
     * Letters shown on the side bar, and the sections it asks the adapter to find.
     */
    private final char[] sBar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    /**
     * 品牌list控件
     */
    private ListView brandListView = null;
     
    /**
     * The same instance is passed to the adapter, so rows appended here by the response handler
     * are the rows the adapter draws.
     */
    private List<CarBrandBean> dataList = null;
    
    private BargainChooseBrandAdapter adapter   = null;
    
    private SideBar sideBar                     = null;
    
    private TextView mDialogText                = null;

    /**
     * 是否是要价A逻辑
     */
    private boolean bAskPriceAFlow = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 设置请求Volley的Tag值
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        
        setContentView(R.layout.choose_brand_list);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");
        
        // The flag defaults to false when the caller did not supply it, and it is forwarded to the
        // next screen.
        bAskPriceAFlow = getIntent().getBooleanExtra(INTENT_KEY_ASK_PRICE_A_FLOW,false);
        
        dataList = new ArrayList<CarBrandBean>();
        
        brandListView = (ListView) findViewById(R.id.brandListView);
        
        adapter = new BargainChooseBrandAdapter(this, dataList);
        brandListView.setAdapter(adapter);
        
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes dataList directly, which matches the adapter's rows because
				// both hold the same list.
				CarBrandBean bean = dataList.get(position);
				Intent intent = new Intent(BargainChooseBrandOnLineActivity.this, BargainChooseCarSeriesOnLineActivity.class);
				intent.putExtra("brand_id", bean.getId());
				intent.putExtra("brand_name", bean.getName());
				intent.putExtra(BargainChooseBrandOnLineActivity.INTENT_KEY_ASK_PRICE_A_FLOW, bAskPriceAFlow);
                // Passes the caller's trail_page through unchanged, or 0 when it is absent.
                intent.putExtra("trail_page",getIntent().getIntExtra("trail_page", 0));
				// Request code 0 is the code onActivityResult checks for.
				startActivityForResult(intent, 0);
				PartnerManager.getInstance().umengEvent(BargainChooseBrandOnLineActivity.this, "QUERY_SELECT_BRAND");
			}
		});
        
        mDialogText = (TextView) findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);
        sideBar     = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        // The side bar stays hidden until the response has added at least one brand.
        sideBar.setListView(brandListView, adapter);
        
        getDataFromServer();
    }

    /**
     * 网络异常后重试
     */
    @Override
    public void netWorkFailedRetry() {
        // Retries the same request. The response handler appends to dataList without clearing it.
        super.netWorkFailedRetry();

        // 重新获取一次数据
        getDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
	protected void onDestroy()
	{
		// 退出前销毁该Activity相关的request
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		// The tag joins the class name with the time taken in onCreate, so only this instance's
		// requests are cancelled.
		super.onDestroy();
	}

    @Override
	protected void onActivityResult(int request, int respone, Intent intent) {
		// Only an OK result from the series screen is forwarded. Any other result leaves this
		// screen open on its list.
		if(request == 0 && RESULT_OK == respone)
		{
			setResult(RESULT_OK,intent);
			finish();
		}
	}

    /**
     * Shows the loading view, then queues a POST whose success or error handler dismisses it.
     */
    private void getDataFromServer() {
        showLoadingView(true);

        String url = ApiEndpoints.OPENED_BRANDS_URL;
        // 1 = POST
        GsonRequest<OpenedBrandsBaseBean> gsonRequest = new GsonRequest<OpenedBrandsBaseBean>(this, Request.Method.POST, url, OpenedBrandsBaseBean.class,
                new Response.Listener<OpenedBrandsBaseBean>() {
                    @Override
                    public void onResponse(OpenedBrandsBaseBean baseBean) {
                        // Each group has a key and a list of brands.
                        ArrayList<OpenedBrandsBaseBean.OpenedBrandBean> list = baseBean.getData();
                        for (OpenedBrandsBaseBean.OpenedBrandBean bean : list) {
                            for (CarBrandBean item : bean.getList()) {
                                // The group key is stored as each brand's pinyin, so the adapter
                                // groups rows and the side bar finds sections by that key.
                                item.setPinyin(bean.getKey());
                                dataList.add(item);
                            }
                        }
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                        // An empty response leaves the side bar hidden.
                        if (dataList != null && !dataList.isEmpty())
                        {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                        dismissLoadingView();
                    }
                    
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The failure view appears only when nothing is loaded yet, so a list that
                        // is already shown stays visible.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");

                        dismissLoadingView();

                        // 如果请求失败并且列表为空，则显示网络异常错误提示界面
                        if (dataList == null || dataList.isEmpty()) {
                            showNetWorkFailedView();
                        }
                    }
                }, null);

        // The tag links the request to this instance for cancellation in onDestroy.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

}
