/*
 * Shows one page of a car model's user reputation reviews, with previous and next navigation,
 * likes and comments. onCreate reads the starting page, the page total, the model id and the type
 * from the Intent, then getDataFromServer posts a request for that page. On success the response
 * is stored in mData and initViewsWithData rebuilds the header, the footer, the bottom bar and the
 * adapter's list. The page, cnt and isConnectedFlg fields are shared by the click handlers and the
 * request callbacks to keep page numbers in range and to allow one page request at a time. Every
 * request carries a per-instance tag, and onDestroy cancels by that tag.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ReputationContentBean;
import cn.com.nordedor.autoexpert.beans.ReputationPraiseBaseBean;
import cn.com.nordedor.autoexpert.beans.UseCarReputationBaseBean;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class UseCarReputationActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Class name plus current time, so each instance has its own tag for cancelling only its own
     * requests in onDestroy.
     */
    private String sVolleyTag = "";

    private static final int SEND_COMMENT_REQUEST_CODE = 11;

    private ListView listView = null;

    private UseCarReputationBaseBean.UseCarReputationBean mData;

    private ReputationListAdapter adapter = null;

    private ArrayList<ReputationContentBean> dataList = null;

    private LinearLayout mHeaderView = null;

    private LinearLayout mFooterView = null;

    /**
     * page is the 1-based page on screen and cnt is the page total; the navigation rules compare
     * the two.
     */
    private int page,cnt;

    private String model_id;

    private String type;

    private LayoutInflater inflater = null;

    /**
     * True while a page request is in flight; getDataFromServer refuses new page requests until a
     * callback clears it.
     */
    private boolean isConnectedFlg = false;
    private TextView praise_cnt_btn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.buy_car_reputation_list);
        // A missing extra yields 0, and getDataFromServer refuses page 0, so nothing loads in that
        // case.
        page = getIntent().getIntExtra("page", 0);
        cnt = getIntent().getIntExtra("cnt", 0);
        model_id = getIntent().getStringExtra("model_id");
        type = getIntent().getStringExtra("type");
        setTitle(page + "篇/" + cnt + "篇");
        inflater = LayoutInflater.from(this);
        initViews();
        getDataFromServer(page);
    }

    //初始化view
    private void initViews() {
        // The header and footer stay hidden until the first response arrives. They are attached
        // before setAdapter, which older ListView versions require.
        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_car_reputation_header, null);
        mHeaderView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        dataList = new ArrayList<>();
        adapter = new ReputationListAdapter();
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.buy_car_reputation_footer, null);
        mFooterView.setVisibility(View.GONE);
        listView.addHeaderView(mHeaderView);
        listView.addFooterView(mFooterView);
        setClick(mHeaderView.findViewById(R.id.up_next_btn));
        setClick(mFooterView.findViewById(R.id.up_btn));
        setClick(mFooterView.findViewById(R.id.next_btn));
        setClick(findViewById(R.id.comment_send_text));
        setClick(findViewById(R.id.comment_cnt_btn));
        setClick(findViewById(R.id.praise_cnt_btn));
        praise_cnt_btn = (TextView) findViewById(R.id.praise_cnt_btn);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A share tap always returns true, even when no share data has arrived and no dialog is
        // shown.
        boolean flg = true;
        if (R.id.menu_share == item.getItemId()) {
            if (mData != null && mData.getShare() != null) {
                ShareDialog shareDialog = new ShareDialog(this, ShareDialog.VISIBILITY_ALL);
                shareDialog.setShareContent(mData.getShare().getUrl(), "", mData.getShare().getDesc(), mData.getShare().getTitle());
                shareDialog.show();
            }
        } else {
            flg = super.onOptionsItemSelected(item);
        }
        return flg;
    }

    //根据请求数据，设置View
    private void initViewsWithData() {
        if (mData != null) {
            setTitle(page + "篇/" + cnt + "篇");
            // A fresh list replaces the old one; the adapter reads the dataList field directly, so
            // the notify below shows the new page.
            dataList = new ArrayList<>();
            if (mData.getContent() != null && mData.getContent().size() > 0) {
                dataList.addAll(mData.getContent());
            }
            // With zero or one page, all navigation controls are hidden.
            if (cnt <= 1) {
                gone(mHeaderView.findViewById(R.id.up_next_btn));
                gone(mFooterView.findViewById(R.id.footer_layout));
            } else {
                visible(mHeaderView.findViewById(R.id.up_next_btn));
                visible(mFooterView.findViewById(R.id.footer_layout));
                // Example with cnt = 3: page 1 shows only the footer's next button, page 2 shows
                // both, and page 3 shows only previous and the header button turns to "上一篇".
                if (page == 1) {
                    visible(mHeaderView.findViewById(R.id.next_icon));
                    gone(mHeaderView.findViewById(R.id.up_icon));
                    setTv(mHeaderView, R.id.up_next_tv, "下一篇");
                    gone(mFooterView.findViewById(R.id.up_btn));
                    visible(mFooterView.findViewById(R.id.next_btn));
                } else if (1 < page && page < cnt) {
                    visible(mHeaderView.findViewById(R.id.next_icon));
                    gone(mHeaderView.findViewById(R.id.up_icon));
                    setTv(mHeaderView, R.id.up_next_tv, "下一篇");
                    visible(mFooterView.findViewById(R.id.up_btn));
                    visible(mFooterView.findViewById(R.id.next_btn));
                } else if (page == cnt) {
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
            if (StringUtils.isBlank(mData.getMileage())) {
                setTv(mHeaderView, R.id.mileage_tv, "暂无");
            } else {
                setTv(mHeaderView, R.id.mileage_tv, mData.getMileage() + "KM");
            }
            if (StringUtils.isBlank(mData.getAverage_oil())) {
                setTv(mHeaderView, R.id.oil_tv, "暂无");
            } else {
                setTv(mHeaderView, R.id.oil_tv, mData.getAverage_oil() + "L");
            }
            // Builds the maintenance text. For example, free "2" and paid "3" give "免费保养*2
            // 收费保养*3", paid only gives "收费保养*3", and neither gives 暂无.
            String maintenance_content = "";
            if (StringUtils.isNotBlank(mData.getFree_maintenance_cnt())) {
                maintenance_content = maintenance_content + "免费保养*" + mData.getFree_maintenance_cnt();
            }
            if (StringUtils.isNotBlank(mData.getToll_maintenance_cnt())) {
                if (StringUtils.isNotBlank(maintenance_content)) {
                    maintenance_content = maintenance_content + "  " + "收费保养*" + mData.getToll_maintenance_cnt();
                } else {
                    maintenance_content = "收费保养*" + mData.getToll_maintenance_cnt();
                }
            }
            if (StringUtils.isNotBlank(maintenance_content)) {
                setTv(mHeaderView, R.id.maintenance_tv, maintenance_content);
            } else {
                setTv(mHeaderView, R.id.maintenance_tv, "暂无");
            }
            TextView cost_tv = (TextView) mHeaderView.findViewById(R.id.cost_tv);
            // A blank total cost shows 暂无 in grey; otherwise the value gets a 元 suffix and is
            // drawn in orange.
            if (StringUtils.isBlank(mData.getTotal_cost())) {
                cost_tv.setText("暂无");
                cost_tv.setTextColor(getResources().getColor(R.color.gray_color3));
            } else {
                cost_tv.setText(mData.getTotal_cost() + "元");
                cost_tv.setTextColor(getResources().getColor(R.color.orange_color));
            }
            visible(mHeaderView);
            visible(mFooterView);
            adapter.notifyDataSetChanged();
            // Scrolls back to the header so a newly loaded page starts at its top.
            listView.setSelection(0);
            setTv(R.id.comment_cnt_tv, mData.getReview_cnt());
            setTv(R.id.praise_cnt_tv, mData.getLike_cnt() + "");
            // can_zan enables the like button only when the user has not liked this review yet;
            // otherwise the button shows the liked state and is disabled.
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

    //从服务器获取数据
    private void getDataFromServer(final int c_page) {
        // Refuses requests that are out of range. For example, on page 1 the previous button asks
        // for page 0, and on page cnt the next button asks for cnt + 1; both return without a
        // request.
        if (isConnectedFlg || c_page == 0 || c_page > cnt) {//如已经在请求或越界都不去请求
            return;
        }
        isConnectedFlg = true;
        showLoadingView(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("model_id", model_id);
        params.put("page", String.valueOf(c_page));
        GsonRequest<UseCarReputationBaseBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, ApiEndpoints.USER_CAR_REPUTATION_URL, UseCarReputationBaseBean.class, new Response.Listener<UseCarReputationBaseBean>() {

            @Override
            public void onResponse(UseCarReputationBaseBean response) {
                mData = response.getData();
                // page advances only after a successful response, so a failed request leaves the
                // current page and its controls unchanged.
                page = c_page;
                initViewsWithData();
                dismissLoadingView();
                isConnectedFlg = false;
            }

        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
                isConnectedFlg = false;
                // The full-screen failure view appears only when nothing has loaded yet; after
                // that, a failed page change quietly stays on the current page.
                if (mData == null) {
                    showNetWorkFailedView();
                }
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        // Retries the page stored in page, which is still the starting page if nothing has loaded.
        getDataFromServer(page);
    }

    /**
     * The like count and button are already updated before this request is sent. Success does
     * nothing, and mData's like count is not changed here.
     */
    private void submitPraise() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mData.getId());
        params.put("type", type);
        GsonRequest<ReputationPraiseBaseBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, ApiEndpoints.PRAISEREPUTATION_URL, ReputationPraiseBaseBean.class, new Response.Listener<ReputationPraiseBaseBean>() {

            @Override
            public void onResponse(ReputationPraiseBaseBean response) {
            }

        }, new GsonErrorListener() {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
                // On failure both count labels revert to mData's count, which never included the
                // shown +1. The button is re-enabled only if can_zan still holds.
                setTv(R.id.praise_cnt_tv, mData.getLike_cnt() + "");
                setTv(mHeaderView, R.id.praise_cnt_tv, mData.getLike_cnt() + "");
                if (mData.isCan_zan()) {
                    praise_cnt_btn.setEnabled(true);
                    praise_cnt_btn.setBackgroundResource(R.drawable.reputation_not_praise);
                }
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The comment screens return the new comment count in the "cnt" extra. It is stored in
        // mData and copied to both the bottom bar and the header.
        if (requestCode == SEND_COMMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            String s = data.getStringExtra("cnt");
            mData.setReview_cnt(s);
            setTv(R.id.comment_cnt_tv, s);
            setTv(mHeaderView, R.id.comment_cnt_tv, s);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_btn:
                getDataFromServer(page - 1);
                break;
            case R.id.next_btn:
                getDataFromServer(page + 1);
                break;
            case R.id.up_next_btn:// 用户点击下一片后如果到达最后一篇则变成“上一篇”
                // Moves forward until the last page, then the same button moves back one page.
                if (page < cnt) {
                    getDataFromServer(page + 1);
                } else {
                    getDataFromServer(page - 1);
                }
                break;
            case R.id.reputation_iv:
                Intent intent = new Intent(this, PicBrowerActivity.class);
                Bundle bundle = new Bundle();
                // Expects the tapped image view's tag to hold the image URL string.
                bundle.putString("realUrl", (String) v.getTag());
                bundle.putBoolean("load_http_url", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.praise_cnt_btn:
                // The checks run in order: login, not yet liked, then network. Any failure returns
                // before the UI changes.
                if (!Util.checkAnony(this, getIntent())) {//游客需先登录才可点赞
                    return;
                }
                if (!mData.isCan_zan()) {//已赞的不允许再赞
                    return;
                }
                if (!Util.isNetworkConnected(this)) {
                    new MessageDialog(this).showDialogMessage(2);
                    return;
                }
                // Shows the incremented count at once and disables the button before the request
                // completes.
                setTv(R.id.praise_cnt_tv, String.valueOf(mData.getLike_cnt() + 1));
                setTv(mHeaderView, R.id.praise_cnt_tv, String.valueOf(mData.getLike_cnt() + 1));
                praise_cnt_btn.setEnabled(false);
                praise_cnt_btn.setBackgroundResource(R.drawable.reputation_praised_btn);
                praise_cnt_btn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.praise_out));
                submitPraise();
                break;
            case R.id.comment_cnt_btn:
                Intent intent1 = new Intent(this, CommentListActivity.class);
                intent1.putExtra("id", mData.getId());
                // The comment list is opened with the fixed type "2", while the send screen below
                // uses the type from the Intent.
                intent1.putExtra("type", "2");
                startActivityForResult(intent1, SEND_COMMENT_REQUEST_CODE);
                break;
            case R.id.comment_send_text:
                if (Util.checkAnony(this, getIntent())) {//游客需先登录才可评论
                    Intent intent2 = new Intent(this, ReputationSendComment.class);
                    intent2.putExtra("id", mData.getId());
                    intent2.putExtra("type", type);
                    startActivityForResult(intent2, SEND_COMMENT_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * Looks up the TextView inside the given view, such as the header or a list row, rather than
     * in the activity layout.
     */
    private void setTv(View v, int vid, String content) {
        TextView tv = (TextView) v.findViewById(vid);
        tv.setText(content);
    }

    /**
     * Looks up the TextView in the activity's content view, such as the bottom comment and like
     * bar.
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

    @Override
    protected void onDestroy() {
        // Cancels this instance's pending requests so no callback touches the views after the
        // activity is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Lists the current page's content sections from dataList, which initViewsWithData replaces on
     * every successful load.
     */
    class ReputationListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return dataList != null ? dataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            {
                // Inflates a new row for each non-null entry, ignoring recycling. A null entry
                // returns the view that was passed in, unchanged.
                if (dataList != null && dataList.get(i) != null) {
                    ReputationContentBean contentBean = dataList.get(i);
                    view = inflater.inflate(R.layout.use_car_reputation_item, null);
                    setTv(view, R.id.name_tv, contentBean.getName());
                    setTv(view, R.id.desc_tv, contentBean.getDesc());
                }
            }
            return view;
        }
    }

}
