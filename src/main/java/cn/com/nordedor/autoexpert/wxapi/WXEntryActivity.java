/*
 * Receives WeChat's answers through the SDK: onCreate hands the launch intent to handleIntent,
 * which calls back onReq or onResp on this screen. An approved sign-in runs signIn, whose two
 * chained GETs go through get and end in signedIn, or in failed when either answer is refused.
 * Shared state lives outside the screen: the openid and unionid go into SharedPreferencesManager,
 * LoginActivity.wxisShowUserInfo decides whether the profile is fetched, and static screen
 * references receive the result. Each outcome the code handles closes the screen.
 */
package cn.com.nordedor.autoexpert.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.more.AccountBindActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/**
 * WeChat starts this screen with its answer to the app's request. A sign-in's code becomes the user's openid,
 * unionid and nickname through WeChat's OAuth API; with them the screen that asked logs in (transaction "login")
 * or binds the account ("setting"). A share's outcome is shown; other answers just close the screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK does not take the intent, no callback follows, so the screen closes here.
        if (!WXAPIFactory.createWXAPI(this, WXUnite.APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an approved sign-in goes on to the network; the cast rests on the SENDAUTH type
        // check just before it.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            signIn(resp.transaction, ((SendAuth.Resp) resp).code);
            // Returning without finish keeps the screen alive until the requests answer.
            return;
        }
        // For other answer types what stays null and the screen closes without a toast; a share
        // the user cancelled shows the word picked for shares joined to the one picked for
        // ERR_USER_CANCEL.
        String what = resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ? "授权"
                : resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? "分享" : null;
        if (what != null) {
            Toast.makeText(this, what + (resp.errCode == BaseResp.ErrCode.ERR_OK ? "成功"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消" : "失败"), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void signIn(final String transaction, String code) {
        get("/sns/oauth2/access_token?appid=" + WXUnite.APP_ID + "&secret=" + WXUnite.SECRET + "&code=" + code
                + "&grant_type=authorization_code", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject token) {
                // optString gives an empty string for a missing field, so an answer without
                // unionid stores and passes on an empty one.
                final String openid = token.optString("openid"), unionid = token.optString("unionid");
                SharedPreferencesManager.getInstance().setwxOpenID(WXEntryActivity.this, openid);
                SharedPreferencesManager.getInstance().setwxUnionID(WXEntryActivity.this, unionid);
                // Without the profile request the nickname is empty.
                if (!LoginActivity.wxisShowUserInfo) {
                    signedIn(transaction, openid, unionid, "");
                    return;
                }
                get("/sns/userinfo?access_token=" + token.optString("access_token") + "&openid=" + openid,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject user) {
                                signedIn(transaction, openid, unionid, user.optString("nickname"));
                            }
                        });
            }
        });
    }

    private void signedIn(String transaction, String openid, String unionid, String nickname) {
        // Any other transaction, null included, is taken as a bind, which does nothing when no
        // bind screen is registered; a bind gets no unionid.
        if ("login".equals(transaction)) {
            LoginActivity.loginActivity.loginQQ("wx", openid, unionid, nickname);
        } else if (AccountBindActivity.accountBindActivity != null) {
            AccountBindActivity.accountBindActivity.BindPhone("wx", openid, nickname);
        }
        finish();
    }

    /** A GET of WeChat's API; an answer with an errcode, or none, ends the sign-in as failed. */
    private void get(String path, final Response.Listener<JSONObject> listener) {
        VolleyRequestQueueManager.getInstance().addRequest(this, new JsonObjectRequest(ApiEndpoints.WX_API_URL + path, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject answer) {
                        if (answer.has("errcode")) {
                            failed();
                        } else {
                            listener.onResponse(answer);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and bodies Volley cannot parse as JSON end here.
                        failed();
                    }
                }));
    }

    private void failed() {
        // The same toast serves a failure of either request.
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
        finish();
    }
}
