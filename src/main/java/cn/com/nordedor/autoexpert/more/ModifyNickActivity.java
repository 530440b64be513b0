/*
 * Shows a bottom-anchored panel for editing the user's nickname and, on save, posts the trimmed
 * text to the server and returns it to the caller. Every edit is written to a draft cache, and the
 * next time the screen opens the draft is preferred over the nickname passed in the intent. The
 * text watcher keeps the save button enabled only while the text differs from the old nickname and
 * is not blank. submit sends a Volley request tagged with this instance's tag, and onDestroy
 * cancels all requests under that tag.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.Activity;
import android.content.Context;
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
import cn.com.nordedor.autoexpert.sharedpreferences.SharePreferenceUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ModifyNickActivity extends Activity implements View.OnClickListener{

    /**
     * Tag built from the class name plus the current time, so that onDestroy cancels only the
     * requests this instance queued.
     */
    private String sVolleyTag = "";
    private TextView cancelView = null;
    private TextView saveView = null;
    private EditText contentEditText = null;
    private CustomProgressDialog progressDialog = null;
    /**
     * Nickname passed in through the "nick_name" extra; the watcher compares the edited text
     * against it.
     */
    private String old_nick = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.modify_nickname);
        // Sizes the window to full width and content height and pins it to the bottom of the
        // screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        progressDialog = new CustomProgressDialog(this);
        old_nick = getIntent().getStringExtra("nick_name");
        initView();
    }

    private void initView() {
        cancelView = (TextView)findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        saveView = (TextView)findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        contentEditText = (EditText)findViewById(R.id.et_content);
        // onTextChanged is the only callback that does anything: it updates the save button and
        // writes the draft cache.
        contentEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with old_nick "Tom": the texts "" and "Tom" disable save, while "Tomy"
                // enables it. The check runs on the untrimmed text.
                if (StringUtils.isBlank(s.toString()) || s.toString().equals(old_nick)) {
                    saveView.setEnabled(false);
                }else {
                    saveView.setEnabled(true);
                }
                // Each keystroke overwrites the draft, so the text survives closing the screen
                // without saving.
                cacheNickName(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        // setText below also fires onTextChanged, so the save button state and the cache are set
        // up before the user types anything.
        String cacheNickName = getCacheNickName();
        if (StringUtils.isNotEmpty(cacheNickName)) {
            contentEditText.setText(cacheNickName);
        }else {
            contentEditText.setText(old_nick);
        }
        // Puts the cursor after the last character of the restored text.
        contentEditText.setSelection(contentEditText.getText().toString().length());
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            finish();
            break;
        case R.id.tv_save:
            // Surrounding spaces are trimmed, so the text sent can be shorter than the text
            // checked by the watcher.
            submit(contentEditText.getText().toString().trim());
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Closes a dialog that may still be showing from an unfinished submit before the window
        // goes away.
        if(this.progressDialog != null && this.progressDialog.isShowing()){
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.progressDialog = null;
        // Cancels requests queued under this instance's tag.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Shows the progress dialog, then posts the "nick" parameter to the modify-nickname endpoint.
     * The dialog is dismissed on both the success path and the error path.
     */
    private void submit(final String nick){
        progressDialog.setTouchAble(false);
        progressDialog.show();
        String url = ApiEndpoints.MODIFY_NICKNAME_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>( ) {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Only a true result stores the nickname, returns it as the "result" extra with
                // RESULT_OK and closes the screen. On a false result the dialog closes and the
                // screen stays open. The draft cache is not cleared here.
                if(baseBean.isResult()){
                    SharedPreferencesManager.getInstance().setNickname(ModifyNickActivity.this, nick);
                    Intent intent = new Intent();
                    intent.putExtra("result", nick);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {

            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch counts as outside the window only past the scaled window touch slop. Example: with a
     * decor width of 720 and a slop of 16, x = 737 is outside but x = 736 is not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
    
    /**
     * The draft is stored under key "nickName" in the "nickInfo" preferences file, and
     * getCacheNickName reads the same key with "" as its default.
     */
    private void cacheNickName(String nickName){
        SharePreferenceUtil.put(this, "nickName", nickName, "nickInfo");
    }
    
    private String getCacheNickName(){
        return (String)SharePreferenceUtil.get(this, "nickName", "", "nickInfo");
    }
}
