/*
 * Shows the car models being compared, split into the primary model, models added for comparison,
 * same-series models and recommended models, and lets the user pick up to five of them to compare
 * or discuss. onCreate reads the primary model id, adds it to the app-wide contrast data and posts
 * one request. The response is laid out into typed beans, and the adapter renders them as a single
 * list. Row clicks toggle selection. A long press enters an action mode where checked rows can be
 * deleted. Each change to the added or selected ids is written back to the application's
 * ContrastModelData and saved right away.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.ContrastItemBean;
import cn.com.nordedor.autoexpert.beans.ContrastModelBean;
import cn.com.nordedor.autoexpert.beans.ContrastRecommendModelBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is its own listener for the bottom buttons, list rows, long presses and the delete
 * action mode, so all of these callbacks share the list fields below.
 */
public class ContrastCarListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {
    public static final String TAG = ContrastCarListActivity.class.getSimpleName();
    public static final String KEY_MODEL_ID = "model_id"; // 车型id
    private static final int REQUEST_CHOOSE_BRAND = 0; // 选择品牌
    private static final int MENU_ITEM_ADD = 0; // 菜单添加
    private static final int MESSAGE_EXECUTE_INIT = 1000; // 执行初始化
    private static final int MESSAGE_EXECUTE_RECOMMEND_REFRESH = 1001; // 执行换一批
    /**
     * Set in onCreate to the class name plus the current time. Every request of this instance is
     * queued under this tag, so onDestroy cancels only this screen's requests.
     */
    private String sVolleyTag = "";
    /**
     * Non-null only while the delete action mode is open. onItemClick branches on it, and
     * onDestroyActionMode clears it again.
     */
    private ActionMode actionMode; // ActionMode
    private String primaryModelId; // 车型id
    /**
     * Stays null until the first successful load. Until then the add menu does nothing, and
     * initError shows the network failure view.
     */
    private ContrastModelBean.ContrastModelDataBean dataBean; // 服务数据
    /**
     * The flattened adapter rows, in this order: primary, added, series section, series items,
     * then the recommend section and its items. It is built once in assignListData.
     */
    private List<ContrastItemBean> data; // 数据列表
    private List<ContrastItemBean> primaryItemList = new ArrayList<ContrastItemBean>(); // 主车型数据项
    private List<ContrastItemBean> contrastItemList = new ArrayList<ContrastItemBean>(); // 加入对比数据项
    private List<ContrastItemBean> seriesItemList = new ArrayList<ContrastItemBean>(); // 同车系数据项
    private List<ContrastItemBean> recommendItemList = new ArrayList<ContrastItemBean>(); // 推荐数据项
    /**
     * The primary model starts here. Selecting or adding a model stops at five entries, and the
     * comparison button needs at least two.
     */
    private List<ContrastItemBean> selectedItemList = new ArrayList<ContrastItemBean>(); // 选择对比的车型最多5个
    /**
     * Rows ticked in action mode. The delete dialog removes these, and onDestroyActionMode empties
     * the list again.
     */
    private List<ContrastItemBean> checkedList = new ArrayList<ContrastItemBean>(); // 编辑中选中车型
    private ContrastCarListAdapter adapter; // 列表适配器
    private Handler handler; // Handler
    private View bottomLayout; // 底部按钮布局
    private TextView hintText; // 提示
    private TextView contrastText; // 对比
    private TextView discussionText; // 讨论
    private TextView emptyText; // 空文字
    private ListView listView; // 列表
    private ContrastItemBean recommendSectionBean; // 推荐Section数据项
    private ContrastItemBean seriesSectionBean; // 同车系Section数据项
    private String contrastModelIdSet; // 对比车型id集
    private AlertDialog deleteDialog; // 删除对话框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is built before any request is queued. executeInit runs from initView and uses
        // it.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        handler = new HandlerExt(this);
        setContentView(R.layout.contrast_list_layout);
        // initData must run before initView, because initView calls executeInit, which reads
        // primaryModelId and contrastModelIdSet.
        initData();
        initView();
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
    protected void onDestroy() {
        // Pending requests are cancelled and queued handler messages dropped before super, so no
        // callback or message reaches a destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add action is always shown in the bar. Its id MENU_ITEM_ADD is routed back through
        // onOptionsItemSelected.
        MenuItem add = menu.add(0, MENU_ITEM_ADD, 0, "添加");
        add.setIcon(R.drawable.ic_menu_add);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ADD:
                // onAddItemClick opens the brand chooser only after the first load has filled
                // dataBean.
                onAddItemClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the brand chooser request is handled. Other request codes are ignored here.
        switch (requestCode) {
            case REQUEST_CHOOSE_BRAND:
                backFromChooseBrandListActivity(resultCode, data);
                break;
        }
    }

    /** 初始化数据 */
    private void initData() {
        // The primary id is stored in the shared contrast list before the id set is read, so the
        // set sent to the server is taken after this model has been added.
        primaryModelId = getIntent().getStringExtra(KEY_MODEL_ID);
        addContrastModelId(primaryModelId);
        contrastModelIdSet = getContrastModelIdSet();
    }

    /** 分配数据 */
    private void assignData(ContrastModelBean.ContrastModelDataBean dataBean) {
        // The bean is kept so later calls can tell that data has loaded (see onAddItemClick and
        // initError).
        this.dataBean = dataBean;
        assignListData();
    }

    /** 分配列表数据 */
    private void assignListData() {
        if (null != dataBean) {
            if (null == data) {
                data = new ArrayList<ContrastItemBean>();
            }
            // The local seriesItemList and recommendItemList shadow the fields of the same name.
            // The assign methods copy the beans into the fields, while data.addAll below appends
            // the response lists, which hold the same beans.
            List<ContrastItemBean> primaryAndContrastItemList = dataBean.getPk_models();
            ContrastModelBean.ContrastSeriesBean contrastSeriesBean = dataBean.getSimilar_models();
            List<ContrastItemBean> seriesItemList = contrastSeriesBean.getModels();
            List<ContrastItemBean> recommendItemList = dataBean.getRecommends();
            // 主车型和加入对比列表
            assignPrimaryAndContrastItemList(primaryAndContrastItemList);
            // Primary rows go first and added rows follow. backFromChooseBrandListActivity relies
            // on this order when it inserts new models right after the added block.
            data.addAll(primaryItemList);
            data.addAll(contrastItemList);
            // 同车系Section
            seriesSectionBean = new ContrastItemBean();
            // Row types used here are: 0 primary, 1 added, 2 same series, 3 recommended, 4 series
            // section header and 5 recommend section header. onItemClick and
            // startChooseBrandListActivity test for these numbers.
            seriesSectionBean.set_type(4); // 同车系Section类型
            seriesSectionBean.set_title(contrastSeriesBean.getTitle());
            // The series header is always added, even when the series list is empty. The recommend
            // header, in contrast, is added only when there are recommendations.
            data.add(seriesSectionBean);
            // 同车系列表
            assignSeriesItemList(seriesItemList);
            data.addAll(seriesItemList);
            // 推荐对比的同级车
            if (!recommendItemList.isEmpty()) {
                recommendSectionBean = new ContrastItemBean();
                recommendSectionBean.set_type(5); // 推荐Section类型
                recommendSectionBean.set_title("推荐对比的同级车");
                data.add(recommendSectionBean);
                // 推荐列表
                assignRecommendItemData(recommendItemList);
                data.addAll(recommendItemList);
            }
        }
    }

    /** 分配主车型和加入对比列表 */
    private void assignPrimaryAndContrastItemList(List<ContrastItemBean> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            // The item whose id equals the primary id becomes type 0 and is preselected. Every
            // other returned model becomes an unselected added row.
            if (primaryModelId.equals(itemBean.getId())) { // 主车型
                itemBean.set_type(0);
                itemBean.set_selected(true);
                primaryItemList.add(itemBean);
                selectedItemList.add(itemBean);
            } else { // 加入对比列表
                itemBean.set_type(1);
                itemBean.set_selected(false);
                contrastItemList.add(itemBean);
            }
            itemBean.setHasDivider(true);
        }
        // 设置分割线
        if (contrastItemList != null && !contrastItemList.isEmpty()) {
            contrastItemList.get(contrastItemList.size() - 1).setHasDivider(false);
        } else if (primaryItemList != null && !primaryItemList.isEmpty()) {
            primaryItemList.get(primaryItemList.size() - 1).setHasDivider(false);
        }
    }

    /** 分配同车系列表 */
    private void assignSeriesItemList(List<ContrastItemBean> itemList) {
        // Each series item is reset to unselected, and only the last one gets no divider. An empty
        // input adds nothing.
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            itemBean.set_type(2); // 同车系类型
            itemBean.set_selected(false);
            seriesItemList.add(itemBean);
            // 设置分割线
            if (i == itemList.size() - 1) {
                itemBean.setHasDivider(false);
            } else {
                itemBean.setHasDivider(true);
            }
        }
    }

    /** 分配推荐列表 */
    private void assignRecommendItemData(List<ContrastItemBean> itemList) {
        // Same layout as the series list, with type 3. recommendRefreshSuccess also calls this for
        // each new batch.
        for (int i = 0; i < itemList.size(); i++) {
            ContrastItemBean itemBean = itemList.get(i);
            itemBean.set_type(3); // 推荐类型
            itemBean.set_selected(false);
            recommendItemList.add(itemBean);
            // 设置分割线
            if (i == itemList.size() - 1) {
                itemBean.setHasDivider(false);
            } else {
                itemBean.setHasDivider(true);
            }
        }
    }

    /** 初始化View */
    private void initView() {
        setTitle("选择车型");
        bottomLayout = findViewById(R.id.contrast_bottom_layout);
        contrastText = (TextView) findViewById(R.id.contrast_contrast_text);
        discussionText = (TextView) findViewById(R.id.contrast_discussion_text);
        emptyText = (TextView) findViewById(R.id.contrast_empty_text);
        // The adapter starts with no data. assignView hands it the built list once the request
        // succeeds.
        adapter = new ContrastCarListAdapter(this, null);
        listView = (ListView) findViewById(R.id.contrast_data_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        contrastText.setOnClickListener(this);
        discussionText.setOnClickListener(this);
        // The first request is sent only after the listeners and adapter are in place, so its
        // callbacks can fill them.
        executeInit();
    }

    /** 分配View */
    private void assignView(ContrastModelBean.ContrastModelDataBean dataBean) {
        // The counter shows selected models out of the five allowed, for example "1/5" with only
        // the primary model selected.
        contrastText.setText("对比配置（" + selectedItemList.size() + "/5)");
        bottomLayout.setVisibility(View.VISIBLE);
        // The list is shown only with more than two rows. For example, the primary row plus the
        // series header make two, so the empty text is shown instead.
        if (data.size() > 2) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /** 执行初始化 */
    private void executeInit() {
        // 初始化
        showLoadingView(false);
        String url = ApiEndpoints.CONTRAST_MODEL_URL;
        Map<String, String> params = new HashMap<String, String>();
        // model_ids carries the stored contrast id set read in initData, and src_model_id carries
        // the primary model.
        params.put("model_ids", contrastModelIdSet);
        params.put("src_model_id", primaryModelId);
        // 1: POST
        GsonRequest<ContrastModelBean> gsonRequest = new GsonRequest<ContrastModelBean>(this,
                Request.Method.POST, url, ContrastModelBean.class, new InitSuccessListener(),
                new InitErrorListener(this), params);
        // Queued under sVolleyTag so onDestroy can cancel it. The success path goes to initSuccess
        // and the error path to initError.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /** 初始化成功 */
    private void initSuccess(ContrastModelBean bean) {
        ContrastModelBean.ContrastModelDataBean dataBean = bean.getData();
        // Data is assigned before the view, because assignView reads data and selectedItemList,
        // which assignData fills.
        assignData(dataBean);
        assignView(dataBean);
        dismissLoadingView();
    }

    /** 初始化失败 */
    private void initError(VolleyError error) {
        dismissLoadingView();
        // 无数据时显示网络失败提示
        if (null == dataBean) {
            showNetWorkFailedView();
        }
    }

    /** 网络失败重试按钮响应函数 */
    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        // 执行初始化
        executeInit();
    }

    /** 执行推荐换一批 */
    private void executeRecommendRefresh() {
        showLoadingView(false);
        String url = ApiEndpoints.CONTRAST_RECOMMENDMODEL_URL;
        Map<String, String> params = new HashMap<String, String>();
        // Only the primary model id is sent. The server returns a new batch of recommended models
        // for it.
        params.put("model_id", primaryModelId);
        // 1: POST
        GsonRequest<ContrastRecommendModelBean> gsonRequest = new GsonRequest<ContrastRecommendModelBean>(
                this, Request.Method.POST, url, ContrastRecommendModelBean.class,
                new RecommendRefreshSuccessListener(), new RecommendRefreshErrorListener(this),
                params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /** 推荐换一批成功 */
    private void recommendRefreshSuccess(ContrastRecommendModelBean bean) {
        List<ContrastItemBean> data = bean.getData();
        // The old recommended rows are taken out of the adapter and the new batch is passed to it.
        adapter.removeItemList(recommendItemList);
        adapter.addData(data);
        adapter.notifyDataSetChanged();
        // Any old recommended model that was selected is deselected, both in memory and in the
        // stored selected ids, so the counter below drops by that many.
        selectedItemList.removeAll(recommendItemList);
        removeSelectedModelIdList(recommendItemList); // 删除选中车型id
        contrastText.setText("对比配置（" + selectedItemList.size() + "/5)");
        // A fresh list is created before assignRecommendItemData, which appends to this field.
        // Without it the old batch would stay in recommendItemList.
        recommendItemList = new ArrayList<ContrastItemBean>();
        assignRecommendItemData(data);
        dismissLoadingView();
    }

    /** 换一批推荐失败 */
    private void recommendRefreshError(VolleyError error) {
        dismissLoadingView();
    }

    /** 获得车型id字符串 */
    private String getModelIdSet(List<ContrastItemBean> itemList) {
        // Joins ids with commas, for example ids "12" and "34" give "12,34". An empty list gives
        // an empty string. While the joined string is still blank, the next id replaces it instead
        // of being appended.
        String modelIdSet = "";
        for (ContrastItemBean itemBean : itemList) {
            if (StringUtils.isBlank(modelIdSet)) {
                modelIdSet = itemBean.getId();
            } else {
                modelIdSet += "," + itemBean.getId();
            }
        }
        return modelIdSet;
    }

    /** 获取车型id列表 */
    private List<String> getModelIdList(List<ContrastItemBean> itemList) {
        List<String> modelIdList = new ArrayList<String>();
        for (ContrastItemBean itemBean : itemList) {
            modelIdList.add(itemBean.getId());
        }
        return modelIdList;
    }

    /** 获取对比车型id集 */
    private String getContrastModelIdSet() {
        // The id set comes from the application-wide ContrastModelData, so it outlives this
        // activity.
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        return contrastModelData.getContrastModelIdSet();
    }

    /** 添加车型id到对比车型列表 */
    private void addContrastModelId(String contrastModelId) {
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        // Each change to the stored lists is followed by saveContrastModelData. The remove and
        // select helpers below use the same pattern.
        contrastModelData.addContrastModelId(contrastModelId);
        ((SosocarApplication) getApplication()).saveContrastModelData();
    }

    /** 从对比车型列表删除车型id列表 */
    private void removeContrastModelIdList(List<ContrastItemBean> itemList) {
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        // The beans are reduced to their ids first, because the stored data works on id lists.
        List<String> modelIdList = getModelIdList(itemList);
        contrastModelData.removeContrastModelIdList(modelIdList);
        ((SosocarApplication) getApplication()).saveContrastModelData();
    }

    /** 添加选中车型id到选中车型列表 */
    private void addSelectedModelId(String selectedModelId) {
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        contrastModelData.addSelectedModelId(selectedModelId);
        ((SosocarApplication) getApplication()).saveContrastModelData();
    }

    /** 从选中车型列表删除选中车型id */
    private void removeSelectedModelId(String selectedModelId) {
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        contrastModelData.removeSelectedModelId(selectedModelId);
        ((SosocarApplication) getApplication()).saveContrastModelData();
    }

    /** 删除选中车型列表 */
    private void removeSelectedModelIdList(List<ContrastItemBean> itemList) {
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        List<String> modelIdList = getModelIdList(itemList);
        contrastModelData.removeSelectedModelIdList(modelIdList);
        ((SosocarApplication) getApplication()).saveContrastModelData();
    }

    /** 获得ActionMode */
    public ActionMode getActionMode() {
        return actionMode;
    }

    /** 发送换一批消息 */
    public void sendRecommendRefreshMessage() {
        // The refresh is not run directly. It is posted to the handler, and HandlerExt calls
        // executeRecommendRefresh if the activity is still reachable.
        handler.sendEmptyMessage(MESSAGE_EXECUTE_RECOMMEND_REFRESH);
    }

    /** 显示删除对话框 */
    private void showDeleteDialog() {
        deleteDialog = Util.getDelDialog(this, "确认删除所选车型？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked beans are removed from the adapter, from every section list and from the
                // selection, and then from both stored id lists.
                adapter.removeItemList(checkedList);
                primaryItemList.removeAll(checkedList);
                contrastItemList.removeAll(checkedList);
                seriesItemList.removeAll(checkedList);
                recommendItemList.removeAll(checkedList);
                selectedItemList.removeAll(checkedList);
                removeContrastModelIdList(checkedList); // 删除对比车型列表车型id
                removeSelectedModelIdList(checkedList); // 删除选中车型车型id
                deleteDialog.dismiss();
                // The delete has to run before finishing the action mode, because
                // onDestroyActionMode clears checkedList and recomputes the empty state from the
                // adapter count.
                actionMode.finish();
            }
        });
        deleteDialog.show();
    }

    /** 启动选择品牌列表Activity */
    private void startChooseBrandListActivity() {
        ArrayList<String> modelIdList = new ArrayList<String>();
        List<ContrastItemBean> itemList = adapter.getData();
        // Only model rows of types 0 to 3 are collected. Section header rows carry no model id.
        for (ContrastItemBean itemBean : itemList) {
            // 只收集车型数据项（主车型、加入对比、同车系、推荐）
            if (0 == itemBean.get_type()
                    || 1 == itemBean.get_type()
                    || 2 == itemBean.get_type()
                    || 3 == itemBean.get_type()) {
                modelIdList.add(itemBean.getId());
            }
        }
        Intent intent = new Intent(this, ChooseBrandListActivity.class);
        intent.putStringArrayListExtra("defaultIds", modelIdList);
        // The ids currently listed are passed as defaultIds. The result arrives in
        // onActivityResult with REQUEST_CHOOSE_BRAND.
        startActivityForResult(intent, REQUEST_CHOOSE_BRAND);
    }

    /** 从选择品牌列表Activity返回 */
    private void backFromChooseBrandListActivity(int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // Only RESULT_OK is handled. The returned model becomes an added row of type 1.
                CarModelsIntentBean intentBean = (CarModelsIntentBean) data.getSerializableExtra("result");
                ContrastItemBean itemBean = new ContrastItemBean(intentBean, 1); // 加入对比类型
                // The insert index is computed before the add, so it points just past the existing
                // added rows. For example, with one primary and two added models the new row goes
                // to index 3.
                int position = primaryItemList.size() + contrastItemList.size();
                contrastItemList.add(itemBean);
                addContrastModelId(itemBean.getId());
                // The new model is selected automatically only while fewer than five are selected.
                // It stays in the contrast list either way.
                if (selectedItemList.size() < 5) {
                    selectedItemList.add(itemBean);
                    addSelectedModelId(itemBean.getId());
                }
                contrastText.setText("对比配置（" + selectedItemList.size() + "/5)");
                adapter.insertItem(position, itemBean);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /** 启动对比车Activity */
    private void startContrastCarActivity() {
        String selectedModelIdSet = getModelIdSet(selectedItemList);
        Intent intent = new Intent(this, ContrastCarActivity.class);
        // The comma-joined selected ids are passed under models_id.
        intent.putExtra("models_id", selectedModelIdSet);
        startActivity(intent);
    }

    /** 启动发起讨论Activity */
    private void startContrastCarListActivity() {
        String selectedModelIdSet = getModelIdSet(selectedItemList);
        // Despite the method name, this opens InitiateDiscussionActivity, passing the selected ids
        // as defaultIds.
        Intent intent = new Intent(this, InitiateDiscussionActivity.class);
        intent.putExtra("defaultIds", selectedModelIdSet);
        startActivity(intent);
    }

    /** 添加点击响应函数 */
    private void onAddItemClick() {
        if (null != dataBean) {
            startChooseBrandListActivity();
        }
    }

    /** 对比配置点击响应函数 */
    private void onContrastClick() {
        // At least two selected models are required. Otherwise a message explains the minimum.
        if (selectedItemList.size() >= 2) {
            startContrastCarActivity();
        } else {
            messageDialog.showDialogMessage("选中的车型至少2种");
        }
    }

    /** 讨论点击响应函数 */
    private void onDiscussionClick() {
        // 检查是否匿名
        if (Util.checkAnony(ContrastCarListActivity.this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
            startContrastCarListActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contrast_discussion_text:
                onDiscussionClick();
                break;
            case R.id.contrast_contrast_text:
                onContrastClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Negative ids are ignored. The row is looked up by id cast to an index, so the adapter's
        // item ids must match its data positions.
        if (id >= 0) {
            ContrastItemBean itemBean = (ContrastItemBean) adapter.getItem((int) id);
            // In action mode every row, section rows included, just toggles its checked flag, and
            // the title shows the checked count.
            if (null != actionMode) { // 编辑状态
                if (checkedList.contains(itemBean)) {
                    checkedList.remove(itemBean);
                } else {
                    checkedList.add(itemBean);
                }
                actionMode.setTitle(String.valueOf(checkedList.size()));
                itemBean.set_checked(!itemBean.is_checked());
                adapter.notifyDataSetChanged();
            } else if (4 == itemBean.get_type()
                    || 5 == itemBean.get_type()) {
                // 同车系Section、推荐Section不响应
            } else {// 普通Item选中状态
                // Deselecting is always allowed. Selecting is refused once five models are
                // selected. Each accepted change is also written to the stored selected ids.
                if (itemBean.is_selected()) { // 取消选中
                    itemBean.set_selected(!itemBean.is_selected());
                    selectedItemList.remove(itemBean);
                    removeSelectedModelId(itemBean.getId()); // 删除选中车型
                } else { // 选中
                    if (selectedItemList.size() < 5) {
                        itemBean.set_selected(!itemBean.is_selected());
                        selectedItemList.add(itemBean);
                        addSelectedModelId(itemBean.getId()); // 添加选中车型
                    } else {
                        messageDialog.showDialogMessage("最多只能选择五款车型");
                    }
                }
                contrastText.setText("对比配置（" + selectedItemList.size() + "/5)");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative id is not consumed. Otherwise the long press is consumed, and action mode
        // starts only when it is not already open.
        if (id < 0) {
            return false;
        }
        if (null == actionMode) {
            actionMode = startActionMode(this);
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is stored here as well, because startActionMode returns only after this
        // callback. The adapter refresh lets rows redraw for editing.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu, menu);
        mode.setTitle(String.valueOf(checkedList.size()));
        // The compare and discuss bar is hidden while editing.
        bottomLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu never changes after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any action item opens the delete dialog, but only when at least one row is checked.
        // Returns false in both cases.
        if (checkedList.size() > 0) {
            showDeleteDialog();
        } else {
            messageDialog.showDialogMessage("请选择需要删除的车型。");
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode first returns row clicks to selection mode.
        actionMode = null;
        // The checked flags are reset on the beans before the list is cleared. Otherwise rows kept
        // after a cancelled edit would still draw as checked.
        for (ContrastItemBean itemBean : checkedList) {
            itemBean.set_checked(false);
        }
        checkedList.clear();
        contrastText.setText("对比配置（" + selectedItemList.size() + "/5)");
        bottomLayout.setVisibility(View.VISIBLE);
        // The same more-than-two-rows threshold as assignView, here applied to the adapter count
        // after any deletion.
        if (adapter.getCount() > 2) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive. A message
     * is dropped once the activity has been collected.
     */
    private static class HandlerExt extends Handler {
        private WeakReference<ContrastCarListActivity> activityWeakReference;

        public HandlerExt(ContrastCarListActivity activity) {
            activityWeakReference = new WeakReference<ContrastCarListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContrastCarListActivity activity = activityWeakReference.get();
            if (null != activity) {
                // MESSAGE_EXECUTE_INIT re-runs the initial load, and
                // MESSAGE_EXECUTE_RECOMMEND_REFRESH fetches a new recommendation batch.
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_RECOMMEND_REFRESH:
                        activity.executeRecommendRefresh();
                        break;
                }
            }
        }
    }

    /** 初始化成功监听器 */
    private class InitSuccessListener implements Response.Listener<ContrastModelBean> {
        @Override
        public void onResponse(ContrastModelBean bean) {
            // Called with the parsed response and forwards it to initSuccess.
            initSuccess(bean);
        }
    }

    /** 初始化错误监听器 */
    private class InitErrorListener extends GsonErrorListener {
        public InitErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            // Called through GsonErrorListener with the failure, and forwards it to initError.
            initError(error);
        }
    }

    /** 推荐换一批成功监听器 */
    private class RecommendRefreshSuccessListener implements
            Response.Listener<ContrastRecommendModelBean> {
        @Override
        public void onResponse(ContrastRecommendModelBean bean) {
            // Forwards the new batch to recommendRefreshSuccess.
            recommendRefreshSuccess(bean);
        }
    }

    /** 推荐换一批错误监听器 */
    private class RecommendRefreshErrorListener extends GsonErrorListener {
        public RecommendRefreshErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            // A failed refresh only hides the loading view and leaves the current recommendations
            // unchanged.
            recommendRefreshError(error);
        }
    }

}
