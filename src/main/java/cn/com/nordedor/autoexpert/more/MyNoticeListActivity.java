/*
 * Shows a paged list of notifications fetched by POST from a server endpoint, with pull-to-refresh
 * for the first page and a footer tap or scroll-to-bottom for later pages. On creation it first
 * fills the list from a serialized cache file in app-private storage, then posts a message to a
 * handler that requests the first page. A first-page response replaces dataList, clears two push
 * counters and writes up to limit items back to the cache, while a later-page response appends to
 * dataList. isConnectingFlag keeps requests from overlapping, and isDataEnd, set when a page comes
 * back short, stops further loading. Tapping an item opens a detail screen and marks the item read
 * both in memory and in the cache file.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyNoticeBaseBean;
import cn.com.nordedor.autoexpert.beans.MyNoticeBaseBean.MyNoticeBean;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.CommentNoticeDetailActivity;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bumptech.glide.Glide;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNoticeListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Prefix for the log line FileUtil writes when a request fails.
     */
    private static final String LOGTAG = "MyNoticeListActivity:";

    /**
     * Message code handled by the handler to start a first-page load.
     */
    private static final int GETDATA = 1001;

    /**
     * Replaced in onCreate by the class name plus the current time, so that onDestroy cancels only
     * this instance's Volley requests.
     */
    private String sVolleyTag = "";
    private ListView listView = null;
    private MyNoticeListAdapter adapter = null;
    private List<MyNoticeBean> dataList = null;
    private TextView noDataView = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    /**
     * True while a request is outstanding. It is set in getDataFromServer and cleared in both the
     * success and error paths, and refresh and load-more check it so that only one request runs at
     * a time.
     */
    private boolean isConnectingFlag = false;
    /**
     * Becomes true when a page returns fewer than limit items or none. It hides the footer and
     * stops scroll-triggered loads, and a refresh that returns a full page resets it to false.
     */
    private boolean isDataEnd = false;
    private Handler handler = null;
    private LayoutInflater inflater = null;

    /**
     * Page size used to detect the end of the data, since a page of exactly 30 items means more
     * may follow. It also caps how many items are written to the cache.
     */
    private int limit = 30;
    /**
     * Cache file name shared by serializable, unSerializable and updateCacheDataReadFlg.
     */
    private String filename = "myNoticeList.ser";

    private SwipeRefreshLayout mRefreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass()
                .getName() + Util.getCurTimeLong();
        setContentView(R.layout.my_notice_list);
        getActionBar().setTitle("消息通知");

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(this);

        noDataView = (TextView) findViewById(R.id.noDataView);

        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.noticeListView);

        dataList = new ArrayList<MyNoticeBean>();
        adapter = new MyNoticeListAdapter(this);

        // The footer is inflated without a parent, and its inner layout stays hidden until
        // onScroll decides whether more data can be loaded.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text loads the next page unless a request is already running.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        // The footer is added before setAdapter because older platform versions reject footer
        // views added after an adapter is set.
        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll records these values so that onScrollStateChanged can tell whether the last
            // row is visible when scrolling stops. The footer counts as a row.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more once scrolling stops at the bottom. For example, 30 items plus the
                // footer give totalItemCount 31, and with firstVisibleItem 22 and 9 visible rows,
                // lastItemCount is 31, which equals the total, so a load starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd) {
                    if (lastItemCount == totalItemCount) {
                        if (!isConnectingFlag) {
                            addMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Footer visibility is re-evaluated on every scroll callback, so it follows
                // isDataEnd after each page arrives.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // ListView reports id -1 for the footer row, so tapping the footer is ignored
                // here.
                if (id != -1) {
                    // Comment-type notifications open CommentNoticeDetailActivity with the
                    // discussion id passed as comment_id. All other types open the discussion
                    // detail, but only when the item is not deleted, so tapping a deleted item
                    // does nothing and does not mark it read.
                    if (dataList.get(position).getType().equals("NewsComment") || dataList.get(position).getType().equals("NewsCommentLike")) {
                        MyNoticeBean bean = dataList.get(position);
                        Intent intent = new Intent(MyNoticeListActivity.this, CommentNoticeDetailActivity.class);
                        intent.putExtra("comment_id", dataList.get(position).getDiscussion_id());
                        intent.putExtra("type", dataList.get(position).getType());
                        intent.putExtra("is_third", dataList.get(position).is_third());
                        startActivity(intent);
                        // After the detail screen is launched, the item is marked read in memory.
                        // The list is redrawn to hide its unread marker, and the matching cache
                        // entry is updated by id.
                        bean.setRead(true);
                        adapter.notifyDataSetChanged();
                        updateCacheDataReadFlg(dataList.get(position).getId());
                    } else {
                        MyNoticeBean bean = dataList.get(position);
                        if (!bean.is_deleted()) {
                            String discussion_id = bean.getDiscussion_id();
                            Intent it = new Intent(MyNoticeListActivity.this, NewDiscussDetailActivity.class);
                            it.putExtra("discussion_id", discussion_id);
                            it.putExtra("position", bean.getPosition());
                            startActivity(it);

                            bean.setRead(true);
                            adapter.notifyDataSetChanged();

                            updateCacheDataReadFlg(dataList.get(position).getId());

                            PartnerManager.getInstance().umengEvent(MyNoticeListActivity.this, "PROFILE_MASSAGE_DETAIL");
                        }

                    }

                }
            }
        });

        // The handler is created on the main thread, so its GETDATA branch can show the refresh
        // spinner before requesting the first page.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GETDATA:
                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(0);
                        break;
                    default:
                        break;
                }
            }
        };

        // Loads the cache before the network request so that earlier content appears at once. If
        // no file exists yet or reading fails, the exception is swallowed and the list stays
        // empty.
        unSerializable();
        // Sending a message instead of calling directly delays the first request until the main
        // message queue processes it, after onCreate has returned.
        handler.sendEmptyMessage(GETDATA);

        PartnerManager.getInstance().umengEvent(this, "PROFILE_MASSAGE_OPEN");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag before destruction stops Volley from delivering this instance's
        // pending responses to views that are going away.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * If a request is already running, the swipe is not queued. The spinner is simply stopped, and
     * the running request continues.
     */
    @Override
    public void onRefresh() {
        if (!isConnectingFlag) {
            getDataFromServer(0);
        } else {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * action_type 0 requests the first page with no parameters. Any other value sends lastid, the
     * id of the last loaded item, so the server returns the items after it. With an empty list the
     * parameter map is sent empty.
     */
    private void getDataFromServer(final int action_type) {

        isConnectingFlag = true;

        String url = ApiEndpoints.WITH_ME_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        if (action_type == 0) {
            params = null;
        } else {

            if (dataList != null && !dataList.isEmpty()) {
                String lastid = dataList.get(dataList.size() - 1).getId();
                params.put("lastid", lastid);
            }


        }

        GsonRequest<MyNoticeBaseBean> gsonRequest =
                new GsonRequest<MyNoticeBaseBean>(
                        this,
                        Request.Method.POST,
                        url,
                        MyNoticeBaseBean.class,
                        new Response.Listener<MyNoticeBaseBean>() {

                            @Override
                            public void onResponse(final MyNoticeBaseBean baseBean) {

                                // A first-page response clears the discussion and news-comment
                                // counters and replaces the list outright. A null data field
                                // leaves dataList null, which the adapter treats as zero rows.
                                if (action_type == 0) {
                                    PushDataManager.getInstance().setDiscussionsCnt(MyNoticeListActivity.this, 0);
                                    PushDataManager.getInstance().setNewsCommentCnt(MyNoticeListActivity.this, 0);

                                    dataList = baseBean.getData();
                                    // For example, a page of 30 items keeps loading possible,
                                    // while a page of 12 items sets isDataEnd to true.
                                    if (dataList == null || dataList.size() < limit) {
                                        isDataEnd = true;
                                    } else {
                                        isDataEnd = false;
                                    }
                                } else {
                                    // A later page is appended to the end of dataList. A null or
                                    // empty result marks the end of the data without changing the
                                    // list.
                                    List<MyNoticeBean> result = baseBean.getData();
                                    if (result != null && !result.isEmpty()) {
                                        dataList.addAll(baseBean.getData());
                                        if (result.size() < limit) {
                                            isDataEnd = true;
                                        } else {
                                            isDataEnd = false;
                                        }
                                    } else {
                                        isDataEnd = true;
                                    }
                                }

                                if (action_type == 0) {

                                    // 刷新
                                    adapter.notifyDataSetChanged();
                                    // The connecting flag is cleared only after the list has been
                                    // updated, so a new request cannot start while the list is
                                    // half-applied.
                                    isConnectingFlag = false;

                                    // The empty-state text is updated only after a refresh.
                                    // Load-more leaves it as it was.
                                    if (dataList != null && dataList
                                            .size() > 0) {
                                        noDataView.setVisibility(View.GONE);
                                    } else {
                                        noDataView.setVisibility(View.VISIBLE);
                                    }
                                    if (mRefreshLayout.isRefreshing()) {
                                        mRefreshLayout.setRefreshing(false);
                                    }
                                    // 序列化数据
                                    if (dataList != null && dataList
                                            .size() > 0) {
                                        // At most limit items are cached. A first page of 45 items
                                        // would have only its first 30 copied into tempList and
                                        // written.
                                        if (dataList.size() <= limit) {
                                            serializable(dataList);
                                        } else {
                                            List<MyNoticeBean> tempList = new ArrayList<MyNoticeBean>();
                                            for (int i = 0; i < limit; i++) {
                                                tempList.add(dataList.get(i));
                                            }
                                            serializable(tempList);
                                        }
                                    }
                                } else {

                                    // 加载更多
                                    adapter.notifyDataSetChanged();
                                    isConnectingFlag = false;
                                    // The footer returns to its idle label and becomes tappable
                                    // again. It stays visible only while more data may exist.
                                    mFooterViewProgress.setVisibility(View.GONE);
                                    mFooterViewText.setEnabled(true);
                                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

                                    if (isDataEnd) {
                                        mFooterViewLayout.setVisibility(View.GONE);
                                    } else {
                                        mFooterViewLayout.setVisibility(View.VISIBLE);
                                    }

                                }


                            }
                        },
                        new GsonErrorListener(this) {

                            @Override
                            public void onGsonErrorRespinse(VolleyError error) {
                                // On failure the list is left unchanged. The spinner or footer is
                                // reset according to the request type, the flag is cleared so the
                                // user can retry, and the failure is logged.
                                if (action_type == 0) {
                                    if (mRefreshLayout.isRefreshing()) {
                                        mRefreshLayout.setRefreshing(false);
                                    }
                                    isConnectingFlag = false;
                                } else {
                                    isConnectingFlag = false;
                                    mFooterViewProgress.setVisibility(View.GONE);
                                    mFooterViewText.setEnabled(true);
                                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                                }

                                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                            }
                        }, params
                );

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Puts the footer into its loading state before starting the request. The flag is checked
     * again here because the footer tap and the scroll listener both call this method.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    /**
     * Reads the activity's dataList field directly instead of holding its own copy, so a list
     * replaced in onResponse or unSerializable shows up after notifyDataSetChanged.
     */
    class MyNoticeListAdapter extends BaseAdapter {
        private Context mContext;

        public MyNoticeListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (dataList != null) ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (dataList != null) ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, which is why footer rows are the only ones reporting
            // -1.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing convertView. The unread
            // marker shows only while the item is unread.
            if (dataList != null && dataList.get(position) != null) {
                MyNoticeBean bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.my_notice_item, null);
                MyNoticeBaseBean.MyNoticeUserBean userBean = bean.getUser();
                TextView readIv = (TextView) convertView.findViewById(R.id.readIv);
                if (bean.isRead()) {
                    readIv.setVisibility(View.GONE);
                } else {
                    readIv.setVisibility(View.VISIBLE);
                }
                ImageView avatar = (ImageView) convertView.findViewById(R.id.avatarIv);
                // Glide loads the avatar as a bitmap, shows the placeholder while loading and
                // turns off the fade-in animation.
                Glide.with(mContext).load(userBean.getAvatar()).asBitmap()
                        .placeholder(R.drawable.default_user_logo_s_n)
                        .dontAnimate()
                        .into(avatar);

                TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                nameTv.setText(userBean.getName());
                TextView timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                timeTv.setText(bean.getTime_desc());

                TextView title_detail = (TextView) convertView.findViewById(R.id.title_detail);
                title_detail.setText(bean.getTitle_detail());


                TextView discussion_content = (TextView) convertView.findViewById(R.id.discussion_content);
                discussion_content.setText(bean.getDiscussion_content());
            }
            return convertView;
        }

    }

    /**
     * Writes the whole list as one object. MODE_PRIVATE replaces any earlier file contents.
     * Returns true only when the write and the closes succeed, and any exception is printed and
     * yields false. The finally block closes the stream again, and an error from that second close
     * is ignored.
     */
    private boolean serializable(List<MyNoticeBean> dataList) {
        boolean z = false;
        FileOutputStream fos = null;
        // 1.创建一个OutputStream对象
        try {
            fos = this.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            // 2.创建一个ObjectOutputStream对象
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // 3.使用ObjectOutputStream对象的writeObject()方法输出一个对象
            os.writeObject(dataList);
            // 4.1关闭数据流
            os.flush();
            os.close();
            // 4.2关闭FileOutputStream对象
            fos.close();
            z = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return z;
    }

    /**
     * Replaces dataList with the cached list and refreshes the adapter. If the file is missing,
     * unreadable or holds another type, the exception is printed and dataList keeps whatever it
     * held before.
     */
    private boolean unSerializable() {
        boolean z = false;
        FileInputStream fis = null;
        // 1.创建一个InputStream对象
        try {
            fis = this.openFileInput(filename);
            // 2.创建一个ObjectInputStream对象
            ObjectInputStream oin = new ObjectInputStream(fis);
            // 3.使用ObjectInputStream对象的readObject()方法读取一个对象
            dataList = (ArrayList<MyNoticeBean>) oin.readObject();
            // 4.1关闭数据流
            oin.close();
            // 4.2关闭FileInputStream对象
            fis.close();
            adapter.notifyDataSetChanged();
            z = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return z;
    }

    /**
     * Rewrites the read flag in the cache file. It reads the cached list, marks the first entry
     * whose id matches, and writes the list back only when a match was found. Items from later
     * pages are never cached, so tapping them leaves the file unchanged.
     */
    private void updateCacheDataReadFlg(String current_id) {
        FileInputStream fis = null;
        // 1.创建一个InputStream对象
        try {
            fis = this.openFileInput(filename);
            // 2.创建一个ObjectInputStream对象
            ObjectInputStream oin = new ObjectInputStream(fis);
            // 3.使用ObjectInputStream对象的readObject()方法读取一个对象
            ArrayList<MyNoticeBean> dList = (ArrayList<MyNoticeBean>) oin
                    .readObject();
            // 4.1关闭数据流
            oin.close();
            // 4.2关闭FileInputStream对象
            fis.close();
            boolean updated = false;
            // An empty or null cached list means nothing is written, and any read or cast failure
            // is caught below without touching the file.
            if (dList != null && !dList.isEmpty()) {
                for (MyNoticeBean bean : dList) {
                    if (bean.getId().equals(current_id)) {
                        bean.setRead(true);
                        updated = true;
                        break;
                    }
                }
                if (updated) {
                    serializable(dList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
