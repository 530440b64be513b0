/*
 * Shows a window pinned to the bottom for writing a comment on the reputation entry named by the
 * intent's "id" and "type". The send button is enabled only while the trimmed text is non-empty.
 * Sending posts id, type and the trimmed content through Volley under a per-instance tag while a
 * progress dialog is shown. On success the new count from the response comes back as "cnt" with
 * RESULT_OK and the activity closes. On error only the dialog is dismissed, and onDestroy cancels
 * whatever is still queued under the tag.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ReputationCommentBaseBean;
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

/**
 * 评论一条口碑（"id"，"type" 1购车/2用车）。成功后以RESULT_OK带回新的评论数"cnt"。
 */
public class ReputationSendComment extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate to the class name plus Util.getCurTimeLong(), so cancelAllRequest in
     * onDestroy is meant to reach only the requests this instance queued.
     */
    private String sVolleyTag = "";
    private TextView sendView = null;
    private EditText contentEditText = null;
    private CustomProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.new_comment_send_comment_layout);
        // Full width and content height, anchored to the bottom of the screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        progressDialog = new CustomProgressDialog(this);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("评论");
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);
        // Starts disabled because the field starts empty; the watcher below enables it.
        sendView.setEnabled(false);
        contentEditText = (EditText) findViewById(R.id.et_content);
        contentEditText.setHint("说说你的看法");
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as empty, so typing "   " keeps send disabled.
                sendView.setEnabled(contentEditText.getText().toString().trim().length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                submit();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void submit() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        // The trimmed text is sent, the same value the send button's state was based on.
        params.put("content", contentEditText.getText().toString().trim());
        progressDialog.setTouchAble(false);
        progressDialog.show();
        GsonRequest<ReputationCommentBaseBean> request = new GsonRequest<ReputationCommentBaseBean>(this, Request.Method.POST,
                ApiEndpoints.ADD_REPUTATIONCOMMENT_URL, ReputationCommentBaseBean.class,
                new Response.Listener<ReputationCommentBaseBean>() {
                    @Override
                    public void onResponse(ReputationCommentBaseBean response) {
                        Intent intent = new Intent();
                        // The count comes from the response's data object and is passed back
                        // unchanged as "cnt".
                        intent.putExtra("cnt", response.getData().getReview_cnt());
                        setResult(RESULT_OK, intent);
                        progressDialog.dismiss();
                        finish();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // The activity stays open with the typed text kept, so the user can press
                        // send again.
                        progressDialog.dismiss();
                    }
                }, params);
        // Tagging with sVolleyTag lets onDestroy cancel this request if the activity closes first.
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A cancelled Volley request delivers no response, so setResult and finish are not run
        // after the activity is gone.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
