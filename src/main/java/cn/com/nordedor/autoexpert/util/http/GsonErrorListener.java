/*
 * Volley error listener that first shows the user a message suited to the error and then hands the
 * error to the subclass through onGsonErrorRespinse. If the context is an Activity that is
 * finishing, it does nothing at all, not even the callback. With no context (the no-arg
 * constructor) it shows no dialogs but still calls the hook. Parse errors show their own message
 * unless it is the SSO marker. HTTP 401 cancels all notifications and opens a single login dialog,
 * and other failures show generic MessageDialog messages.
 */
package cn.com.nordedor.autoexpert.util.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class GsonErrorListener implements Response.ErrorListener {

    private Context mContext = null;
    /**
     * Stays null with the no-arg constructor; every use is behind an mContext != null check.
     */
    private MessageDialog messageDialog = null;


    public static final int NEED_LOGIN_STATUS_CODE = 401;

    /**
     * Static, so it is shared by all listener instances and stops several concurrent 401 failures
     * from stacking login dialogs; it is cleared only when OK is clicked.
     */
    private static boolean isShowingAlert = false;

    public GsonErrorListener() {

    }

    public GsonErrorListener(Context context) {
        mContext = context;
        messageDialog = new MessageDialog(mContext);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Non-Activity contexts and a null context count as open, so their errors are still
        // processed.
        boolean isOpening = true;
        if (mContext != null && mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                isOpening = true;
            } else {
                isOpening = false;
            }
        }
        if (isOpening) {

            if (mContext != null) {
                if (Util.isShowVollyErrorToast(mContext)) {
                    if (error instanceof GsonParseError) {

                        // 单点登录错误由GsonRequest自行弹框
                        if (!GsonRequest.SSOMARK.equalsIgnoreCase(error.getMessage())) {
                            messageDialog
                                    .showDialogMessage(error.getMessage());
                        }
                    } else {
                        if (error.networkResponse != null) {
                            // A 401 cancels every notification before the login prompt is shown.
                            if (401 == error.networkResponse.statusCode) {
                                ((SosocarApplication) mContext
                                        .getApplicationContext()).getNm()
                                        .cancelAll();
                                showNeedLoginAlertDialog();
                            }
                            if (401 != error.networkResponse.statusCode) {
                                // Any other HTTP status gets generic message 1 instead of the
                                // server's text.
                                messageDialog.showDialogMessage(1);
                            }

                        } else {
                            // No HTTP response at all, for example a failed connection, gets
                            // generic message 2.
                            messageDialog.showDialogMessage(2);
                        }

                    }
                }
            }
            // Runs whenever the context is not finishing, even if no dialog was shown because
            // toasts are disabled or there is no context.
            onGsonErrorRespinse(error);
        }

    }

    private synchronized void showNeedLoginAlertDialog() {
        // The dialog is shown only from the foreground activity; otherwise the 401 is reported to
        // the subclass without a prompt.
        if (!isShowingAlert && Util.isTopActivity(mContext)) {
            isShowingAlert = true;
            new AlertDialog.Builder(mContext)
                    .setMessage("您还未登录，点击确定进行登录")
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_exit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    FileUtil.saveLog("GsonRequest|401NeedLoginDialog确认键被点击");
                                    // Cleared first so that a later 401 can show the dialog again.
                                    isShowingAlert = false;

                                    dialog.dismiss();
                                    // 清除登录数据
                                    SharedPreferencesManager.getInstance().setAnonyToken(mContext, "");
                                    ((SosocarApplication) mContext.getApplicationContext()).clearGlobalVariable();

                                    // Tells local receivers to refresh order state now that the
                                    // login data has been cleared.
                                    Intent intent = new Intent("refresh_bargain_order_status");
                                    LocalBroadcastManager.getInstance(
                                            mContext).sendBroadcast(
                                            intent);


                                    // 回到首页并打开登录界面
                                    Intent[] intents = new Intent[]{
                                            new Intent(mContext, HomeActivity.class).putExtra("index", HomeActivity.INDEX_HOME).putExtra("logout", true).setFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                            new Intent(mContext,
                                                    LoginActivity.class)};
                                    // Starts HomeActivity with CLEAR_TOP and the logout flag, with
                                    // LoginActivity above it, so leaving the login screen lands on
                                    // the home tab.
                                    mContext.startActivities(intents);
                                }
                            }).show();
        }
    }

    /**
     * Subclass hook; it receives every processed error, including the SSO marker error sent from
     * GsonRequest.
     */
    public abstract void onGsonErrorRespinse(VolleyError error);
}
