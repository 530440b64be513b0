/*
 * A bottom-anchored window for writing a comment on a discussion, or a reply when comment_id is
 * given. Send is enabled only while the trimmed text is 1 to 140 characters. submit posts to the
 * add-comment or reply endpoint and finishes with RESULT_OK on success. The cancel button, back
 * and a touch outside the window each call cancelResult first, which returns RESULT_CANCELED with
 * the draft. The detail screen passes that draft back in, and it is restored only for the same
 * target.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 评论讨论（无comment_id）或回复评论（有comment_id）。news.NewCommentSendComment的讨论版：
 * 取消时以RESULT_CANCELED带回草稿（last_comment_id、last_content），讨论详情下次打开时再传回来。
 */
public class NewDiscussSendComment extends Activity implements View.OnClickListener {
    /**
     * These keys match the extras NewDiscussDetailActivity keeps in cmtIntent and merges into the
     * launch intent.
     */
    private static final String INTENT_KEY_COMMENT_LAST_ID = "last_comment_id";
    private static final String INTENT_KEY_COMMENT_LAST_CONTENT = "last_content";

    private String sVolleyTag = "";
    private String discussionId = null;
    /**
     * Null or blank means a comment on the discussion; otherwise it is the comment being replied
     * to.
     */
    private String commentId = null;

    private TextView titleView = null;
    private TextView sendView = null;
    private EditText contentEditText = null;
    private CustomProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.new_comment_send_comment_layout);
        // The window fills the width, wraps its content height and sits at the bottom of the
        // screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        progressDialog = new CustomProgressDialog(this);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);
        // Starts disabled. The watcher is attached before a draft is restored, so the setText
        // below runs the length check too.
        sendView.setEnabled(false);
        contentEditText = (EditText) findViewById(R.id.et_content);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming: all-space text gives 0 and keeps Send
                // disabled, and 141 characters also disables it.
                int length = contentEditText.getText().toString().trim().length();
                sendView.setEnabled(length >= 1 && length <= 140);
            }
        });

        discussionId = getIntent().getStringExtra("discussion_id");
        commentId = getIntent().getStringExtra("comment_id");
        if (StringUtils.isBlank(commentId)) {
            titleView.setText("评论");
            contentEditText.setHint("说说你的看法");
        } else {
            titleView.setText("回复评论");
            contentEditText.setHint("回复 " + getIntent().getStringExtra("comment_name"));
        }
        // 草稿只回到同一个对象上：评论讨论的草稿没有comment_id，回复的草稿要同一条评论
        String lastCommentId = getIntent().getStringExtra(INTENT_KEY_COMMENT_LAST_ID);
        String lastContent = getIntent().getStringExtra(INTENT_KEY_COMMENT_LAST_CONTENT);
        // trimToNull makes null and blank ids equal, so a discussion-level draft matches an open
        // without comment_id, while a reply draft needs the same comment_id.
        if (StringUtils.isNotBlank(lastContent) && StringUtils.equals(StringUtils.trimToNull(commentId), StringUtils.trimToNull(lastCommentId))) {
            contentEditText.setText(lastContent);
            contentEditText.setSelection(contentEditText.getText().length());
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the draft reaches the caller.
        cancelResult();
        super.onBackPressed();
    }

    private void cancelResult() {
        Intent intent = new Intent();
        // commentId may be null. An empty draft is still sent back, but the blank-content check on
        // the next open ignores it.
        intent.putExtra(INTENT_KEY_COMMENT_LAST_ID, commentId);
        intent.putExtra(INTENT_KEY_COMMENT_LAST_CONTENT, contentEditText.getText().toString().trim());
        setResult(RESULT_CANCELED, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // submit runs only when Util.checkAnony returns true.
                if (Util.checkAnony(this, getIntent())) {
                    submit();
                }
                break;
            case R.id.tv_cancel:
                cancelResult();
                finish();
                break;
        }
    }

    private void submit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussionId);
        params.put("content", contentEditText.getText().toString().trim());
        String url = ApiEndpoints.DISCUSS_DETAIL_ADDCOMMENT_URL;
        if (StringUtils.isNotBlank(commentId)) {
            params.put("comment_id", commentId);
            url = ApiEndpoints.DISCUSS_DETAIL_REPLYCOMMENT_URL;
        }
        progressDialog.setTouchAble(false);
        progressDialog.show();
        GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean response) {
                        // No data intent is set, so the detail screen clears its draft and
                        // reloads.
                        setResult(RESULT_OK);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On failure the dialog closes and the typed text stays, so the user can
                        // send again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Set to null after dismissal; the response callbacks check for null before touching it.
        progressDialog = null;
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点到窗口外面关闭时也带回草稿
        if (MotionEvent.ACTION_DOWN == event.getAction() && isOutOfBounds(event)
                && getWindow().peekDecorView() != null) {
            cancelResult();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the window bounds. With a slop of 16 and a 1080-wide decor, x = 1090
        // still counts as inside and x = 1100 as outside.
        final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
