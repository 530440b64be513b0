/*
 * Lists the user's followed car models, loaded by a POST request on creation and retried through
 * netWorkFailedRetry. Tapping a row opens the model info screen for a result, a long press opens a
 * delete dialog, and the add button opens the brand chooser for a result. onActivityResult either
 * follows the newly chosen model through followTheCar, which prepends it once the server answers,
 * or drops the row whose position was sent to the info screen. dataList is the same list object
 * the adapter reads, so each change is followed by notifyDataSetChanged and updateNoDataView,
 * which shows or hides the empty-list text.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.bargain.BargainChooseBrandOnLineActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.MyFollowCarBean;
import cn.com.nordedor.autoexpert.beans.MyFollowCarItem;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意向车型
 */
public class MyFollowCarActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "MyFollowCarActivity:";
    /**
     * Built per instance from the class name and the current time, so onDestroy cancels only this
     * screen's requests.
     */
    private String sVolleyTag = "";
    private ListView listView = null;
    private MyFollowCarAdapter adapter = null;
    /**
     * Shared with MyFollowCarAdapter; it is mutated only on the main thread and always followed by
     * notifyDataSetChanged.
     */
    private List<MyFollowCarItem> dataList = null;
    private TextView noDataView = null;
    
    // 标记网络连接状态
    private boolean isConnectingFlag = false;
    /**
     * Holds the delete dialog so that a successful unfollow in followTheCar can dismiss it.
     */
    private AlertDialog dialog = null;
    
    /**
     * Request codes that onActivityResult uses to tell the brand chooser result apart from the
     * model info result.
     */
    private static final int CHOOSECARMODEL = 1;
    private static final int CARMODELINFO = 2;
    private View add_car_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.myfollowcar_list);
        setTitle("意向车型");
        noDataView = (TextView) findViewById(R.id.noDataView);
        listView = (ListView) findViewById(R.id.listView);
        dataList = new ArrayList<MyFollowCarItem>();
        adapter = new MyFollowCarAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItemId returns the position, so id is used directly as an index
                // into dataList; an id of -1 is ignored.
                if (id == -1) {
                    return;
                }
                Intent intent = new Intent(MyFollowCarActivity.this, CarModelInfoActivity.class);
                intent.putExtra("model_id", dataList.get((int) id).getModel_id());
                Bundle resultBundle = new Bundle();
                // The row index travels to the info screen and comes back in onActivityResult, so
                // the matching row can be removed without searching the list.
                resultBundle.putInt("position", (int) id);
                intent.putExtra("resultBundle", resultBundle);
                startActivityForResult(intent, CARMODELINFO);
                PartnerManager.getInstance().umengEvent(MyFollowCarActivity.this, "PROFILE_WISHLIST_TYPE");
            }
            
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row index to the dialog, which reads the item only when delete is
                // tapped.
                showDelDialog((int)id);
                return true;
            }
        });
        
        add_car_ll = findViewById(R.id.add_car_ll);
        add_car_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFollowCarActivity.this, BargainChooseBrandOnLineActivity.class);
                startActivityForResult(intent, CHOOSECARMODEL);
                PartnerManager.getInstance().umengEvent(MyFollowCarActivity.this, "PROFILE_WISHLIST_ADD");
            }
        });
        
        // Starts the initial load as the last step of onCreate, once the list, the adapter and the
        // empty-list text exist.
        getDataFromServer();
        PartnerManager.getInstance().umengEvent(this, "PROFILE_WISHLIST_OPEN");
    }

    private void getDataFromServer() {
        showLoadingView(true);
        // Set to true while the list request is in flight; both callbacks set it back to false.
        isConnectingFlag = true;
        String url = ApiEndpoints.MY_FOLLOWCAR_URL;
        GsonRequest<MyFollowCarBean> gsonRequest = new GsonRequest<MyFollowCarBean>(this,
                Request.Method.POST, url, MyFollowCarBean.class, new Response.Listener<MyFollowCarBean>() {
                    @Override
                    public void onResponse(MyFollowCarBean baseBean) {
                        // Replaces the whole list rather than merging it, so a retry after a
                        // failure starts clean. The bottom layout with the add button appears only
                        // after a successful load.
                        dataList.clear();
                        dataList.addAll(baseBean.getData());
                        adapter.notifyDataSetChanged();
                        updateNoDataView();
                        dismissLoadingView();
                        isConnectingFlag = false;
                        findViewById(R.id.ll_bottomLayout).setVisibility(View.VISIBLE);
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        isConnectingFlag = false;
                        // Shows the base activity's failure view, whose retry goes through
                        // netWorkFailedRetry, and writes a line to the log file.
                        showNetWorkFailedView();
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, null);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        getDataFromServer();
    }

    /**
     * 关注或取消关注车
     * 
     * @param isFollow true 取消关注, false 关注
     * @param itemBean
     */
    public void followTheCar(final boolean isFollow, final MyFollowCarItem itemBean) {
        // The parameter name is reversed: isFollow true sends "unfollow_ids" and false sends
        // "follow_ids", each with the item's model id.
        showLoadingView(false);
        Map<String, String> params = new HashMap<String, String>();
        if(isFollow){
            params.put("unfollow_ids", itemBean.getModel_id());
        }
        else{
            params.put("follow_ids", itemBean.getModel_id());
        }
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST, ApiEndpoints.FOLLOW_MODELS_URL, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        if(!isFollow){
                        }
                        // Follow success puts the new item at the top, index 0. Unfollow success
                        // removes the item by the list's equals check and closes the delete
                        // dialog.
                        if (!isFollow && itemBean != null) {
                            dataList.add(0, itemBean);
                        } else {
                            if (dataList.contains(itemBean)) {
                                dataList.remove(itemBean);
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        updateNoDataView();
                        dismissLoadingView();
                        // Reports RESULT_OK to the caller after every successful follow or
                        // unfollow. On error only the loading view closes, and the list and dialog
                        // stay as they were.
                        setResult(RESULT_OK);
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responesCode, Intent data) {
        // The brand chooser returns the model fields as extras. The row name joins the series and
        // model names with a space, for example "A" and "B" become "A B", and mark is 4 when
        // absent.
        if(requestCode == CHOOSECARMODEL && responesCode == RESULT_OK){
            if (data != null) {
                String model_id = data.getStringExtra("model_id");
                String logo = data.getStringExtra("logo");
                String series_name = data.getStringExtra("series_name");
                String model_name = data.getStringExtra("model_name");
                String guide_price = data.getStringExtra("guide_price");
                String dealer_avg_price = data.getStringExtra("dealer_avg_price");
                int mark = data.getIntExtra("mark", 4);
                MyFollowCarItem bean = new MyFollowCarItem(model_id, logo, series_name+" "+model_name,
                        guide_price, dealer_avg_price, mark);
                // The row is not added here; followTheCar prepends it only after the server
                // confirms the follow.
                followTheCar(false, bean);
            }
        }
        else if(requestCode == CARMODELINFO && responesCode == RESULT_OK){
            if (data != null) {
                // A missing extra defaults to true, which keeps the row; only an explicit false
                // removes it.
                boolean isFollow = data.getBooleanExtra("isFollow", true);
                if(!isFollow){
                    Bundle resultBundle = data.getBundleExtra("resultBundle");
                    if(resultBundle != null){
                        int position = resultBundle.getInt("position");
                        // Bounds check before removal: with 3 rows, positions 0 to 2 are removed
                        // and 3 is ignored. Only the local list changes here, with no server call.
                        if(position >= 0 && position < dataList.size()){
                            dataList.remove(position);
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            updateNoDataView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a new dialog on each long press and stores it in the field that followTheCar
     * dismisses on success. A failed unfollow leaves the dialog open.
     */
    private void showDelDialog(final int position){
        View view = LayoutInflater.from(this).inflate(R.layout.myfollowcar_del_dialog_layout, null);
        dialog = new AlertDialog.Builder(this).setView(view).create();
        TextView delView = (TextView)view.findViewById(R.id.tv_delFollow);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when delete is tapped, not when the dialog opens.
                final MyFollowCarItem itemBean = dataList.get(position);
                followTheCar(true, itemBean);
            }
        });
        TextView cancelView = (TextView)view.findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Shows the empty-list text when dataList is null or has no items, and hides it otherwise.
     */
    private void updateNoDataView() {
        if (dataList != null && dataList.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Forwards onResume and onPause to PartnerManager so that its tracking follows the
        // activity lifecycle.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the load and follow requests queued under this screen's tag.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

}
