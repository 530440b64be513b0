/*
 * Shows one reputation review of a car model and lets the user page through the reviews one at a
 * time. onCreate reads the page, the total count, the model id and the type from the launching
 * intent, then requests that page. A successful response is stored in mData, and an INITVIEW
 * handler message rebuilds the header, the footer and the list from it. The list mixes text
 * entries (type 0) with image entries (type 1) that are appended after them, all held in dataList
 * for one adapter. isConnectedFlg blocks overlapping page requests, and every request is tagged
 * with sVolleyTag so that onDestroy can cancel it.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BuyCarReputationBaseBean;
import cn.com.nordedor.autoexpert.beans.ReputationContentBean;
import cn.com.nordedor.autoexpert.beans.ReputationPraiseBaseBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.PicBrowerActivity;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 【口碑实景】
 */
public class BuyCarReputationActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Message codes that the Volley callbacks post to the handler, so that all view updates and
     * the reset of isConnectedFlg happen in handleMessage.
     */
    private static final int INITVIEW = 1002;
    private static final int HTTP_ERROR = 1003;
    /**
     * Used for both the comment list and the send-comment screen, so onActivityResult handles a
     * result from either one the same way.
     */
    private static final int SEND_COMMENT_REQUEST_CODE = 11;
    private ListView listView = null;
    private ReputationListAdapter adapter = null;
    private ArrayList<ReputationContentBean> dataList = null;
    private LinearLayout mHeaderView = null;
    private LinearLayout mFooterView = null;
    private Handler handler = null;
    /**
     * Current 1-based page number. It changes only when a page request succeeds.
     */
    private int page;
    /**
     * Total number of reviews. Navigation is limited to pages 1 through cnt.
     */
    private int cnt;
    private String model_id;
    private String type;
    /**
     * The last review that loaded. It stays null until the first success, and HTTP_ERROR checks it
     * to decide whether to show the failure view.
     */
    private BuyCarReputationBaseBean.BuyCarReputationBean mData;
    private LayoutInflater inflater = null;
    /**
     * True while a review request is in flight. getDataFromServer sets it, and both handler
     * messages clear it.
     */
    private boolean isConnectedFlg = false;
    private TextView praise_cnt_btn = null;

    private String sVolleyTag = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Class name plus the current time gives each instance its own tag, so onDestroy cancels
        // only this activity's requests.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.buy_car_reputation_list);
        page = getIntent().getIntExtra("page", 0);
        cnt = getIntent().getIntExtra("cnt", 0);
        model_id = getIntent().getStringExtra("model_id");
        type = getIntent().getStringExtra("type");
        // The title shows current/total. For example, page 3 of 10 gives "3篇/10篇".
        setTitle(page + "篇/" + cnt + "篇");
        inflater = LayoutInflater.from(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        initViewsWithData();
                        dismissLoadingView();
                        isConnectedFlg = false;
                        break;
                    case HTTP_ERROR:
                        dismissLoadingView();
                        isConnectedFlg = false;
                        // The failure view appears only if nothing has loaded yet. A failed page
                        // change keeps the current review on screen.
                        if (mData == null) {
                            showNetWorkFailedView();
                        }
                        break;
                }
            }
        };
        // The views must exist before the first request, because INITVIEW fills in the header and
        // footer that initViews creates.
        initViews();
        showLoadingView(true);
        // getDataFromServer ignores a page of 0 or a page above cnt. A missing "page" extra
        // therefore sends no request.
        getDataFromServer(page);

    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        showLoadingView(true);
        // Retries the page that was last requested successfully, or the starting page if none has
        // loaded yet.
        getDataFromServer(page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        if (R.id.menu_share == item.getItemId()) {
            // Sharing works only after a review with share data has loaded. Otherwise the tap is
            // still consumed, because retval stays true.
            if (mData != null && mData.getShare() != null) {
                ShareDialog d = new ShareDialog(this, ShareDialog.VISIBILITY_ALL);
                d.setShareContent(mData.getShare().getUrl(), "", mData.getShare().getDesc(), mData.getShare().getTitle());
                d.show();
            }
        } else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * 初始化基本View
     */
    private void initViews() {
        // The header and footer stay hidden until initViewsWithData makes them visible once data
        // has arrived.
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.buy_car_reputation_header, null);
        mHeaderView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        dataList = new ArrayList<ReputationContentBean>();
        adapter = new ReputationListAdapter(BuyCarReputationActivity.this);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.buy_car_reputation_footer, null);
        mFooterView.setVisibility(View.GONE);
        // Header and footer views are added before setAdapter, which older platform versions
        // require.
        listView.addHeaderView(mHeaderView);
        listView.addFooterView(mFooterView);

        setClick(mHeaderView.findViewById(R.id.up_next_btn));
        setClick(mFooterView.findViewById(R.id.up_btn));
        setClick(mFooterView.findViewById(R.id.next_btn));
        setClick(findViewById(R.id.comment_send_text));
        setClick(findViewById(R.id.comment_cnt_btn)); //去评论按钮
        setClick(findViewById(R.id.praise_cnt_btn)); //去点赞按钮
        praise_cnt_btn = (TextView) findViewById(R.id.praise_cnt_btn);
        listView.setAdapter(adapter);
    }


    /**
     * 用获取的数据初始化View
     */
    private void initViewsWithData() {
        if (mData != null) {
            setTitle(page + "篇/" + cnt + "篇");
            // A new list replaces the old one. The adapter reads the outer dataList field, so
            // notifyDataSetChanged below picks up the new list.
            dataList = new ArrayList<ReputationContentBean>();
            if (mData.getContent() != null && mData.getContent().size() > 0) {
                dataList.addAll(mData.getContent());
            }
            // Images become type-1 entries added after all text entries, so image rows always come
            // after the text rows.
            if (mData.getImages() != null && mData.getImages().size() > 0) {
                for (BuyCarReputationBaseBean.ImageBean image : mData.getImages()) {
                    ReputationContentBean cBean = new ReputationContentBean();
                    cBean.setSmallpic(image.getSmallpic());
                    cBean.setBigpic(image.getBigpic());
                    cBean.setType(1);
                    dataList.add(cBean);
                }
            }
            // With one review or none there is nowhere to navigate, so both the header and footer
            // navigation are hidden.
            if (cnt <= 1) {
                gone(mHeaderView.findViewById(R.id.up_next_btn));
                gone(mFooterView.findViewById(R.id.footer_layout));

            } else {
                visible(mHeaderView.findViewById(R.id.up_next_btn));
                visible(mFooterView.findViewById(R.id.footer_layout));
                // The header has one combined button that points to the next review unless the
                // user is on the last one. With cnt 5: page 1 shows next only, page 3 shows both
                // footer buttons, and page 5 shows "上一篇" with only the footer's previous button.
                if (page == 1) {  //首篇
                    visible(mHeaderView.findViewById(R.id.next_icon));
                    gone(mHeaderView.findViewById(R.id.up_icon));
                    setTv(mHeaderView, R.id.up_next_tv, "下一篇");
                    gone(mFooterView.findViewById(R.id.up_btn));
                    visible(mFooterView.findViewById(R.id.next_btn));
                } else if (1 < page && page < cnt) {  //其他篇
                    visible(mHeaderView.findViewById(R.id.next_icon));
                    gone(mHeaderView.findViewById(R.id.up_icon));
                    setTv(mHeaderView, R.id.up_next_tv, "下一篇");
                    visible(mFooterView.findViewById(R.id.up_btn));
                    visible(mFooterView.findViewById(R.id.next_btn));
                } else if (page == cnt) { //末篇
                    gone(mHeaderView.findViewById(R.id.next_icon));
                    visible(mHeaderView.findViewById(R.id.up_icon));
                    setTv(mHeaderView, R.id.up_next_tv, "上一篇");
                    visible(mHeaderView.findViewById(R.id.up_next_btn));
                    visible(mFooterView.findViewById(R.id.up_btn));
                    gone(mFooterView.findViewById(R.id.next_btn));
                }
            }
            setTv(mHeaderView, R.id.user_name_tv, mData.getUser_name());
            setTv(mHeaderView, R.id.browse_cnt_tv, mData.getBrowse_cnt());
            setTv(mHeaderView, R.id.comment_cnt_tv, mData.getReview_cnt());
            setTv(mHeaderView, R.id.praise_cnt_tv, mData.getLike_cnt() + "");
            setTv(mHeaderView, R.id.city_tv, mData.getCity_name());
            setTv(mHeaderView, R.id.time_tv, mData.getDate());
            setTv(mHeaderView, R.id.price_tv, mData.getPrice() + "万元");
            setTv(mHeaderView, R.id.adventage_tv, mData.getMast_satisfaction());
            setTv(mHeaderView, R.id.shortcoming_tv, mData.getMast_dissatisfied());

            visible(mHeaderView);
            visible(mFooterView);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            setTv(R.id.comment_cnt_tv, mData.getReview_cnt());
            setTv(R.id.praise_cnt_tv, mData.getLike_cnt() + "");
            // The server's can_zan flag decides whether the praise button is enabled. A disabled
            // button shows the praised background.
            if (mData.isCan_zan()) {
                praise_cnt_btn.setEnabled(true);
                praise_cnt_btn.setBackgroundResource(R.drawable.reputation_not_praise);
            } else {
                praise_cnt_btn.setEnabled(false);
                praise_cnt_btn.setBackgroundResource(R.drawable.reputation_praised_btn);
            }
            visible(findViewById(R.id.comment_send_layout));
        }
    }

    /**
     * 请求【口碑】
     */
    private void getDataFromServer(final int c_page) {
        // Skips the request if one is already in flight or the page is out of range. From page 1,
        // "previous" asks for page 0, and from page cnt, "next" asks for cnt+1, so both do
        // nothing.
        if (!isConnectedFlg && c_page != 0 && c_page <= cnt) {
            isConnectedFlg = true;
            showLoadingView(true);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model_id", model_id);
            params.put("page", String.valueOf(c_page));
            GsonRequest<BuyCarReputationBaseBean> gsonRequest = new GsonRequest<BuyCarReputationBaseBean>(this,
                    Request.Method.POST, ApiEndpoints.BUY_CAR_REPUTATION_URL, BuyCarReputationBaseBean.class, new Response.Listener<BuyCarReputationBaseBean>() {
                public void onResponse(BuyCarReputationBaseBean response) {
                    mData = response.getData();
                    // page is updated only here, so a failed navigation leaves page, the title and
                    // the buttons on the previous review.
                    page = c_page;
                    // View updates are sent through the handler as INITVIEW, rather than made
                    // directly in the listener.
                    handler.sendEmptyMessage(INITVIEW);
                }
            }, new GsonErrorListener(this) {
                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    handler.sendEmptyMessage(HTTP_ERROR);
                }
            }, params);
            VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
        }
    }

    /**
     * Sends the praise for the loaded review. Both listeners are empty, so the counter that
     * onClick already raised stays as it is whatever the server replies.
     */
    private void submitPraise() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mData.getId());
        params.put("type", type);
        GsonRequest<ReputationPraiseBaseBean> gsonRequest = new GsonRequest<ReputationPraiseBaseBean>(this,
                Request.Method.POST, ApiEndpoints.PRAISEREPUTATION_URL, ReputationPraiseBaseBean.class, new Response.Listener<ReputationPraiseBaseBean>() {
            public void onResponse(ReputationPraiseBaseBean response) {
            }
        }, new GsonErrorListener() {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returning screen puts the new comment count in the "cnt" extra. It is saved in mData
        // and written to both comment counters.
        if (requestCode == SEND_COMMENT_REQUEST_CODE && resultCode == RESULT_OK) {   //发表commet
            String result = data.getStringExtra("cnt");
            mData.setReview_cnt(result);
            setTv(R.id.comment_cnt_tv, result); //去评论上次评论数
            setTv(mHeaderView, R.id.comment_cnt_tv, result);  //头部评论数即刻刷新
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_btn: // 上一篇
                getDataFromServer(page - 1);
                break;
            case R.id.next_btn: // 下一篇
                getDataFromServer(page + 1);
                break;
            case R.id.up_next_btn: // 上一篇&下一篇
                // The combined header button moves to the next page unless this is the last page,
                // in which case it moves to the previous one.
                if (page < cnt) {
                    getDataFromServer(page + 1);
                } else {
                    getDataFromServer(page - 1);
                }
                break;
            case R.id.reputation_iv: // 图片
                Intent intent = new Intent(BuyCarReputationActivity.this, PicBrowerActivity.class);
                Bundle bundle = new Bundle();
                // The adapter stored the big-picture URL in this tag when it bound the image row.
                bundle.putString("realUrl", (String) v.getTag(R.id.id_url));
                bundle.putBoolean("load_http_url", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.praise_cnt_btn: //点赞
                // Both counters show like_cnt + 1 right away (7 becomes 8), but mData's like_cnt
                // is not changed, so the next load shows the server's value.
                if (Util.checkAnony(this, getIntent()) && mData.isCan_zan()) {
                    if (Util.isNetworkConnected(this)) {
                        setTv(R.id.praise_cnt_tv, String.valueOf(mData.getLike_cnt() + 1));
                        setTv(mHeaderView, R.id.praise_cnt_tv, String.valueOf(mData.getLike_cnt() + 1));
                        // Disabling the button straight away stops a second praise while the
                        // request is pending.
                        praise_cnt_btn.setEnabled(false);
                        praise_cnt_btn.setBackgroundResource(R.drawable.reputation_praised_btn);
                        praise_cnt_btn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.praise_out));
                        submitPraise();
                    } else {
                        MessageDialog md = new MessageDialog(BuyCarReputationActivity.this);
                        md.showDialogMessage(2);
                    }
                }
                break;
            case R.id.comment_cnt_btn: //搜车客口碑点详情评论
                Intent commentsList = new Intent(this, CommentListActivity.class);
                commentsList.putExtra("id", mData.getId());
                // The comment list is always opened with type "1", while sending a comment passes
                // the type from the launching intent.
                commentsList.putExtra("type", "1");
                // Both screens use SEND_COMMENT_REQUEST_CODE, so a result from either
                // screen updates the comment counts in onActivityResult.
                startActivityForResult(commentsList, SEND_COMMENT_REQUEST_CODE);
                break;
            case R.id.comment_send_text: //搜车客口碑点详情发表评论
                if (Util.checkAnony(this, getIntent())) {
                    Intent sendComment = new Intent(this, ReputationSendComment.class);
                    sendComment.putExtra("id", mData.getId());
                    sendComment.putExtra("type", type);
                    startActivityForResult(sendComment, SEND_COMMENT_REQUEST_CODE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Looks up the id inside the given view, such as the header or a list row, instead of the
     * activity layout. The id must exist there, because the result is used without a null check.
     */
    private void setTv(View v, int vid, String content) {
        TextView tv = (TextView) v.findViewById(vid);
        tv.setText(content);
    }

    /**
     * Looks up the id in the activity's own layout, such as the bottom comment and praise bar.
     */
    private void setTv(int vid, String content) {
        TextView tv = (TextView) findViewById(vid);
        tv.setText(content);
    }

    private void setClick(View view) {
        view.setOnClickListener(this);
    }

    private void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void gone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Sets the image height so the view keeps a 704:412 ratio at full screen width. For width
     * 1080, integer math gives 1080*412/704 = 632, so the Math.round calls change nothing. The
     * view must use LinearLayout params.
     */
    private void resetViewHeight(View view) {
        int oWidth = 704;
        int oHeight = 412;
        int newWidth = ((SosocarApplication) getApplication()).getScreenWidth();
        int newHeight = Math.round(newWidth * oHeight / oWidth);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height = Math.round(newHeight);
        view.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending page and praise requests from calling back into a
        // destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }


    /**
     * @ClassName: ReputationListAdapter
     * @Description:【口碑】-适配器
     */
    class ReputationListAdapter extends BaseAdapter {
        private Context mContext;

        public ReputationListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated again and convertView is never reused. A null entry returns
            // convertView unchanged.
            if (dataList != null && dataList.get(position) != null) {
                ReputationContentBean contentBean = dataList.get(position);
                if (contentBean.getType() == 0) {
                    convertView = inflater.inflate(R.layout.buy_car_reputation_item, null);
                    setTv(convertView, R.id.name_tv, contentBean.getName());
                    RatingBar rb = (RatingBar) convertView.findViewById(R.id.ratingbar);
                    rb.setRating(contentBean.getScore());
                    setTv(convertView, R.id.score_tv, contentBean.getScore() + "分");
                    setTv(convertView, R.id.desc_tv, contentBean.getDesc());
                } else if (contentBean.getType() == 1) {
                    convertView = inflater.inflate(R.layout.buy_car_reputation_image_item, null);
                    View divider = convertView.findViewById(R.id.divider_v); //分割线
                    // Only the first image row that follows a text row gets a divider. With three
                    // text entries, the image at position 3 shows it and the one at position 4
                    // does not. An image at position 0 never shows it.
                    if (position > 0 && contentBean.getType() != dataList.get(position - 1).getType()) {
                        visible(divider);
                    } else {
                        gone(divider);
                    }

                    ImageView iv = (ImageView) convertView.findViewById(R.id.reputation_iv);
                    resetViewHeight(iv);
                    Glide.with(mContext).load(contentBean.getSmallpic()).dontAnimate().into(iv);
                    // Only the small picture is loaded into the row. The big picture URL rides in
                    // the tag for onClick to open.
                    iv.setTag(R.id.id_url, contentBean.getBigpic());
                    setClick(iv);
                }
            }
            return convertView;
        }

    }

}
