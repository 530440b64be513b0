/*
 * Shows the user's price-inquiry records in a swipe-to-refresh list. Rows cached in a private file
 * are shown first, then pages come from the server. getData posts a limit of 20 and a lasttime
 * cursor; its response replaces the list on a refresh or appends to it otherwise, rewrites the
 * cache, and uses the page size to decide whether footer and scroll loading stay active. A long
 * press opens an action mode in which taps toggle deletable rows into delPosition; confirming
 * posts their comma-joined ids, and on success those rows are dropped locally and re-cached.
 * isConnecting is shared by all these paths: footer and scroll loads check it, while a pull
 * refresh cancels the tagged requests instead.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.MyAskPriceBean;
import cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPriceContent;
import cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPriceData;
import cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPrices;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 我的询价
 */
public class MyAskPriceActivity extends BaseFragmentActivity implements
        SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Tag for every Volley request this screen adds, built in onCreate from the class name plus
     * the current time, so cancelAllRequest in onRefresh and onDestroy can target this instance's
     * requests.
     */
    private String sVolleyTag = "";

    /**
     * 文件储存
     */
    private final String filename = "myask.ser";



    private SwipeRefreshLayout mRefreshLayout = null;
    private ListView mListView = null;
    private MyAskPriceAdapter mAdapter = null;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * notifyDataSetChanged; it is also the whole object written to the cache file.
     */
    private List<MyAskPrices> mDatas = new ArrayList<MyAskPrices>();
    /**
     * Ids of the rows checked in action mode, kept in tap order; that order becomes the order of
     * getIds' comma list.
     */
    private List<String> delPosition = new ArrayList<String>();

    /**
     * Last page returned by the server, replaced by each successful getData response; its lasttime
     * is the cursor for the next page.
     */
    private MyAskPriceData myAskPriceData = null;

    private boolean isConnecting = false;
    /**
     * Starts true, so the footer and scroll loading stay off until a page with at least PAGELIMIT
     * rows arrives.
     */
    private boolean isDataEnd = true;

    private final static int PAGELIMIT = 20;
    /**
     * Handler message code whose obj carries the lasttime cursor for getData.
     */
    private final static int GETDATA = 1000;

    // 列表底部视图
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null;
    private TextView mFooterViewText = null;

    private ActionMode mActionMode = null;

    private AlertDialog clearDialog = null;

    private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.myaskprice_layout);
        setTitle("我的询价");
        initView();


        // The first load is posted to the main-thread queue, so it runs after onCreate returns.
        // Setting refreshing to true there also makes the response handler clear the cached rows
        // before it adds the server rows.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        mRefreshLayout.setRefreshing(true);// 刷新动画显示，一进来就显示
                        getData((String) msg.obj);
                        break;
                }
            }
        };
        // A cursor of "0" asks for the first page; onRefresh uses the same value.
        Message m = mHandler.obtainMessage(GETDATA, "0");
        mHandler.sendMessage(m);

        // 上报浏览数
        PartnerManager.getInstance().umengEvent(this, "PROFILE_MYQUERY_OPEN");
    }

    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(this);

        // 初始化ListView
        mListView = (ListView)findViewById(android.R.id.list);

        // 列表底部视图
        LinearLayout mFooterView = (LinearLayout)LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        // 列表底部视图布局
        mFooterViewLayout = (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        // 列表底部视图-正在加载更多-文本
        mFooterViewText = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
        // 列表底部视图-正在加载更多-进度条
        mFooterViewProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewProgress.setVisibility(View.VISIBLE);

        // 列表底部视图-正在加载更多-文本
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        // 点击加载更多
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isConnecting) {
                    getData(myAskPriceData.getLasttime());
                }
            }
        });
        mListView.addFooterView(mFooterView);

        // 列表滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // lastItemCount is the count of items up to the last visible one, footer included.
            // Example: first visible 15, visible 6, total 21 gives 21 == 21, so the list is at the
            // bottom and an idle scroll loads the next page.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int status) {
                // 滑动停止并且已经到了底部
                if (status == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 如果总数没有改变，表示还拉到底了，继续加载
                    if (!isDataEnd && lastItemCount == totalItemCount) {
                        // 如果没有在加载中
                        if (!isConnecting) {
                            getData(myAskPriceData.getLasttime());
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // 设置mAdapter
        mAdapter = new MyAskPriceAdapter(this, mDatas);

        mListView.setAdapter(mAdapter);

        // 先展示本地缓存的数据
        if(unSerializable()){
            mAdapter.notifyDataSetChanged();
        }else{
            mDatas.clear();
        }

    }

    private void getData(final String lasttime) {
        // Set before the request is queued; both the success and the error callback reset it.
        isConnecting = true;

        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", PAGELIMIT + "");
        params.put("lasttime", lasttime);

        GsonRequest<MyAskPriceBean> gsonRequest =
                new GsonRequest<>(this, Request.Method.POST, ApiEndpoints.GET_ASK_LIST_URL,
                        MyAskPriceBean.class, new Response.Listener<MyAskPriceBean>() {
                    @Override
                    public void onResponse(MyAskPriceBean myAskPriceBean) {

                        myAskPriceData =  myAskPriceBean.getData();

                        // Runs before the rows are added, so countdown rows already carry their
                        // deadline when the adapter draws them.
                        initDate(myAskPriceData);//初始化数据



                        // 如果是下拉刷新
                        if (mRefreshLayout.isRefreshing()) {
                            mDatas.clear();
                            mRefreshLayout.setRefreshing(false);// 刷新动画隐藏
                        }


                        mDatas.addAll(myAskPriceData.getList());

                        // Writes the whole accumulated list, so the cache holds every page loaded
                        // so far, not just this one.
                        serializable();//缓存数据



                        // Example: 20 rows sets isDataEnd false and shows the footer; 7 rows ends
                        // paging and hides it.
                        showMoreFooter(myAskPriceData.getList().size());

                        mAdapter.notifyDataSetChanged();

                        if (mDatas.size() == 0) {
                            findViewById(R.id.tv_noData).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_noData).setVisibility(View.GONE);
                        }
                        isConnecting = false;

                    }

                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError volleyError) {
                        // 如果是下拉刷新
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);// 刷新动画隐藏
                        }
                        isConnecting = false;
                    }
                }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    /**
     * 缓存数据
     */
    private boolean serializable(){
        // Writes mDatas as one object to the app-private file, replacing its contents. Every
        // element must be Serializable, or writeObject throws and the method returns false. The
        // finally block closes both streams again in case the try left early.
        boolean flag = false;
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(mDatas);
            os.flush();
            os.close();
            fos.close();
            flag = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            flag = false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Appends the cached collection to mDatas through a raw cast and returns true only when the
     * file was read completely.
     */
    private boolean unSerializable(){
        boolean flag = false;
        FileInputStream fis = null;
        ObjectInputStream oin = null;

        try {
            fis = this.openFileInput(filename);
            oin = new ObjectInputStream(fis);
            mDatas.addAll((Collection)oin.readObject());
            oin.close();
            fis.close();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (oin != null) {
                    oin.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh restarts from the first page, so any page request still in flight is cancelled
        // first.
        if (isConnecting) {
            VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        }
        getData("0");
    }

    /**
     * 底部分页的处理
     *
     * @param nPageSize
     *            本次数量
     */
    private void showMoreFooter(int nPageSize) {
        // A short page (fewer than 20 rows) means the server has nothing older, so paging stops.
        isDataEnd = (nPageSize < PAGELIMIT) ? true : false;
        if (isDataEnd) {
            mFooterViewLayout.setVisibility(View.GONE);
        } else {
            mFooterViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown, so their callbacks don't run against
        // this destroyed screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.actionmodel_del_menu, menu);
        // The title shows how many rows are selected; it starts at 0 because onDestroyActionMode
        // cleared delPosition.
        actionMode.setTitle("" + delPosition.size());
        // Pull-to-refresh is disabled while selecting, so the list can't be replaced under the
        // selection.
        mRefreshLayout.setEnabled(false);
        // Assigned here so that getActionMode is non-null when the adapter redraws just below and
        // switches to the selection layout.
        mActionMode = actionMode;
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        // getIds returns null when nothing is selected, which isNotBlank rejects, so the prompt
        // message is shown instead of the dialog.
        String strTemp = getIds();
        if (StringUtils.isNotBlank(strTemp)) {
            clearDialog = Util.getDelDialog(MyAskPriceActivity.this, "确认删除所选询价记录？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                    // The ids are read again at confirm time rather than reusing strTemp.
                    delCar(getIds());
                }
            });
            clearDialog.show();
        } else {
            messageDialog.showDialogMessage("请选择需要删除的询价记录。");
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mRefreshLayout.setEnabled(true);
        mActionMode = null;
        clearCheckedData();
        delPosition.clear();
        mAdapter.notifyDataSetChanged();
        // If deletions emptied the list while more pages exist, the first page is reloaded; if
        // nothing more exists, the empty-state text is shown.
        if (!isConnecting && !isDataEnd && mDatas.size() == 0) {
            Message m = mHandler.obtainMessage(GETDATA, "0");
            mHandler.sendMessage(m);

        } else if (mDatas.size() == 0) {
            findViewById(R.id.tv_noData).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean isConsume = false;
        // A long press is consumed without starting action mode while loading, while refreshing,
        // or on the footer, whose id is -1.
        if (isShowingLoadingView() || mRefreshLayout.isRefreshing() || id == -1) {
            isConsume = true;
        } else if (mActionMode == null) {
            mActionMode = this.startActionMode(MyAskPriceActivity.this);
            isConsume = false;
        }
        return isConsume;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 底部视图没有对应的数据
        if (id == -1) {
            return;
        }
        if (mActionMode != null) {
            // The adapter's item id equals the row position, so id indexes mDatas directly.
            MyAskPrices bean = mDatas.get((int)id);
            // Only rows whose del_status is true can be selected; the adapter draws the others
            // with a lock icon.
            if (bean.isDel_status()) {
                if (delPosition.contains(bean.getId())) {
                    delPosition.remove(bean.getId());
                } else {
                    delPosition.add(bean.getId());
                }
                // The checked flag drives the adapter's checkbox icon and row background.
                mDatas.get((int)id).setChecked(!mDatas.get((int)id).isChecked());
                if (mActionMode != null) {
                    mActionMode.setTitle("" + delPosition.size());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                messageDialog.showDialogMessage("车型正在询价中，还不能删除");
            }
        } else {
            Intent intent = new Intent(this, AskPriceDetailActivity.class);
            intent.putExtra("ask_price_id", mDatas.get((int)id).getId());
            startActivity(intent);
            // Opening the details turns an unread-quote row (type 2) into the quote-summary row
            // (type 3). The change is re-cached, so it survives the next launch from cache.
            if (mDatas.get((int)id).getContent_type() == 2) {
                mDatas.get((int)id).setContent_type(3);
            }
            mAdapter.notifyDataSetChanged();
            serializable();
        }
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    private void clearCheckedData() {
        // Resets the checked flag on every row, so the normal layout doesn't keep stale selection
        // state.
        for (MyAskPrices ele: mDatas) {
            if (ele.isChecked()) {
                ele.setChecked(false);
            }
        }
    }

    /**
     * Deletes the selected records on the server. Removal is done locally only after the server
     * succeeds.
     */
    private void delCar(final String ids) {
        isConnecting = true;
        showLoadingView(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", ids);

        GsonRequest<BaseJsonBean> delCarGsonRequest = new GsonRequest<>(this, Request.Method.POST,
                ApiEndpoints.DEL_ASK_URL, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseJsonBean) {
                // This must run before mActionMode.finish(), because finishing calls
                // onDestroyActionMode, which clears delPosition, and that list decides which rows
                // are removed.
                delCar(mDatas);
                serializable();//更新缓存数据
                dismissLoadingView();
                isConnecting = false;
                mActionMode.finish();
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // On failure the selection is reset but the action mode stays open, with its title
                // back at 0.
                delPosition.clear();
                clearCheckedData();
                if (mActionMode != null) {
                    mActionMode.setTitle("" + delPosition.size());
                }
                mAdapter.notifyDataSetChanged();
                dismissLoadingView();
                isConnecting = false;
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, delCarGsonRequest, sVolleyTag);
    }

    private void delCar(List<MyAskPrices> list) {
        int len = list.size();
        // The loop walks backwards so removing index i never shifts an index not yet visited.
        // Example: removing indexes 2 and then 1 from three rows leaves row 0.
        for (int i = len - 1; i >= 0; i--) {
            if (list.get(i) != null && delPosition.contains(list.get(i).getId())) {
                list.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the selected ids with commas, for example ["12","15"] gives "12,15"; returns null when
     * nothing is selected.
     */
    private String getIds() {
        String strTemp = null;
        Iterator<String> iterator = delPosition.iterator();
        while (iterator.hasNext()) {
            if (StringUtils.isBlank(strTemp)) {
                strTemp = iterator.next();
            } else {
                strTemp += "," + iterator.next();
            }
        }
        return strTemp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 上报浏览数
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 上报浏览数
        PartnerManager.getInstance().umengOnPause(this);
    }

    /**
     * 初始化数据，完成时间配置
     * @param data
     */
    private void initDate(MyAskPriceData data){
        // For countdown rows (type 1), copies second_line into time; the adapter treats time as a
        // deadline in epoch seconds.
        for (MyAskPrices myAskPrices:data.getList()){
            if (myAskPrices.getContent_type() == 1){
                MyAskPriceContent tempContent=myAskPrices.getContent();
                tempContent.setTime(tempContent.getSecond_line());
            }
        }
    }
}
