/*
 * Shows one comment notice: a header with the comment that was replied to and, when the server
 * returns one, the user's own comment, followed by a paged list of replies. getDataFromServer
 * posts to FEED_NEWS_COMMENT_INFO_URL, and its listener fills the header, stores the beans that
 * the click handlers read, and updates dataList, which the adapter shares. Pull-to-refresh reloads
 * with action 0, while scrolling to the bottom or tapping the footer goes through addMoreData with
 * action 1. isConnectingFlag stops those two paths from starting a second request while one is
 * pending. Like taps change the UI and bean first, and revertLike undoes them if setCommentLike
 * fails. Replies are written in NewCommentSendComment under CMT_CODE, and onActivityResult either
 * inserts the new reply or keeps the failed data in cmtIntent.
 */
package cn.com.nordedor.autoexpert.news;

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
import cn.com.nordedor.autoexpert.adapter.CommentNoticeDetailAdapter;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CommentNoticeDetailBean;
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

/**
 * All views and listeners are built in init from onCreate, and the first load is posted through
 * the Handler. The view fields stay null until init runs.
 */
public class CommentNoticeDetailActivity extends BaseFragmentActivity {

    /**
     * This is the request code for every startActivityForResult call to NewCommentSendComment
     * here, whether it comes from a row, a header block, the bottom bar or the automatic open
     * after loading. onActivityResult handles only this code.
     */
    public static final int CMT_CODE = 102;

    /**
     * Every Volley request from this screen and its adapter carries this tag, so onDestroy can
     * cancel exactly this instance's requests.
     */
    private String sVolleyTag = "";
    private SwipeRefreshLayout mRefreshLayout = null;
    private ListView listView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private View mFooterViewEndTextLayout;// 到底文字提示
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * This view is registered for a context menu. A long press on it produces menu item id 2,
     * which copies the replied-to comment.
     */
    private View main_comment_ll;
    private RoundImageView comment_user_avatar;
    private TextView comment_user_name;
    private MoreSpannableTextView comment_content;
    private TextView comment_create_time;
    private ImageView comment_prise_btn;
    private TextView comment_prise_cnt;
    private RelativeLayout rl_comment_info;
    /**
     * The "_send" views make up the block for the comment in the response's getComment() and are
     * filled from commentBean's data. The unsuffixed header views show getReply_comment().
     */
    private RoundImageView comment_user_avatar_send;
    private TextView comment_user_name_send;
    private MoreSpannableTextView comment_content_send;
    private TextView comment_create_time_send;
    private ImageView comment_prise_btn_send;
    private TextView comment_prise_cnt_send;
    private TextView txt_delete_comment;
    private TextView txt_delete_comment_send;
    private LinearLayout comment_command_ll;
    private RelativeLayout rl_news;
    private View headerView;
    private LinearLayout advise_layout;
    private CommentNoticeDetailAdapter newCommentDetailAdapter;
    /**
     * Set to true as soon as a request is built, and set back to false in both the success and
     * error listeners. While it is true, refresh is cancelled and load-more is refused.
     */
    private boolean isConnectingFlag = false;
    /**
     * This value is only compared with the size of a returned page to decide isDataEnd, and it is
     * never sent in the request. For example, a page of 20 means more may follow, while a page of
     * 7 marks the end.
     */
    private int limit = 20;
    private int page = 1;
    /**
     * Read from the "type" extra and sent unchanged as the request's "type" parameter on every
     * load.
     */
    private String type = null;
    /**
     * The adapter holds this same list instance, so it is changed in place and then followed by
     * notifyDataSetChanged. ListView positions are one higher than its indexes because of the
     * header row.
     */
    private List<NewsCommentDetailBean.DataBean.RepliesBean> dataList = null;
    /**
     * Starts as true so the footer stays hidden until the first response shows that a full page
     * arrived.
     */
    private boolean isDataEnd = true;
    private TextView noDataView = null;
    /**
     * Holds the result Intent from a reply that did not succeed (result code 0). Its extras are
     * copied into the next reply Intent, and it is cleared once a reply comes back successfully.
     */
    private Intent cmtIntent = null;
    private Handler handler = null;
    private ImageView carLogo;
    /**
     * Null until the first response that carries reply_comment. The header's click handlers check
     * it before use, and revertLike matches its comment id.
     */
    private CommentNoticeDetailBean.DataBean.ReplyCommentBean replyCommentBean;
    /**
     * Filled from the response's getComment(), and read by the like toggle, the copy menu (id 3)
     * and revertLike.
     */
    private CommentNoticeDetailBean.DataBean.CommentBean commentBean;
    private String nickName = "";
    private String newID;
    private String newUrl;
    private String minaPath;
    private AlertDialog mAlertDialog = null;
    /**
     * Taken from the "comment_id" extra and sent as comment_id in every detail request, including
     * load-more.
     */
    private String noticeID = "";
    private TextView txtv_des;
    private LinearLayout ll_scan_comment;
    /**
     * The message id the Handler uses to start the first load.
     */
    private static final int INIT_DATA = 1001;
    private LinearLayout ll_comment_prise_send;
    private TextView txtv_reply;
    private View btm_divider;
    /**
     * This field is static, so other classes can read it without an instance. init overwrites it
     * from the "is_third" extra each time. It decides whether the header shows the news row or the
     * link to the full comment thread.
     */
    public static boolean is_third = false;
    private String commentID;
    private String commentIDSend;
    private String nickNameSend;
    /**
     * Stays empty until a response contains getComment(), and then becomes "send". Reply targets
     * then go to the own comment (nickNameSend, commentIDSend) instead of the replied-to one.
     */
    private String noticeType = "";
    /**
     * When this is true at response time and the own comment is not deleted, the listener opens
     * the reply screen right away. A refresh sets it back to false.
     */
    private boolean showkeyboard = false;
    /**
     * Compared with comment author ids to mark the user's own comment and show its delete button.
     */
    String uid = "";
    /**
     * Mirrors the own comment's deleted flag from the last response. It blocks replying to that
     * comment from its block and from the bottom bar.
     */
    private boolean isdeleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding the current time lets two open instances of this activity get different tags, so
        // destroying one does not cancel the other's requests.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.new_comment_notice_detail_view);

        this.init();

    }


    private void init() {

        this.setTitle("详情");
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowTitleEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);

        // All three extras are read before any view is wired, because the header layout below and
        // every request depend on them.
        this.type = this.getIntent().getStringExtra("type");
        this.noticeID = this.getIntent().getStringExtra("comment_id");
        is_third = this.getIntent().getBooleanExtra("is_third", false);

        // The stored uid is compared with the comment author's id in the response to add the owner
        // suffix and to show the delete action.
        uid = SharedPreferencesManager.getInstance().getUid(this);


        mRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.newDetailPullToRefreshLayout);


        mRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.newDetailPullToRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is pending, a pull gesture just clears the spinner and does not
                // queue a second load.
                if (!isConnectingFlag) {
                    showkeyboard = false;
                    page = 1;
                    // Action 0 replaces the whole reply list and sends no lastid.
                    getDataFromServer(0, type);
                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        listView = (ListView) this.findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows report id -1 from the header-aware adapter. Taps on them,
                // including the footer area around its text, do nothing here.
                if (id == -1) {
                    //跳过header view
                    return;
                }
                // The reply screen opens only when Util.checkAnony returns true for this
                // activity's Intent.
                if (Util.checkAnony(CommentNoticeDetailActivity.this, getIntent())) {
                    Intent it = new Intent(CommentNoticeDetailActivity.this, NewCommentSendComment.class);
                    it.putExtra("is_from", 1);
                    // Position 0 is the header, so list position p maps to dataList index p - 1.
                    // For example, tapping the first reply gives position 1 and index 0.
                    it.putExtra("comment_name", dataList.get(position - 1).getUser().getNickname());
                    it.putExtra("comment_id", dataList.get(position - 1).getId());
                    if (cmtIntent != null) {
                        // Extras from a reply that failed earlier are carried into the new Intent
                        // so the reply screen receives them again.
                        it.putExtras(cmtIntent);
                    }
                    startActivityForResult(it, CMT_CODE);
                }
            }
        });

        // The header is inflated with no parent and added to the ListView later. Its children are
        // looked up here once and kept in fields.
        headerView = LayoutInflater.from(this).inflate(R.layout.my_comment_notice_item, null);
        main_comment_ll = headerView.findViewById(R.id.main_comment_ll);
        comment_user_avatar = (RoundImageView) headerView.findViewById(R.id.comment_user_avatar);
        comment_user_name = (TextView) headerView.findViewById(R.id.comment_user_name);
        comment_content = (MoreSpannableTextView) headerView.findViewById(R.id.comment_content);
        comment_create_time = (TextView) headerView.findViewById(R.id.comment_create_time);
        comment_prise_btn = (ImageView) headerView.findViewById(R.id.comment_prise_btn);
        comment_prise_cnt = (TextView) headerView.findViewById(R.id.comment_prise_cnt);
        txt_delete_comment = (TextView) headerView.findViewById(R.id.txt_delete_comment);
        comment_command_ll = (LinearLayout) headerView.findViewById(R.id.comment_command_ll);
        ll_scan_comment = (LinearLayout) headerView.findViewById(R.id.ll_scan_comment);
        ll_scan_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first response, replyCommentBean is null, and the tap is ignored.
                if (replyCommentBean == null) {
                    return;
                }
                Intent it = new Intent(CommentNoticeDetailActivity.this, NewCommentDetailActivity.class);
                // The id of the replied-to comment is passed so NewCommentDetailActivity can show
                // that comment's thread. The flag is passed on under the key "isthird".
                it.putExtra("comment_id", String.valueOf(replyCommentBean.getComment().getId()));
                it.putExtra("isthird", is_third);
                startActivity(it);
            }
        });
        carLogo = (ImageView) headerView.findViewById(R.id.carLogo);
        txtv_des = (TextView) headerView.findViewById(R.id.txtv_des);
        rl_news = (RelativeLayout) headerView.findViewById(R.id.rl_news);
        // In "third" mode, the header hides the news row and offers the full-thread link instead.
        // Otherwise it is the other way round.
        if (is_third) {
            rl_news.setVisibility(View.GONE);
            ll_scan_comment.setVisibility(View.VISIBLE);
        } else {
            ll_scan_comment.setVisibility(View.GONE);
            rl_news.setVisibility(View.VISIBLE);
        }
        rl_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1;
                // Util.isSosoAppUrl decides which web view opens the news item. Both receive the
                // newID, newUrl and minaPath that the last response stored.
                if (Util.isSosoAppUrl(newUrl)) {
                    intent1 = new Intent(CommentNoticeDetailActivity.this, InformationDetailWebViewActivity.class);
                } else {
                    intent1 = new Intent(CommentNoticeDetailActivity.this, OutsideNewsDetailWebViewActivity.class);
                }
                intent1.putExtra("title", "资讯详情");
                intent1.putExtra("newID", newID);
                intent1.putExtra("url", newUrl);
                intent1.putExtra("share_flg", true);
                intent1.putExtra("mina_path", minaPath);
                startActivity(intent1);
            }
        });
        comment_command_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.checkAnony(CommentNoticeDetailActivity.this, getIntent())) {
                    if (replyCommentBean == null) {
                        return;
                    }
                    // The like state is toggled optimistically: the count text, icon and bean
                    // change at once, and then the request is sent. For example, a liked comment
                    // with like_cnt "3" shows "2", the bean is set to "2", and setCommentLike(2,
                    // id) is called.
                    boolean flag = replyCommentBean.getComment().is_like();

                    if (flag) {
                        comment_prise_cnt.setTextColor(getResources().getColor(R.color.black_color_word2));
                        // A count that would fall below 1 shows the text label instead of a
                        // number. For example, "1" becomes 0, and the label is shown.
                        if (Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) - 1 < 1) {
                            comment_prise_cnt.setText("赞");
                        } else {
                            comment_prise_cnt.setText((Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) - 1) + "");
                        }
                        replyCommentBean.getComment().setLike_cnt((Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) - 1) + "");
                        comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                        setCommentLike(2, replyCommentBean.getComment().getId());
                    } else {
                        // The like branch adds 1 to the stored count and sends type 1. Unlike the
                        // unlike branch, it leaves the text colour unchanged.
                        comment_prise_cnt.setText((Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) + 1) + "");
                        replyCommentBean.getComment().setLike_cnt((Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) + 1) + "");
                        comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                        setCommentLike(1, replyCommentBean.getComment().getId());
                    }
                    // The flag is flipped after the request is queued. The request's listener runs
                    // later on the main thread, so revertLike sees the flipped state it has to
                    // undo.
                    replyCommentBean.getComment().setIs_like(flag ? false : true);
                    AnimationTools.scale(comment_prise_btn);
                }
            }
        });
        txt_delete_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyCommentBean == null) {
                    return;
                }
                // The delete button works on the replied-to comment's id. If the server confirms,
                // delOwnerComment closes the whole screen.
                deleteCommentDialog(String.valueOf(replyCommentBean.getComment().getId()));
            }
        });
        rl_comment_info = (RelativeLayout) headerView.findViewById(R.id.rl_comment_info);
        comment_user_avatar_send = (RoundImageView) headerView.findViewById(R.id.comment_user_avatar_send);
        comment_user_name_send = (TextView) headerView.findViewById(R.id.comment_user_name_send);
        comment_content_send = (MoreSpannableTextView) headerView.findViewById(R.id.comment_content_send);
        comment_create_time_send = (TextView) headerView.findViewById(R.id.comment_create_time_send);
        comment_prise_btn_send = (ImageView) headerView.findViewById(R.id.comment_prise_btn_send);
        comment_prise_cnt_send = (TextView) headerView.findViewById(R.id.comment_prise_cnt_send);
        ll_comment_prise_send = (LinearLayout) headerView.findViewById(R.id.ll_comment_prise_send);
        btm_divider = headerView.findViewById(R.id.btm_divider);
        txtv_reply = (TextView) headerView.findViewById(R.id.txtv_reply);
        txt_delete_comment_send = (TextView) headerView.findViewById(R.id.txt_delete_comment_send);
        txt_delete_comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This deletes the own comment using the id stored from the last response.
                deleteCommentDialog(commentIDSend);
            }
        });
        rl_comment_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A deleted own comment cannot be replied to, so the tap is ignored before the
                // anonymity check.
                if (isdeleted) {
                    return;
                }
                if (Util.checkAnony(CommentNoticeDetailActivity.this, getIntent())) {
                    Intent it = new Intent(CommentNoticeDetailActivity.this, NewCommentSendComment.class);
                    it.putExtra("is_from", 1);
                    it.putExtra("comment_name", nickNameSend);
                    it.putExtra("comment_id", commentIDSend);
                    if (cmtIntent != null) {
                        it.putExtras(cmtIntent);
                    }
                    startActivityForResult(it, CMT_CODE);
                }

            }
        });
        ll_comment_prise_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.checkAnony(CommentNoticeDetailActivity.this, getIntent())) {
                    // This mirrors the header toggle above but acts on commentBean and the "_send"
                    // views. revertLike tells the two apart by comment id.
                    boolean flag = commentBean.is_like();

                    if (flag) {
                        comment_prise_cnt_send.setTextColor(getResources().getColor(R.color.black_color_word2));
                        if (Integer.valueOf(commentBean.getLike_cnt()) - 1 < 1) {
                            comment_prise_cnt_send.setText("赞");
                        } else {
                            comment_prise_cnt_send.setText((Integer.valueOf(commentBean.getLike_cnt()) - 1) + "");
                        }
                        commentBean.setLike_cnt((Integer.valueOf(commentBean.getLike_cnt()) - 1) + "");
                        comment_prise_btn_send.setImageResource(R.drawable.prise_btn_n);
                        setCommentLike(2, commentBean.getId());
                    } else {
                        comment_prise_cnt_send.setText((Integer.valueOf(commentBean.getLike_cnt()) + 1) + "");
                        commentBean.setLike_cnt((Integer.valueOf(commentBean.getLike_cnt()) + 1) + "");
                        comment_prise_btn_send.setImageResource(R.drawable.prise_btn_p);
                        setCommentLike(1, commentBean.getId());
                    }
                    commentBean.setIs_like(flag ? false : true);
                    AnimationTools.scale(comment_prise_btn_send);
                }
            }
        });
        // The header is hidden until the first response calls setVisibility(VISIBLE), so its empty
        // placeholder widgets are not shown.
        headerView.setVisibility(View.GONE);
        // The header is added before setAdapter, like the footer below, so the ListView wraps the
        // adapter with both.
        listView.addHeaderView(headerView);
        noDataView = (TextView) this.findViewById(R.id.noDataView);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        // The footer's loading row starts hidden. onScroll and the response listener show it only
        // when isDataEnd is false.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text is the manual load-more path, and it is ignored while a request
        // is pending.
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
        // The adapter receives the same dataList and the Volley tag, so its requests are cancelled
        // in onDestroy together with this screen's.
        newCommentDetailAdapter = new CommentNoticeDetailAdapter(this, this.getIntent(), dataList, sVolleyTag);
        // 必须在setAdapter前调用
        listView.addFooterView(mFooterView);
        listView.setAdapter(newCommentDetailAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // These fields are filled on every onScroll call and read when scrolling stops. The
            // scroll callbacks count the header and footer in their totals.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isDataEnd) {
                        // Equality means the last row, the footer, is on screen. For example, with
                        // a header, 20 replies and a footer, total is 22, and firstVisible 14 plus
                        // visible 8 gives 22, which triggers a load.
                        if (lastItemCount == totalItemCount) {
                            if (!isConnectingFlag) {
                                addMoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The footer's visibility follows isDataEnd on each scroll callback, so it stays
                // in step after a load changes the flag.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });
        advise_layout = (LinearLayout) findViewById(R.id.advise_layout);
        advise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CommentNoticeDetailActivity.this, NewCommentSendComment.class);
                it.putExtra("is_from", 1);
                // The bottom bar replies to the own comment when one was returned and not deleted.
                // Otherwise it replies to the replied-to comment. Before any response, both names
                // and ids are still empty or null.
                if (noticeType.equals("send") && !isdeleted) {
                    it.putExtra("comment_name", nickNameSend);
                    it.putExtra("comment_id", commentIDSend);
                } else {
                    it.putExtra("comment_name", nickName);
                    it.putExtra("comment_id", commentID);
                }
                if (cmtIntent != null) {
                    it.putExtras(cmtIntent);
                }
                startActivityForResult(it, CMT_CODE);
            }
        });
        // The first load is posted as a message instead of being called directly. It then runs on
        // a later pass of the main looper, after init and onCreate have returned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT_DATA:
                        // The spinner is switched on by hand, because setRefreshing does not call
                        // onRefresh. The load is then started directly with action 0.
                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(0, type); // 第一次启动的时候，获取数据
                        break;
                    default:
                        break;
                }
            }
        };
        // onDestroy removes this message if the activity closes before it is handled.
        handler.sendEmptyMessage(INIT_DATA);
        // The three registrations correspond to the menu item ids used in onCreateContextMenu: 1
        // for reply rows, 2 for the replied-to comment and 3 for the own comment.
        registerForContextMenu(listView);
        registerForContextMenu(main_comment_ll);
        registerForContextMenu(rl_comment_info);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Id 1 stands for a long press on a list row. Views registered directly give a null
        // menuInfo and are told apart by view id below.
        int id = 1;
        if (menuInfo != null) {
            // Rows from the ListView carry AdapterContextMenuInfo, and header and footer rows have
            // a negative id. Those get no menu.
            if (((AdapterView.AdapterContextMenuInfo) menuInfo).id < 0) {
                // 跳过header view
                return;
            }
        } else {
            if (v.getId() != R.id.main_comment_ll && v.getId() != R.id.rl_comment_info) {
                return;
            }
            if (v.getId() == R.id.main_comment_ll) {
                id = 2;
            } else {
                id = 3;
            }
        }
        // There is one copy item, and its item id records which source onContextItemSelected
        // should copy from.
        menu.add(0, id, 0, "复制评论内容");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The same header offset applies here: menu position p reads dataList index p - 1.
            Util.copyTextToClipboard(this, dataList.get(info.position - 1).getContent());
        } else if (item.getItemId() == 2 && replyCommentBean != null) {
            Util.copyTextToClipboard(this, replyCommentBean.getComment().getContent());
        } else if (item.getItemId() == 3) {
            Util.copyTextToClipboard(this, commentBean.getContent());
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pending requests from this screen are cancelled so their listeners do not update views
        // after destruction.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        if (handler != null) {
            // Passing null clears every pending message and callback on this Handler, including a
            // pending INIT_DATA.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Only listView is unregistered here. The two header views were registered in init.
        unregisterForContextMenu(listView);
        super.onDestroy();
    }

    /**
     * 获取评论未发送成功时保存的Intent
     *
     * @return the cmtIntent
     */
    public Intent getCmtIntent() {
        return cmtIntent;
    }

    /**
     * The dialog is rebuilt on every call and stored in mAlertDialog before show(). The button
     * listeners read that field when tapped, so they dismiss the dialog that is showing. Confirm
     * dismisses it first and then sends the delete request for the given id.
     */
    public void deleteCommentDialog(String commentId) {
        View viewDialog = View.inflate(CommentNoticeDetailActivity.this, R.layout.delete_news_comment_layout, null);
        TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
        TextView confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                delOwnerComment(commentId);
            }
        });
        mAlertDialog = new AlertDialog.Builder(this).setView(viewDialog).create();
        mAlertDialog.show();
    }

    /**
     * The request posts comment_id to DELETE_COMMENT_URL. When the server reports success, the
     * activity finishes, whichever of the two comments was deleted. The error callback here does
     * nothing else, so the screen stays open.
     */
    private void delOwnerComment(String commentId) {

        HashMap<String, String> params = new HashMap<String, String>();

        String url = ApiEndpoints.DELETE_COMMENT_URL;
        params.put("comment_id", commentId);

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST,
                url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        if (baseBean.isResult()) {
                            finish();
                        }
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {

                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    /**
     * Type 1 sends a like and type 2 an unlike, matching the toggles above. The UI already shows
     * the new state, so success needs no action, and a false result or a network error calls
     * revertLike with the same type and id.
     */
    private void setCommentLike(final int type, int comment_id) {

        HashMap<String, String> params = new HashMap<String, String>();

        String url = ApiEndpoints.COMMENT_LIKE_URL;
        params.put("comment_id", String.valueOf(comment_id));
        params.put("type", String.valueOf(type));

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST,
                url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        if (baseBean.isResult()) {

                        } else {
                            revertLike(type, comment_id);
                        }
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        revertLike(type, comment_id);
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    private void revertLike(int likeType, int comment_id) {
        // likeType 1 was a like and 2 an unlike; the count, icon and bean are put back.
        int delta = likeType == 1 ? -1 : 1;
        // The comment id picks which block to restore. If neither loaded bean has that id anymore,
        // for example after a refresh brought other comments, nothing is changed.
        if (replyCommentBean != null && replyCommentBean.getComment().getId() == comment_id) {
            int cnt = Integer.valueOf(replyCommentBean.getComment().getLike_cnt()) + delta;
            replyCommentBean.getComment().setLike_cnt(cnt + "");
            replyCommentBean.getComment().setIs_like(likeType != 1);
            // The same rule as in the toggles applies: counts below 1 show the text label.
            comment_prise_cnt.setText(cnt < 1 ? "赞" : cnt + "");
            comment_prise_btn.setImageResource(likeType == 1 ? R.drawable.prise_btn_n : R.drawable.prise_btn_p);
        } else if (commentBean != null && commentBean.getId() == comment_id) {
            int cnt = Integer.valueOf(commentBean.getLike_cnt()) + delta;
            commentBean.setLike_cnt(cnt + "");
            commentBean.setIs_like(likeType != 1);
            comment_prise_cnt_send.setText(cnt < 1 ? "赞" : cnt + "");
            comment_prise_btn_send.setImageResource(likeType == 1 ? R.drawable.prise_btn_n : R.drawable.prise_btn_p);
        }
    }

    /**
     * 从服务端获取数据
     *
     * @param action_type 0 下拉刷新数据, 1 点击查看更多数据
     */
    private void getDataFromServer(final int action_type, String requestType) {

        // The flag is set before the request is queued, so refresh and load-more gestures made
        // during the request are ignored.
        isConnectingFlag = true;

        String url = ApiEndpoints.FEED_NEWS_COMMENT_INFO_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("comment_id", noticeID);
        params.put("type", requestType);

        // Only load-more sends lastid, which is the id of the last reply held. A refresh sends
        // none. On load-more with an empty list, no lastid is sent either.
        if (action_type != 0 && dataList != null && !dataList.isEmpty()) {
            String lastid = String.valueOf(dataList.get(dataList.size() - 1).getId());
            params.put("lastid", lastid);
        }


        GsonRequest<CommentNoticeDetailBean> gsonRequest = new GsonRequest<CommentNoticeDetailBean>(this,
                Request.Method.POST,
                url,
                CommentNoticeDetailBean.class,
                new Response.Listener<CommentNoticeDetailBean>() {
                    @Override
                    public void onResponse(CommentNoticeDetailBean baseBean) {
                        // The header becomes visible on the first response even if both comment
                        // blocks end up hidden.
                        headerView.setVisibility(View.VISIBLE);
                        if (baseBean == null || baseBean.getData() == null || baseBean.getData().getComment() == null
                        ) {
                            // Without an own comment, its block and the divider are hidden, and
                            // noticeType, nickNameSend and commentIDSend keep their earlier
                            // values.
                            rl_comment_info.setVisibility(View.GONE);
                            btm_divider.setVisibility(View.GONE);
                        } else {
                            rl_comment_info.setVisibility(View.VISIBLE);
                            btm_divider.setVisibility(View.VISIBLE);
                            // From here on, the bottom bar and the automatic reply target the own
                            // comment.
                            noticeType = "send";
                            isdeleted = baseBean.getData().getComment().isDeleted();
                            nickNameSend = baseBean.getData().getComment().getUser().getNickname();
                            commentIDSend = String.valueOf(baseBean.getData().getComment().getId());
                            comment_user_name_send.setText(baseBean.getData().getComment().getUser().getNickname());
                            comment_content_send.setText(baseBean.getData().getComment().getContent());
                            comment_content_send.setLimit(92);
                            comment_create_time_send.setText(baseBean.getData().getComment().getCreated_at());
                            if (baseBean.getData().getComment().is_like()) {
                                comment_prise_btn_send.setImageResource(R.drawable.prise_btn_p);
                            } else {
                                comment_prise_btn_send.setImageResource(R.drawable.prise_btn_n);
                            }

                            // A zero count shows the text label, and any other value is shown as
                            // it is.
                            if (Integer.valueOf(baseBean.getData().getComment().getLike_cnt()) == 0) {
                                comment_prise_cnt_send.setText("赞");
                            } else {
                                comment_prise_cnt_send.setText(baseBean.getData().getComment().getLike_cnt() + "");
                            }
                            commentBean = baseBean.getData().getComment();

                            // Matching author and stored uid adds the owner suffix and shows the
                            // delete button. Otherwise the button is INVISIBLE, so it still keeps
                            // its space in the layout.
                            if (uid.equals(baseBean.getData().getComment().getUser().getId())) {
                                comment_user_name_send.setText(baseBean.getData().getComment().getUser().getNickname() + " 楼主");
                                txt_delete_comment_send.setVisibility(View.VISIBLE);
                            } else {
                                comment_user_name_send.setText(baseBean.getData().getComment().getUser().getNickname());
                                txt_delete_comment_send.setVisibility(View.INVISIBLE);
                            }
                            // This check runs after the visibility choice above, so a deleted
                            // comment hides its like, reply and delete controls whatever the
                            // author check decided.
                            if (baseBean.getData().getComment().isDeleted()) {
                                ll_comment_prise_send.setVisibility(View.INVISIBLE);
                                txtv_reply.setVisibility(View.INVISIBLE);
                                txt_delete_comment_send.setVisibility(View.INVISIBLE);
                            }
                            Glide.with(CommentNoticeDetailActivity.this)
                                    .load(baseBean.getData().getComment().getUser().getAvatar())
                                    .asBitmap()
                                    .placeholder(R.drawable.default_user_logo_s_n)
                                    .dontAnimate()
                                    .into(comment_user_avatar_send);
                        }
                        if (baseBean == null || baseBean.getData() == null || baseBean.getData().getReply_comment() == null
                                ) {

                        } else {
                            commentID = String.valueOf(baseBean.getData().getReply_comment().getComment().getId());
                            // The news URL, id and mini-program path are stored here for the news
                            // row's click handler. commentID and nickName are the fallback reply
                            // target.
                            newUrl = baseBean.getData().getReply_comment().getNews().getUrl();
                            newID = String.valueOf(baseBean.getData().getReply_comment().getNews().getNew_id());
                            minaPath = baseBean.getData().getReply_comment().getNews().getMinaPath();
                            nickName = baseBean.getData().getReply_comment().getComment().getUser().getNickname();
                            replyCommentBean = baseBean.getData().getReply_comment();
                            comment_user_name.setText(baseBean.getData().getReply_comment().getComment().getUser().getNickname());
                            comment_content.setText(baseBean.getData().getReply_comment().getComment().getContent());
                            comment_content.setLimit(92);
                            comment_create_time.setText(baseBean.getData().getReply_comment().getComment().getCreated_at());
                            txtv_des.setText(baseBean.getData().getReply_comment().getNews().getTitle());
                            Glide.with(CommentNoticeDetailActivity.this)
                                    .load(baseBean.getData().getReply_comment().getNews().getShare_src())
                                    .asBitmap()
                                    .placeholder(R.drawable.default_car_logo)
                                    .dontAnimate()
                                    .into(carLogo);
                            if (baseBean.getData().getReply_comment().getComment().is_like()) {
                                comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                            } else {
                                comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                            }

                            // As in the own block, zero shows the label. The count string is
                            // otherwise shown directly.
                            if (Integer.valueOf(baseBean.getData().getReply_comment().getComment().getLike_cnt()) == 0) {
                                comment_prise_cnt.setText("赞");
                            } else {
                                comment_prise_cnt.setText(baseBean.getData().getReply_comment().getComment().getLike_cnt());
                            }
                            Glide.with(CommentNoticeDetailActivity.this)
                                    .load(baseBean.getData().getReply_comment().getComment().getUser().getAvatar())
                                    .asBitmap()
                                    .placeholder(R.drawable.default_user_logo_s_n)
                                    .dontAnimate()
                                    .into(comment_user_avatar);
                        }

                        if (baseBean == null || baseBean.getData() == null || baseBean.getData().getComment() == null) {

                        } else {
                            // The reply screen opens automatically only when showkeyboard is set
                            // and the own comment exists and is not deleted. In that case
                            // noticeType is already "send".
                            if (showkeyboard && !baseBean.getData().getComment().isDeleted()) {

                                Intent it = new Intent(CommentNoticeDetailActivity.this, NewCommentSendComment.class);
                                it.putExtra("is_from", 1);
                                if (noticeType.equals("send")) {
                                    it.putExtra("comment_name", nickNameSend);
                                    it.putExtra("comment_id", commentIDSend);
                                } else {
                                    it.putExtra("comment_name", nickName);
                                    it.putExtra("comment_id", commentID);
                                }
                                if (cmtIntent != null) {
                                    it.putExtras(cmtIntent);
                                }
                                startActivityForResult(it, CMT_CODE);
                            }
                        }

                        // A refresh replaces the list. A full page (size 20 or more) leaves more
                        // to load, and a shorter one ends paging. For example, 20 replies give
                        // false and 7 give true.
                        if (action_type == 0) {
                            dataList.clear();
                            if (baseBean != null && baseBean.getData() != null && baseBean.getData().getList() != null) {
                                dataList.addAll(baseBean.getData().getList());
                            }
                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                        } else {
                            // 加载更多
                            List<NewsCommentDetailBean.DataBean.RepliesBean> result =
                                    (baseBean != null && baseBean.getData() != null) ? baseBean.getData().getList() : null;
                            if (result != null && !result.isEmpty()) {
                                dataList.addAll(result);
                                if (result.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                }
                            } else {
                                isDataEnd = true;
                            }
                        }


                        // 修改UI
                        if (action_type == 0) {
                            // A refresh notifies the adapter before the empty-state checks. A
                            // load-more notifies it after restoring the footer.
                            newCommentDetailAdapter.notifyDataSetChanged();
                            if (dataList != null && dataList.size() > 0) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                // With no replies but an own comment present, the empty text stays
                                // hidden, because the header already has content.
                                if (baseBean != null && baseBean.getData() != null &&baseBean.getData().getComment()!=null) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                    noDataView.setText("暂无回复");
                                }
                            }
                            // A refresh clears the spinner and the busy flag here. Load-more
                            // instead resets the footer's progress and label, since that branch
                            // showed no spinner.
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // This undoes what addMoreData set: it hides the progress bar and
                            // re-enables the footer text with its idle label.
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                            if (isDataEnd && dataList.size() > 0) {
                                mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                            } else {
                                mFooterViewEndTextLayout.setVisibility(View.GONE);
                            }
                            newCommentDetailAdapter.notifyDataSetChanged();
                        }
                        // This runs after both branches, so a refresh also shows the end marker
                        // when the list is complete and not empty.
                        if (isDataEnd && dataList.size() > 0) {
                            mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewEndTextLayout.setVisibility(View.GONE);
                        }

                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The list and isDataEnd stay as they were. Only the loading indicators
                        // and the busy flag are reset, so the user can try again.
                        if (action_type == 0) {
                            // 下拉刷新请求出错
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            isConnectingFlag = false;
                        } else {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                        }
                        // The spinner is cleared here on either action, because the first load
                        // turned it on through the Handler.
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }

                    }
                }, params);

        // The request is queued under this screen's tag, so onDestroy can cancel it.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    /**
     * 获取更多数据, 滚动到底部或点击底部时调用
     */
    private void addMoreData() {
        // The footer switches to its loading state and its text is disabled against repeated taps,
        // and then the request runs with action 1. The response or error listener restores the
        // footer.
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CMT_CODE: {
                // -1 is Activity.RESULT_OK: the returned reply goes to the top of the list, and
                // setSelection(1) scrolls to it just below the header. A result code of 0 instead
                // stores the returned Intent in cmtIntent for the next attempt.
                if (-1 == resultCode) {
                    // A successful reply screen returns the new reply as a Serializable
                    // "ResultBean". A missing bean leaves the list unchanged.
                    NewsCommentDetailBean.DataBean.RepliesBean resultBean = (NewsCommentDetailBean.DataBean.RepliesBean) data.getSerializableExtra("ResultBean");
                    if (resultBean != null) {
                        if (resultBean != null) {
                            /*
                             * 清空原始bundle保存的数据
							 */
                            cmtIntent = null;
                            // Index 0 puts the newest reply first. The empty-state text is hidden
                            // because the list is no longer empty.
                            dataList.add(0, resultBean);
                            if (noDataView.getVisibility() == View.VISIBLE) {
                                noDataView.setVisibility(View.GONE);
                            }
                            newCommentDetailAdapter.notifyDataSetChanged();
                            listView.setSelection(1);
                        }
                    }
                } else if (resultCode == 0) {
                    // 评论没有成功,  得保存原始数据
                    cmtIntent = data;
                }
            }
            default:
                break;
        }
    }

}
