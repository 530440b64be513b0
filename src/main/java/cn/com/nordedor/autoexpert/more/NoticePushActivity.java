/*
 * Lets the user switch four kinds of push notification on or off: messages, notices, discussions
 * and customization. onCreate loads each checkbox from SharedPreferencesManager and makes each row
 * layout clickable. A row click sends a POST with the device's Umeng registration id and a value
 * for the opposite of the box's current state. Only when the server's response reports success
 * does the listener flip the checkbox and save the new state, so a failed request leaves the
 * screen and the stored preference unchanged. Every request shares one tag, so onDestroy can
 * cancel those still pending.
 */
package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息推送页面
 */
public class NoticePushActivity extends SubPageFragmentActivity implements View.OnClickListener {

    /**
     * Tag for every Volley request this screen queues; onCreate sets it to the class name plus the
     * current time, so cancelling it affects only this instance's requests.
     */
    private String sVolleyTag = "";
    private CheckBox msg_switch, notice_switch, discussion_switch, customization_switch;
    private RelativeLayout msg_switch_layout, notice_switch_layout, discussion_switch_layout, customization_switch_layout;
    /**
     * One progress dialog is shared by all four toggles; each response or error callback dismisses
     * it.
     */
    private CustomProgressDialog progressDialog;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any request is queued, because cancelAllRequest in onDestroy matches
        // on this value.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.notice_push);
        setTitle("消息推送");

        progressDialog = new CustomProgressDialog(this);
        // The user can't dismiss the dialog by touch, so it stays up until a request callback
        // closes it.
        progressDialog.setTouchAble(false);

        msg_switch = (CheckBox) findViewById(R.id.msg_switch);
        // Checkbox states come from stored preferences, not from the server; they change later
        // only after a successful request.
        msg_switch.setChecked(SharedPreferencesManager.getInstance().isMsgPush(this));
        notice_switch = (CheckBox) findViewById(R.id.notice_switch);
        notice_switch.setChecked(SharedPreferencesManager.getInstance().isPush(this));
        discussion_switch = (CheckBox) findViewById(R.id.discussion_switch);
        discussion_switch.setChecked(SharedPreferencesManager.getInstance().isDiscussionPush(this));

        msg_switch_layout = (RelativeLayout) findViewById(R.id.msg_switch_layout);
        msg_switch_layout.setOnClickListener(this);
        notice_switch_layout = (RelativeLayout) findViewById(R.id.notice_switch_layout);
        notice_switch_layout.setOnClickListener(this);
        discussion_switch_layout = (RelativeLayout) findViewById(R.id.discussion_switch_layout);
        discussion_switch_layout.setOnClickListener(this);

        customization_switch = (CheckBox) findViewById(R.id.customization_switch);
        customization_switch.setChecked(SharedPreferencesManager.getInstance().isCustomizationPush(this));
        customization_switch_layout = (RelativeLayout) findViewById(R.id.customization_switch_layout);
        customization_switch_layout.setOnClickListener(this);
    }

    /**
     * Asks the user to confirm before the message push is sent with the off value, using the given
     * layout as the dialog body; confirming runs the same request path as an unconfirmed click.
     */
    private void showCloseDialog(int rID) {
        ExposeDialog exposeDialog = new ExposeDialog(NoticePushActivity.this, rID, new ExposeDialog.OnConfirm2ClickListener() {
            @Override
            public void onConfirmClick(final String exposeString) {
                // The dialog is shown here rather than before the confirm dialog, so cancelling
                // the confirmation leaves no progress dialog open.
                progressDialog.show();
                setMsgPush();
            }
        });
        exposeDialog.show();
    }

    private void setMsgPush() {
        String url = ApiEndpoints.SET_SMSPOWER_URL;
        Map<String, String> para = new HashMap<String, String>();
        // The value sent is the target state, not the current one: a checked box (on) sends "0",
        // an unchecked box sends "1".
        if (msg_switch.isChecked()) {
            para.put("sms_power", "0");
        } else {
            para.put("sms_power", "1");
        }
        // Every request identifies the device by its Umeng push registration id.
        para.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this,
                Request.Method.POST, url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean response) {
                        // The null check matters because onDestroy may have set progressDialog to
                        // null before a late callback arrives.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Example: the box is checked, "0" is sent, the server returns success, so
                        // the box becomes unchecked and false is stored. With a failed result, the
                        // box and the stored value stay as they were.
                        if (response.isResult()) {
                            boolean isChecked = msg_switch.isChecked();
                            msg_switch.setChecked(!isChecked);
                            SharedPreferencesManager.getInstance().setMsgPush(NoticePushActivity.this, !isChecked);
                        }
                    }
                },
                new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, para);
        VolleyRequestQueueManager.getInstance().addRequest(NoticePushActivity.this, gsonRequest, sVolleyTag);
    }

    private void setNoticePush() {
        String url = ApiEndpoints.SET_PUSH_URL;
        Map<String, String> para = new HashMap<String, String>();
        // Same encoding as sms_power: checked sends dis_free "0", unchecked sends "1".
        if (notice_switch.isChecked()) {
            para.put("dis_free", "0");
        } else {
            para.put("dis_free", "1");
        }
        para.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());


        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this,
                Request.Method.POST, url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.isResult()) {
                            boolean isChecked = notice_switch.isChecked();
                            notice_switch.setChecked(!isChecked);
                            SharedPreferencesManager.getInstance().setPush(NoticePushActivity.this, !isChecked);
                        }
                    }
                },
                new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, para);
        VolleyRequestQueueManager.getInstance().addRequest(NoticePushActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * Builds the request for whichever switch the view id names; only R.id.discussion_switch adds
     * a setting field, so any other id would post just the device token.
     */
    private void setPush(final int vid) {
        String url = ApiEndpoints.PUSH_SETTINGS_URL;
        Map<String, String> para = new HashMap<String, String>();
        switch (vid) {
            case R.id.discussion_switch:
                if (discussion_switch.isChecked()) {
                    para.put("discussion", "0");
                } else {
                    para.put("discussion", "1");
                }
                // Discussion and customization both post to PUSH_SETTINGS_URL and differ only in
                // the parameter name.
                break;
        }
        para.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());


        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this,
                Request.Method.POST, url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.isResult()) {
                            // vid is final so the listener can pass it to updatePush, which flips
                            // the same switch the request was built for.
                            updatePush(vid);
                        }
                    }
                },
                new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, para);
        VolleyRequestQueueManager.getInstance().addRequest(NoticePushActivity.this, gsonRequest, sVolleyTag);
    }

    private void setCustomizationPush() {
        String url = ApiEndpoints.PUSH_SETTINGS_URL;
        Map<String, String> para = new HashMap<String, String>();
        // Checked sends customization "0", unchecked sends "1"; on success the box is inverted and
        // saved with setCustomizationPush.
        if (customization_switch.isChecked()) {
            para.put("customization", "0");
        } else {
            para.put("customization", "1");
        }
        para.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());


        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(NoticePushActivity.this,
                Request.Method.POST, url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response.isResult()) {
                            boolean isChecked = customization_switch.isChecked();
                            customization_switch.setChecked(!isChecked);
                            SharedPreferencesManager.getInstance().setCustomizationPush(NoticePushActivity.this, !isChecked);
                        }
                    }
                },
                new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, para);
        VolleyRequestQueueManager.getInstance().addRequest(NoticePushActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * Inverts the switch named by vid and stores the new value; it runs only after a successful
     * response, and ids other than discussion_switch change nothing.
     */
    private void updatePush(final int vid) {
        switch (vid) {
            case R.id.discussion_switch:
                boolean isChecked = discussion_switch.isChecked();
                discussion_switch.setChecked(!isChecked);
                SharedPreferencesManager.getInstance().setDiscussionPush(NoticePushActivity.this, !isChecked);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled first, so no response callback acts on this activity
        // after teardown.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();

        // The dialog is dismissed and nulled only while it is showing, so the callbacks' null
        // checks cover both a cleared and a hidden dialog.
        if (progressDialog != null && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the row layouts, not the checkboxes; each row shows the progress dialog
        // and then sends its request.
        switch (v.getId()) {
            case R.id.msg_switch_layout:
                // Only switching message push off needs confirmation; switching it on sends the
                // request at once.
                if (msg_switch.isChecked()) {
                    showCloseDialog(R.layout.msg_close_tip_dialog_layout);
                } else {
                    progressDialog.show();
                    setMsgPush();
                }
                break;
            case R.id.notice_switch_layout:
                progressDialog.show();
                setNoticePush();
                break;
            case R.id.discussion_switch_layout:
                progressDialog.show();
                // The checkbox id, not the layout id, is passed, because setPush and updatePush
                // switch on checkbox ids.
                setPush(R.id.discussion_switch);
                break;
            case R.id.customization_switch_layout:
                progressDialog.show();
                setCustomizationPush();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume event to the partner manager's Umeng hook; onPause forwards the
        // pause event the same way, so the two calls come in pairs.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }
}
