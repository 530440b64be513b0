/*
 * Shows one discussion and its comments as a single list. The discussion is fetched by id with a
 * POST and flattened into HashMap rows keyed by "view_type", which NewDiscussDetailAdapter draws.
 * Comments arrive 20 per page, and a footer loads the next page. Two pieces of state are kept:
 * bean, the last discussion response, and commentRows, the loaded comments. showDetail replaces
 * both, getMoreComments appends rows, and each change ends in refreshList, which rebuilds every
 * row from them. The adapter calls back into the package-private methods after its own requests,
 * all Volley requests carry sVolleyTag, and onDestroy cancels them.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBaseBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailVoteCarBean;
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

import org.apache.commons.lang.StringUtils;

/**
 * 讨论详情。列表行由NewDiscussDetailAdapter按view_type绘制：0 发帖人，6 图片，1 中意车型，2 分隔，
 * 3 网友推荐，4 推荐/赞，5 评论。
 */
public class NewDiscussDetailActivity extends BaseFragmentActivity {
    /**
     * These request codes are matched in onActivityResult; in this class only REQUEST_SEND_COMMENT
     * is passed to startActivityForResult.
     */
    private static final int REQUEST_SEND_COMMENT = 100;
    private static final int REQUEST_ALL_ADVICE = 200;
    private static final int REQUEST_ADD_CAR = 300;
    /**
     * Used both as the page size sent by getMoreComments and as the footer threshold: a page of 20
     * or more comments shows the footer, and 19 hides it.
     */
    private static final int COMMENT_LIMIT = 20;

    /**
     * Built from the class name plus the current time, so each instance gets its own tag and
     * onDestroy cancels only this page's requests.
     */
    private String sVolleyTag = "";
    private String discussion_id;
    /**
     * Stays null until the first detail response, and refreshList, the like callback and
     * voteCarSucceed all dereference it, so none of them may run before showDetail.
     */
    private NewDiscussDetailBean bean;
    /**
     * The adapter receives this same list object in onCreate, and showDetail refills it in place,
     * so that reference stays current.
     */
    private List<NewDiscussDetailBean.ImagesBean> images = new ArrayList<NewDiscussDetailBean.ImagesBean>();
    private NewDiscussDetailAdapter adapter;
    /** 已加载的评论行；适配器在行里记下的赞（点赞成功）在重建列表时保留 */
    private List<HashMap<String, Object>> commentRows = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    private TextView moreView;
    /**
     * The last comment page that loaded. getMoreComments asks for the page after it and updates it
     * only on success, so a failed load retries the same page.
     */
    private int commentPage = 1;
    /** 评论页取消时带回的草稿（last_comment_id、last_content），下次打开评论页时带上 */
    private Intent cmtIntent;
    /**
     * Created once here in onCreate and reused for every vote; voteCarSucceed shows it and closes
     * it after 1500 ms.
     */
    private Dialog thankVoteDialog;
    /** 从消息进入（带position）时，首次加载后定位到评论 */
    private boolean scrollToComments;

    /**
     * Sets up the footer, adapter and comment button first, then starts the first load with
     * getDetail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.new_discuss_detail_view);
        setTitle("讨论详情");
        discussion_id = getIntent().getStringExtra("discussion_id");
        // Only whether the position extra is non-blank matters; its value is not read.
        scrollToComments = StringUtils.isNotBlank(getIntent().getStringExtra("position"));
        thankVoteDialog = Util.getCustomAlertDialog(this, R.layout.thank_vote_car, R.style.myAlertDialog);

        listView = (ListView) findViewById(R.id.discuss_detail_list);
        moreView = new TextView(this);
        moreView.setText("查看更多评论");
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(0, 30, 0, 30);
        // Stays hidden until a comment page of COMMENT_LIMIT or more has arrived.
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoreComments();
            }
        });
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(moreView);
        adapter = new NewDiscussDetailAdapter(this, getIntent(), images, sVolleyTag);
        listView.setAdapter(adapter);

        findViewById(R.id.discuss_comment_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.checkAnony(NewDiscussDetailActivity.this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
                    Intent it = new Intent(NewDiscussDetailActivity.this, NewDiscussSendComment.class);
                    it.putExtra("discussion_id", discussion_id);
                    // Merges the draft from the last cancelled comment screen on top of
                    // discussion_id, so that screen can restore the text if it belongs to the same
                    // target.
                    if (cmtIntent != null) {
                        it.putExtras(cmtIntent);
                    }
                    startActivityForResult(it, REQUEST_SEND_COMMENT);
                }
            }
        });
        getDetail();
    }

    private void getDetail() {
        showLoadingView(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);
        GsonRequest<NewDiscussDetailBaseBean> request = new GsonRequest<NewDiscussDetailBaseBean>(this,
                Request.Method.POST, ApiEndpoints.DISCUSS_DETAIL_URL, NewDiscussDetailBaseBean.class,
                new Response.Listener<NewDiscussDetailBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailBaseBean baseBean) {
                        showDetail(baseBean.getData());
                        // The flag is cleared first so that later reloads, such as the one after a
                        // sent comment, do not jump again. Comments are the last rows: with a
                        // head, 2 images, 1 own car, the divider, 3 other cars and the add-car
                        // row, that is 9 rows, so 14 rows with 5 comments gives index 14 - 5 = 9,
                        // the first comment.
                        if (scrollToComments) {
                            scrollToComments = false;
                            // 第一条评论行 = 评论数之前的所有行
                            listView.setSelection(adapter.getCount() - commentRows.size());
                        }
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        // The retry on that view comes back through netWorkFailedRetry, which
                        // reloads the whole page.
                        showNetWorkFailedView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        getDetail();
    }

    /** 整页数据（详情、加车、中意车型的返回）：评论回到第一页 */
    private void showDetail(NewDiscussDetailBean data) {
        // New row maps replace the old ones, so any values the adapter stored in earlier comment
        // rows, such as likes, are dropped here, unlike in refreshList.
        bean = data;
        commentPage = 1;
        images.clear();
        images.addAll(bean.getImages());
        commentRows.clear();
        for (NewDiscussDetailBean.DetailComment comment : bean.getComments()) {
            commentRows.add(commentRow(comment));
        }
        // Uses the same threshold as the paged loads even though this request sends no limit; a
        // first page of 20 shows the footer.
        moreView.setVisibility(bean.getComments().size() >= COMMENT_LIMIT ? View.VISIBLE : View.GONE);
        refreshList();
        dismissLoadingView();
    }

    /** 按bean重建适配器的行 */
    private void refreshList() {
        // Row order is fixed: head (0), images (6), own cars (1), divider (2), other cars (3), the
        // add-car/like row (4), then comments (5). The scroll math in getDetail needs comments to
        // stay last.
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> head = new HashMap<String, Object>();
        head.put("view_type", 0);
        head.put("discussion_id", discussion_id);
        head.put("user_avatar", bean.getUser().getAvatar());
        head.put("user_name", bean.getUser().getName());
        head.put("user_days", bean.getUser().getDays());
        head.put("created_at", bean.getCreated_at());
        head.put("in_user_cnt", bean.getIn_user_cnt());
        head.put("content", bean.getContent());
        head.put("total_vote_cnt", bean.getTotal_vote_cnt());
        head.put("add_car_button", bean.isAdd_car_button());
        head.put("other_car_cnt", bean.getOther_car_cnt());
        // This is the count of loaded comment rows, not a server total: after two full pages it is
        // 40.
        head.put("comment_cnt", commentRows.size());
        head.put("like_cnt", bean.getLikeCnt());
        head.put("is_like", bean.isLike());
        rows.add(head);
        for (NewDiscussDetailBean.ImagesBean image : images) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("view_type", 6);
            row.put("image", image);
            rows.add(row);
        }
        for (NewDiscussDetailBean.DetailVoteCar car : bean.getOwn_cars()) {
            rows.add(carRow(1, car));
        }
        HashMap<String, Object> divider = new HashMap<String, Object>();
        divider.put("view_type", 2);
        rows.add(divider);
        for (NewDiscussDetailBean.DetailVoteCar car : bean.getOther_cars()) {
            rows.add(carRow(3, car));
        }
        HashMap<String, Object> addCar = new HashMap<String, Object>();
        addCar.put("view_type", 4);
        rows.add(addCar);
        rows.addAll(commentRows);
        // The host flag goes to the adapter before setData and notifyDataSetChanged, so the redraw
        // uses it.
        adapter.setIs_host(bean.isHost());
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Used for own cars (view type 1) and other cars (view type 3) with the same keys, so the
     * adapter reads both row kinds the same way.
     */
    private HashMap<String, Object> carRow(int viewType, NewDiscussDetailBean.DetailVoteCar car) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("view_type", viewType);
        row.put("discuss_car_id", car.getId());
        row.put("series_id", car.getSeries().getId());
        row.put("series_name", car.getSeries().getName());
        row.put("model_name", car.getModel().getName());
        row.put("model_drive_desc", car.getModel().getDrive_desc());
        row.put("model_on_sale", car.getModel().isOn_sale());
        row.put("vote_up_cnt", car.getVote_up_cnt());
        row.put("can_vote", car.isCan_vote());
        return row;
    }

    /**
     * The comment_car keys are present only when the comment has a car. comment_parent_removed is
     * present only for replies, and the parent's user and content are present only while the
     * parent still exists.
     */
    private HashMap<String, Object> commentRow(NewDiscussDetailBean.DetailComment comment) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("view_type", 5);
        row.put("comment_id", comment.getId());
        row.put("comment_type", comment.getComment_type());
        row.put("comment_user_avatar", comment.getUser().getAvatar());
        row.put("comment_user_name", comment.getUser().getName());
        row.put("comment_user_days", comment.getUser().getDays());
        row.put("comment_can_remove", comment.isCan_remove());
        row.put("comment_can_vote", comment.isCan_vote());
        row.put("comment_vote_up_cnt", comment.getVote_up_cnt());
        row.put("comment_create_at", comment.getCreate_at());
        row.put("comment_content", comment.getContent());
        if (comment.getCar() != null) {
            row.put("comment_series_name", comment.getCar().getSeries().getName());
            row.put("comment_model_name", comment.getCar().getModel().getName());
            row.put("comment_model_drive_desc", comment.getCar().getModel().getDrive_desc());
            row.put("comment_model_on_sale", comment.getCar().getModel().isOn_sale());
        }
        NewDiscussDetailBean.DetailComment parent = comment.getParent();
        if (parent != null) {
            row.put("comment_parent_removed", parent.isRemoved());
            if (!parent.isRemoved()) {
                row.put("comment_parent_user_name", parent.getUser().getName());
                row.put("comment_parent_user_days", parent.getUser().getDays());
                row.put("comment_parent_content", parent.getContent());
            }
            // 回复带车型的评论（类型3）：被回复的评论删了也显示它的车型
            if (parent.getCar() != null) {
                row.put("comment_parent_series_name", parent.getCar().getSeries().getName());
                row.put("comment_parent_model_name", parent.getCar().getModel().getName());
                row.put("comment_parent_model_drive_desc", parent.getCar().getModel().getDrive_desc());
                row.put("comment_parent_model_on_sale", parent.getCar().getModel().isOn_sale());
            }
        }
        return row;
    }

    /**
     * Requests page commentPage + 1 with limit 20 from the comments endpoint. The new rows are
     * appended, and the page is rebuilt without touching bean. Right after showDetail, the first
     * tap asks for page 2.
     */
    private void getMoreComments() {
        showLoadingView(false);
        final int page = commentPage + 1;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(COMMENT_LIMIT));
        GsonRequest<NewDiscussDetailBaseBean> request = new GsonRequest<NewDiscussDetailBaseBean>(this,
                Request.Method.POST, ApiEndpoints.DISCUSS_DETAIL_COMMENTS_URL, NewDiscussDetailBaseBean.class,
                new Response.Listener<NewDiscussDetailBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailBaseBean baseBean) {
                        List<NewDiscussDetailBean.DetailComment> comments = baseBean.getData().getComments();
                        // The page is assigned from the captured value rather than incremented, so
                        // it always matches the page that was actually returned.
                        commentPage = page;
                        for (NewDiscussDetailBean.DetailComment comment : comments) {
                            commentRows.add(commentRow(comment));
                        }
                        // Hidden when a page comes back short: a page of 7 comments ends paging.
                        moreView.setVisibility(comments.size() >= COMMENT_LIMIT ? View.VISIBLE : View.GONE);
                        refreshList();
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On failure only the loading view closes; commentPage and the rows stay
                        // as they were.
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    /** 推荐车型（ChooseBrandListActivity选出的车型） */
    private void addCar(CarModelsIntentBean model) {
        showLoadingView(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);
        params.put("model_id", model.getModelsId());
        GsonRequest<NewDiscussDetailBaseBean> request = new GsonRequest<NewDiscussDetailBaseBean>(this,
                Request.Method.POST, ApiEndpoints.DISCUSS_DETAIL_ADDCAR_URL, NewDiscussDetailBaseBean.class,
                new Response.Listener<NewDiscussDetailBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailBaseBean baseBean) {
                        showDetail(baseBean.getData());
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    /** 喜欢这条讨论（适配器的赞按钮） */
    void addLikeFun() {
        showLoadingView(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);
        GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST, ApiEndpoints.DISCUSS_DETAIL_ADDLIKE_URL, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        bean.setLike(true);
                        bean.setLikeCnt(bean.getLikeCnt() + 1);
                        refreshList();
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    /**
     * Returns null before any cancelled comment and after a successful send.
     */
    Intent getCmtIntent() {
        return cmtIntent;
    }

    void showLoadingView() {
        showLoadingView(false);
    }

    void disLoadingView() {
        dismissLoadingView();
    }

    /**
     * Receives full discussion data, so like addCar it resets comments to the first page.
     */
    void ownCarSucceed(NewDiscussDetailBean data) {
        showDetail(data);
    }

    /**
     * Copies only the car lists and vote counts into bean and keeps loaded comments. The thank-you
     * dialog is closed after 1500 ms only if it is still showing, since the user may have closed
     * it already.
     */
    void voteCarSucceed(NewDiscussDetailVoteCarBean data) {
        bean.setOwn_cars(data.getOwn_cars());
        bean.setOther_cars(data.getOther_cars());
        bean.setTotal_vote_cnt(data.getTotal_vote_cnt());
        bean.setIn_user_cnt(data.getIn_user_cnt());
        bean.setAdd_car_button(data.isAdd_car_button());
        refreshList();
        dismissLoadingView();
        thankVoteDialog.show();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (thankVoteDialog.isShowing()) {
                    thankVoteDialog.dismiss();
                }
            }
        }, 1500);
    }

    /** position是适配器里被删评论的行 */
    void delCommentSucceed(int position) {
        // The row object is looked up by its adapter position and removed from commentRows by
        // equals. A position that is not a comment row matches nothing, and the list is just
        // rebuilt. After a removal, comment_cnt drops by one.
        commentRows.remove(adapter.getData().get(position));
        refreshList();
        dismissLoadingView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEND_COMMENT) {
            // 发送成功后重新加载；取消时保存草稿
            if (resultCode == RESULT_OK) {
                cmtIntent = null;
                getDetail();
            } else {
                // Any non-OK result replaces the draft. A missing data intent clears it.
                cmtIntent = data;
            }
        } else if (requestCode == REQUEST_ALL_ADVICE && resultCode == RESULT_OK) {
            getDetail();
        } else if (requestCode == REQUEST_ADD_CAR && resultCode == RESULT_OK) {
            // Expects the picker's data to carry a CarModelsIntentBean under "result".
            addCar((CarModelsIntentBean) data.getSerializableExtra("result"));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending responses from calling showDetail or refreshList on a
        // destroyed page.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if (thankVoteDialog.isShowing()) {
            thankVoteDialog.dismiss();
        }
        super.onDestroy();
    }
}
