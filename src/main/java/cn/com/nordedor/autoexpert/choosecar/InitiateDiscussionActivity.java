/*
 * Composes and posts a new discussion. onCreate fills the editor and the send menu item calls
 * submit, which checks the text and login, then posts content and optional default_ids under a tag
 * unique to this instance. On success the editor is emptied, the discussion list is told to
 * refresh, and the new discussion opens. onDestroy always stores the trimmed editor text as the
 * draft and cancels this screen's requests.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.InitiateDiscussionBean;
import cn.com.nordedor.autoexpert.discuss.DiscussListFragment;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 发起讨论。"defaultText"预填内容（否则用草稿），"defaultIds"（车系id或逗号分隔的车型id）随内容提交。
 * 离开时内容存为草稿；发布成功后清空草稿、RESULT_OK、通知讨论列表刷新，并打开新讨论。
 */
public class InitiateDiscussionActivity extends BaseFragmentActivity {
    private static final int MENU_SEND = 0;
    /**
     * Request tag, set in onCreate from the class name plus the current time, so instances created
     * at different times cancel only their own requests.
     */
    private String sVolleyTag = "";
    private EditText contentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.initiate_discussion);
        setTitle("发起讨论");
        contentEditText = (EditText) findViewById(R.id.et_discussion_content);
        String text = getIntent().getStringExtra("defaultText");
        // isBlank treats null, empty and whitespace-only text alike, so an extra of only spaces
        // still falls back to the draft.
        if (StringUtils.isBlank(text)) {
            text = SharedPreferencesManager.getInstance().getDiscussionDraft(this);
        }
        contentEditText.setText(text);
        // Puts the cursor after the last character so typing continues the prefilled text.
        contentEditText.setSelection(contentEditText.getText().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps "发布" as a visible action button rather than in the overflow
        // menu.
        menu.add(0, MENU_SEND, 0, "发布").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEND) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Trimmed before both the check and the post, so "  abc  " is sent as "abc".
        String content = contentEditText.getText().toString().trim();
        if (StringUtils.isBlank(content)) {
            messageDialog.showDialogMessage("请填写讨论内容");
            return;
        }
        // When checkAnony returns false, nothing is sent, no loading view appears and the text
        // stays in the editor.
        if (!Util.checkAnony(this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
            return;
        }
        // Not touchable, so Back cannot close the loading view while the post is pending; only the
        // two listeners dismiss it.
        showLoadingView(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        String defaultIds = getIntent().getStringExtra("defaultIds");
        if (StringUtils.isNotBlank(defaultIds)) {
            // A blank defaultIds extra leaves default_ids out of the post entirely rather than
            // sending it empty.
            params.put("default_ids", defaultIds);
        }
        GsonRequest<InitiateDiscussionBean> request = new GsonRequest<InitiateDiscussionBean>(this,
                Request.Method.POST, ApiEndpoints.DISCUSSIONS_ADD_URL, InitiateDiscussionBean.class,
                new Response.Listener<InitiateDiscussionBean>() {
                    @Override
                    public void onResponse(InitiateDiscussionBean bean) {
                        dismissLoadingView();
                        // 清空内容，onDestroy里写回的空草稿会清掉旧草稿
                        contentEditText.setText("");
                        setResult(RESULT_OK);
                        // 讨论列表（讨论页、我的讨论）收到后刷新
                        ((SosocarApplication) getApplication()).getLbm()
                                .sendBroadcast(new Intent(DiscussListFragment.DISCUSS_LIST_REFRESH_BORADCAST));
                        Intent it = new Intent(InitiateDiscussionActivity.this, NewDiscussDetailActivity.class);
                        // The new discussion is opened by the id returned in the response.
                        it.putExtra("discussion_id", bean.getData().getId());
                        startActivity(it);
                        // This screen finishes after starting the new one, so Back from the new
                        // discussion skips the editor.
                        finish();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // Only hides the loading view; the text stays in the editor, so sending
                        // can be tried again.
                        dismissLoadingView();
                    }
                }, params);
        // Queued under sVolleyTag so onDestroy can cancel it; Volley delivers no response to a
        // cancelled request.
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including Back without sending, so unsent text survives as the
        // draft; blank text is stored as the empty string.
        SharedPreferencesManager.getInstance().setDiscussionDraft(this, contentEditText.getText().toString().trim());
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
