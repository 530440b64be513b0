/*
 * Shows one news comment and its paginated replies, and lets the user like, copy, delete or reply
 * to them. init wires the views, then posts INIT_DATA to the handler, which starts
 * getDataFromServer for page 1. Each response fills a list header with the main comment and
 * replaces or extends dataList, and the adapter renders dataList. Pull-to-refresh reloads page 1,
 * while scrolling to the end or tapping the footer asks for page + 1; isConnectingFlag blocks
 * those triggers while a load is running. Reply composers are started for result, and
 * onActivityResult adds a posted reply to the top of the list or keeps a cancelled composer's
 * Intent in cmtIntent. Every request carries sVolleyTag, which onDestroy uses to cancel them.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.NewCommentDetailAdapter;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.NewsCommentDetailBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AnimationTools;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MoreSpannableTextView;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//新闻评论二级详情页面
public class NewCommentDetailActivity extends BaseFragmentActivity {

    /**
     * Tag shared by every request this screen queues, so that onDestroy can cancel them together;
     * it is built from the class name plus the current time in onCreate.
     */
    private String sVolleyTag = "";

    private SwipeRefreshLayout mRefreshLayout = null;
    private ListView listView = null;
    private LinearLayout mFooterView = null;//列表底部自定义布局
    private RelativeLayout mFooterViewLayout = null;//列表底部自定义布局
    /**
     * Set true when getDataFromServer starts and set false again by both its success and error
     * paths; refresh, footer tap and scroll loading all check it before starting a request.
     */
    private boolean isConnectingFlag = false;//判断是否正在获取数据的标示
    /**
     * Used only locally: reply counts are compared with it to guess whether another page exists.
     * It is never sent in the request parameters.
     */
    private int limit = 20;//设置服务器返回数据条数
    /**
     * Last page whose results were applied. It advances only when a response for a later page
     * actually brings replies, so a failed or empty load-more asks for the same page + 1 next
     * time.
     */
    private int page = 1; //设置服务器返回的数据分页号
    private String type = null;//设置服务器返回数据类型参数

    private List<NewsCommentDetailBean.DataBean.RepliesBean> dataList = null;
    private NewCommentDetailAdapter newCommentDetailAdapter;
    /**
     * True when no further page is expected. It starts true, so the footer stays hidden and
     * scrolling cannot trigger a load before the first response arrives.
     */
    private boolean isDataEnd = true;

    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    private View mFooterViewEndTextLayout;
    private TextView noDataView = null;

    /**
     * The only message the handler reacts to; it starts the first load.
     */
    private static final int INIT_DATA = 1001;

    /**
     * Result Intent of a composer the user cancelled. Its extras are copied into the next composer
     * Intent, and it is cleared once a reply comes back with RESULT_OK.
     */
    private Intent cmtIntent = null;
    /**
     * Request code shared by every composer launch, so each result is handled by the same branch
     * in onActivityResult.
     */
    public static final int CMT_CODE = 102;
    private Handler handler = null;
    public static final String INTENT_KEY_IS_THIRD = "isthird";

    private String commentID = "";
    private LinearLayout advise_layout;
    private View headerView;
    private MoreSpannableTextView comment_content;
    private RoundImageView  comment_user_avatar;
    private TextView comment_user_name;
    private TextView comment_create_time;
    private TextView comment_prise_cnt;
    private ImageView comment_prise_btn;
    private LinearLayout comment_command_ll;
    private String link_cnt;
    private String uid;
    private AlertDialog mAlertDialog = null;
    private Boolean isZanFocus;
    /**
     * Static fields, so any other class can read the current comment's owner and the third-level
     * flag; a second instance of this screen overwrites the values of the first.
     */
    public static  boolean isThird = false;
    public static  String ownerID = "";
    private  String nickName = "";
    /**
     * Total page count reported by the last response; compared with the requested page to make the
     * final decision on isDataEnd.
     */
    private int pages;
    /**
     * Stays true until the user pulls to refresh. While it is true, a first page with no replies
     * opens the composer automatically.
     */
    private boolean showkeyboard=true;
    private TextView txt_delete_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending the current time keeps the tag distinct between instances of this activity.
        this.sVolleyTag = (this.getClass().getName() + Util.getCurTimeLong());
        setContentView(R.layout.new_comment_detail_view);
        this.init();

    }

    //初始化列表视图
    private void init() {

        setTitle("评论详情");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // Id of the main comment. It is sent with every reply-list request and used as the target
        // when replying to the main comment.
        commentID = getIntent().getStringExtra("comment_id");
        isThird=getIntent().getBooleanExtra(INTENT_KEY_IS_THIRD,false);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.newDetailPullToRefreshLayout);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.newDetailPullToRefreshLayout);

        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);

        // A manual refresh always reloads page 1. If a load is already running it is skipped and
        // only the spinner is stopped. Clearing showkeyboard stops an empty result after a manual
        // refresh from opening the composer again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isConnectingFlag) {
                    showkeyboard=false;
                    page = 1;
                    getDataFromServer(page);

                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }

                }
            }
        });
        // Inflated without a parent and added as the list's only header, so it takes position 0
        // and reply n is at position n + 1. It stays hidden until a response arrives.
        headerView = LayoutInflater.from(this).inflate(R.layout.news_comment_head_detail_item,null);
        uid = SharedPreferencesManager.getInstance().getUid(this);
        comment_user_name = (TextView) headerView.findViewById(R.id.comment_user_name);
        comment_content = (MoreSpannableTextView) headerView.findViewById(R.id.comment_content);
        txt_delete_comment = (TextView) headerView.findViewById(R.id.txt_delete_comment);
        comment_prise_cnt = (TextView) headerView.findViewById(R.id.comment_prise_cnt);
        comment_prise_btn= (ImageView) headerView.findViewById(R.id.comment_prise_btn);
        comment_create_time = (TextView)headerView.findViewById(R.id.comment_create_time);
        comment_user_avatar = (RoundImageView)headerView.findViewById(R.id.comment_user_avatar);
        comment_command_ll = (LinearLayout)headerView.findViewById(R.id.comment_command_ll);

        listView = (ListView) this.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position , long id) {
                // The list wraps its adapter once header and footer are added, and that wrapper
                // reports id -1 for those rows, so only reply rows open the composer.
                if (id != -1) {

                    Intent it = new Intent(NewCommentDetailActivity.this, NewCommentSendComment.class);
                    it.putExtra("is_from",1);
                    // Subtracting one skips the header: tapping position 1 targets dataList index
                    // 0.
                    it.putExtra("comment_name",dataList.get(position-1).getUser().getNickname());
                    it.putExtra("comment_id",dataList.get(position-1).getId());
                    if (cmtIntent != null) {
                        // Carries over the extras of a previously cancelled composer, if there is
                        // one.
                        it.putExtras(cmtIntent);
                    }
                    NewCommentDetailActivity.this.startActivityForResult(it, CMT_CODE);
                }
            }
        });
        // Updates the like count, the icon and commentBean before the request is sent;
        // setCommentLike reverts them if the request fails. Example: liked with count "3" becomes
        // unliked with "2" and sends type 2; liked with "1" shows the label "赞" instead of 0;
        // unliked with "3" becomes "4" and sends type 1.
        comment_command_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continues only when Util.checkAnony returns true for this screen and its Intent.
                if(Util.checkAnony(NewCommentDetailActivity.this,getIntent())) {
                    boolean flag = commentBean.is_like();
                    if (flag) {
                        comment_prise_cnt.setTextColor(getResources().getColor(R.color.black_color_word2));
                        if (Integer.valueOf(commentBean.getLike_cnt()) - 1 < 1) {
                            comment_prise_cnt.setText("赞");
                        } else {
                            comment_prise_cnt.setText(Integer.valueOf(commentBean.getLike_cnt()) - 1 + "");
                        }
                        commentBean.setLike_cnt(Integer.valueOf(commentBean.getLike_cnt()) - 1 + "");
                        comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                        setCommentLike(2,commentBean.getId());
                    } else {
                        comment_prise_cnt.setText(Integer.valueOf(commentBean.getLike_cnt()) + 1 + "");
                        commentBean.setLike_cnt(Integer.valueOf(commentBean.getLike_cnt()) + 1 + "");
                        comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                        setCommentLike(1,commentBean.getId());
                    }

                    // The like flag is flipped after the request is queued; the error rollback in
                    // setCommentLike sets it from the request type, not from this value.
                    commentBean.setIs_like(flag ? false : true);
                    AnimationTools.scale(comment_prise_btn);
                }
            }
        });
        // The delete button is shown only when the logged-in uid owns the comment (see the
        // response handler).
        txt_delete_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCommentDialog(commentBean);
            }
        });
        noDataView = (TextView) this.findViewById(R.id.noDataView);
        // The footer holds a progress bar, a tappable "load more" text and an end-of-list text
        // layout; footer_layout inside it is hidden until more pages are known to exist.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);

        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // 点击底部文字加载更多
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });
        mFooterViewEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);

        dataList = new ArrayList<NewsCommentDetailBean.DataBean.RepliesBean>();
        newCommentDetailAdapter = new NewCommentDetailAdapter(this, getIntent(),dataList,sVolleyTag);
        listView.addFooterView(mFooterView);
        listView.setAdapter(newCommentDetailAdapter);

        // onScroll remembers how far the list reaches; when scrolling stops with the last row
        // visible and more pages expected, another page is loaded. Counts include the header and
        // footer: 20 replies make 22 rows, so first visible 15 plus 7 visible gives 22 and
        // triggers the load.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() { // 当listView已经滚动时

            // These fields belong to the listener; the totalItemCount field is separate from the
            // onScroll parameter of the same name.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { // 当滚动状态改变时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd && lastItemCount == totalItemCount) {
                    if (!isConnectingFlag) {
                        addMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 设置列表底部布局是否可见
                if (isDataEnd) {
                    // Footer visibility is re-applied on every scroll event, so it follows any
                    // later change to isDataEnd.
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                this.lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

            }
        });
        // Bottom bar that replies to the main comment, using the author name taken from the last
        // response.
        advise_layout = (LinearLayout) findViewById(R.id.advise_layout);
        advise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(NewCommentDetailActivity.this, NewCommentSendComment.class);
                it.putExtra("is_from",1);
                it.putExtra("comment_name",nickName);
                it.putExtra("comment_id",commentID);
                if (cmtIntent != null) {
                    it.putExtras(cmtIntent);
                }
                NewCommentDetailActivity.this.startActivityForResult(it, CMT_CODE);
            }
        });
        // The first load goes through a message so it runs after init returns. The spinner is
        // started by hand because setRefreshing(true) does not call the refresh listener.
        this.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case INIT_DATA:
                        mRefreshLayout.setRefreshing(true);
                        NewCommentDetailActivity.this.getDataFromServer(page);
                        break;

                    default:
                        break;
                }
            }

        };
        this.handler.sendEmptyMessage(INIT_DATA);
        //为列表注册长按菜单
        registerForContextMenu(listView);

    }
    /**
     * Lets other classes read the saved Intent of a cancelled composer.
     */
    public Intent getCmtIntent() {
        return cmtIntent;
    }
    /**
     * Shows a custom two-button dialog; the dialog is stored in mAlertDialog before it is shown,
     * and both buttons dismiss that stored dialog.
     */
    public void deleteCommentDialog(NewsCommentDetailBean.DataBean.CommentBean commentBean) {
        View viewDialog = View.inflate(this,
                R.layout.delete_news_comment_layout, null);
        TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
        TextView confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
        // 取消
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });

        // 删除此评论
        confirmTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }

                // Deletion starts after the dialog closes; the screen finishes only if the server
                // reports success.
                delOwnerComment(commentBean);
            }
        });

        // 显示对话框
        mAlertDialog = new AlertDialog.Builder(NewCommentDetailActivity.this).setView(viewDialog).create();
        mAlertDialog.show();
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Header and footer both have a negative id; the header is position 0, so only the footer
        // is excluded and the header offers copying the main comment.
        if ((((AdapterView.AdapterContextMenuInfo) menuInfo).id < 0) && (((AdapterView.AdapterContextMenuInfo) menuInfo).position > 0)) {
            // 底部布局不显示菜单
        } else {
            menu.add(0, 1, 0, "复制评论内容");
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // Position 0 with a negative id is the header, which copies the main comment; other
        // positions map to dataList at position minus one.
        if (menuInfo.id < 0 && menuInfo.position==0) {
            Util.copyTextToClipboard(this, commentBean.getContent());
        } else {
            Util.copyTextToClipboard(this, dataList.get(menuInfo.position-1).getContent());
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag and clearing queued messages keep callbacks from touching this
        // screen's views after it is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(this.sVolleyTag);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        //对listView注册解除
        unregisterForContextMenu(listView);
        super.onDestroy();
    }

    /**
     * Sends the comment id by POST and closes the screen when the response reports success; this
     * error override does nothing.
     */
    private void delOwnerComment(NewsCommentDetailBean.DataBean.CommentBean commentBean) {

        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.DELETE_COMMENT_URL;
        params.put("comment_id",commentBean.getId()+"");

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

            @Override
            public void onResponse(BaseJsonBean baseBean) {
                if(baseBean.isResult()) {
                    NewCommentDetailActivity.this.finish();
                }
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {

            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, this.sVolleyTag);


    }

    /**
     * The displayed count was already updated before this call. A failed request restores the
     * comment's like state and count.
     */
    private void setCommentLike(final int type, final int comment_id) {
        // The bean is captured when the request is made, so a failure reverts the object the tap
        // changed even if a refresh has replaced commentBean; the views are reverted only if that
        // bean is still the one shown.
        final NewsCommentDetailBean.DataBean.CommentBean bean = commentBean;

        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.COMMENT_LIKE_URL;

        // Type 1 asks to like and type 2 asks to unlike, matching the toggle in init.
        params.put("comment_id",String.valueOf(comment_id));
        params.put("type",String.valueOf(type));
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // Nothing to do on success because the views were already updated.
                if(baseBean.isResult()) {


                }
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // Undoes the optimistic change. A failed like (type 1) clears the flag and
                // subtracts one, for example 5 back to 4 with the empty icon; a failed unlike sets
                // the flag and adds one back.
                bean.setIs_like(type != 1);
                bean.setLike_cnt(Integer.valueOf(bean.getLike_cnt()) + (type == 1 ? -1 : 1) + "");
                if (bean == commentBean) {
                    comment_prise_btn.setImageResource(type == 1 ? R.drawable.prise_btn_n : R.drawable.prise_btn_p);
                    // A count below 1 is shown as the label "赞", the same rule used when the count
                    // is first displayed.
                    comment_prise_cnt.setText(Integer.valueOf(bean.getLike_cnt()) < 1 ? "赞" : bean.getLike_cnt());
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, this.sVolleyTag);


    }
    /**
     * Main comment from the latest response; null until the first response with a comment arrives.
     * The like, delete and copy actions all read it.
     */
    private NewsCommentDetailBean.DataBean.CommentBean commentBean;

    /**
     * 与服务器端交互，获取要显示的数据列表信息
     */
    private void getDataFromServer(final int requestPage) {
        // Set before the request is queued; each path of the response and error listeners clears
        // it again.
        isConnectingFlag = true;
        String url = ApiEndpoints.NEWS_REPLY_LIST_URL;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("comment_id",commentID);
        params.put("page",String.valueOf(requestPage));

        // 获得请求实例
        GsonRequest<NewsCommentDetailBean> gsonRequest = new GsonRequest<NewsCommentDetailBean>(this,
                Request.Method.POST,
                url, NewsCommentDetailBean.class ,
                new Response.Listener<NewsCommentDetailBean>() {
                    @Override
                    public void onResponse(NewsCommentDetailBean baseBean) {
                        // The header becomes visible on any response, even one without a comment.
                        headerView.setVisibility(View.VISIBLE);
                        if(baseBean!=null && baseBean.getData()!=null && baseBean.getData().getComment()!=null) {
                            commentBean = baseBean.getData().getComment();
                            // Compares the stored uid with the comment author's id to decide
                            // whether the delete button is shown.
                            if(uid.equals(commentBean.getUser().getId())) {
                                txt_delete_comment.setVisibility(View.VISIBLE);
                            } else {
                                txt_delete_comment.setVisibility(View.GONE);
                            }
                            ownerID = commentBean.getUser().getId();
                            comment_user_name.setText(commentBean.getUser().getNickname());
                            nickName = baseBean.getData().getComment().getUser().getNickname();
                            comment_content.setText(baseBean.getData().getComment().getContent());
                            link_cnt = baseBean.getData().getComment().getLike_cnt();
                            isZanFocus = baseBean.getData().getComment().is_like();
                            Glide.with(NewCommentDetailActivity.this).load(baseBean.getData().getComment().getUser().getAvatar()).asBitmap().placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(comment_user_avatar);
                            if(baseBean.getData().getComment().is_like()) {
                                comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                            } else {
                                comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                            }
                            // The count string is parsed as an integer; zero is shown as the label
                            // "赞" instead of a number.
                            if(Integer.valueOf(link_cnt)==0){
                                comment_prise_cnt.setText("赞");
                            } else {
                                comment_prise_cnt.setText(link_cnt);
                            }
                            comment_create_time.setText(baseBean.getData().getComment().getCreated_at());
                        }
                        if(baseBean!=null && baseBean.getData()!=null &&  baseBean.getData()!=null){
                            pages=baseBean.getData().getPages();
                        }
                        // Page 1 replaces dataList, while later pages append to it.
                        if (requestPage == 1) {
                            dataList.clear();
                            if(baseBean!=null && baseBean.getData()!=null && baseBean.getData().getReplies()!=null) {
                                dataList.addAll(baseBean.getData().getReplies());
                            }
                            // First estimate of whether more pages exist: 12 replies against a
                            // limit of 20 means the end was reached. The final pages comparison
                            // below replaces this estimate.
                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                            page = requestPage;

                        } else{
                            List<NewsCommentDetailBean.DataBean.RepliesBean> result = (baseBean != null && baseBean.getData() != null) ? baseBean.getData().getReplies() : null;

                            // An empty or missing later page marks the end and leaves page
                            // unchanged.
                            if (result != null && !result.isEmpty()) {
                                dataList.addAll(result);

                                if (result.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                }
                                page = requestPage;
                            } else {
                                isDataEnd = true;
                            }
                        }
                        // Page 1 stops the refresh spinner and shows or hides the empty view;
                        // later pages reset the footer's progress and text instead.
                        if (requestPage == 1) {
                            newCommentDetailAdapter.notifyDataSetChanged();
                            if (dataList == null || dataList.size() <= 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                noDataView.setText("暂无回复");
                                // 没有回复时直接打开回复页面
                                if(showkeyboard) {
                                    Intent it = new Intent(NewCommentDetailActivity.this, NewCommentSendComment.class);
                                    it.putExtra("is_from", 1);
                                    it.putExtra("comment_name", nickName);
                                    it.putExtra("comment_id", commentID);
                                    if (cmtIntent != null) {
                                        it.putExtras(cmtIntent);
                                    }
                                    NewCommentDetailActivity.this.startActivityForResult(it, CMT_CODE);
                                }

                            } else {
                                noDataView.setVisibility(View.GONE);

                            }
                            // 刷新完成停止动画
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            //改变加载标志
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                        } else{
                            // 恢复底部布局
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            // 加载完成
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                            newCommentDetailAdapter.notifyDataSetChanged();
                        } if(requestPage<pages) {
                            isDataEnd=false;
                        } else {
                            isDataEnd=true;
                        }
                        // The end-of-list text appears only when no more pages are expected and at
                        // least one reply is listed.
                        if(isDataEnd && dataList.size()>0) {
                            mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewEndTextLayout.setVisibility(View.GONE);
                        }

                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {

                        // On failure dataList and page stay as they were; only the spinner, the
                        // footer and the loading flag are reset, so the same page can be requested
                        // again.
                        if (requestPage == 1) {
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            //改变加载标志
                            isConnectingFlag = false;

                        } else {
                            // 恢复底部布局
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            /* 加载完成 **/
                            isConnectingFlag = false;

                        }
                        // The spinner is stopped on both branches.
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                }, params);
        // 将请求加入全局队列中
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, this.sVolleyTag);

    }

    /**
     * Shows the footer progress, disables the "load more" text so it cannot be tapped again, and
     * requests the page after the last one applied.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);

            getDataFromServer(page + 1);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case CMT_CODE:
                if(Activity.RESULT_OK == resultCode) {
                    NewsCommentDetailBean.DataBean.RepliesBean resultBean = (NewsCommentDetailBean.DataBean.RepliesBean)data.getSerializableExtra("ResultBean");
                    if(resultBean != null) {
                        if(resultBean != null) {
                            cmtIntent = null;
                            dataList.add(0,resultBean);
                            if(noDataView.getVisibility()==View.VISIBLE) {
                                noDataView.setVisibility(View.GONE);
                            }
                            newCommentDetailAdapter.notifyDataSetChanged();
                            // Position 1 is the first reply, because the header takes position 0.
                            listView.setSelection(1);
                        }
                    }
                } else if(Activity.RESULT_CANCELED == resultCode) {

                    cmtIntent = data;
                }
                break;
            default:break;
        }
    }

}
