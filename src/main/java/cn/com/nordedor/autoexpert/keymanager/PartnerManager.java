package cn.com.nordedor.autoexpert.keymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.push.PushUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

import com.huawei.push.HuaweiPushClient;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Starts the third-party SDKs and routes their push messages to PushUtil. Analytics calls are only
 * logged.
 */
public class PartnerManager {
    private static final String TAG = "PartnerManager";
    private static PartnerManager instance;

    // The application push was started for: once per application.
    private Context pushApp;
    private HuaweiPushClient hmsClient;

    public static synchronized PartnerManager getInstance() {
        if (instance == null) {
            instance = new PartnerManager();
        }
        return instance;
    }

    /**
     * Does nothing before the home agreement dialog has been accepted; HomeActivity calls it again
     * then. Registers the app's handlers with the Umeng and Xiaomi push clients.
     */
    public synchronized void initPush(Context context) {
        Context app = context.getApplicationContext();
        if (pushApp == app || !SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(context)) {
            return;
        }
        pushApp = app;

        PushAgent pushAgent = PushAgent.getInstance(app);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                PushUtil.getInstance().processCustomMessage(context, msg);
            }
        });
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                FileUtil.saveLog("umeng push registered:" + deviceToken);
            }
        });

        MiPushClient.registerPush(app, PartnerKeys.XIAOMI_APP_ID, PartnerKeys.XIAOMI_APP_KEY);
        PushMessageReceiver miReceiver = new PushMessageReceiver() {
            @Override
            public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
                PushUtil.getInstance().processCustomMessage(context, message);
            }

            @Override
            public void onNotificationMessageClicked(Context context, MiPushMessage message) {
                PushUtil.getInstance().miMessageFun(context, message);
            }
        };
        IntentFilter filter = new IntentFilter(MiPushClient.ACTION_RECEIVE_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(miReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(miReceiver, filter);
        }
    }

    // Crash reporting and the Tingyun APM agent have no stand-in in this build, so there is nothing
    // to start. Like push, they may start only once the agreement has been accepted.
    public void initCrashReport(Context context) {
    }

    public void initTingyun(Context context) {
    }

    /**
     * Huawei push: like initPush, nothing before the home agreement has been accepted. Connects
     * home to the Huawei push client, whose token requests send; a tapped notification opens its
     * target through PushUtil.
     */
    public synchronized void initHMS(Activity activity) {
        if (!SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(activity)) {
            return;
        }
        hmsClient = HuaweiPushClient.connect(activity, new HuaweiPushClient.OnNotificationOpenedListener() {
            @Override
            public void onNotificationOpened(Context context, String message) {
                PushUtil.getInstance().hmsMessageFun(context, message);
            }
        });
    }

    public synchronized void disconnectHMS() {
        if (hmsClient != null) {
            hmsClient.disconnect();
            hmsClient = null;
        }
    }

    // The stand-in client connects without asking the user to resolve anything, so no result comes back.
    public void onActivityResultHMS(int requestCode, int resultCode, Intent data) {
    }

    public synchronized String getmHuaweiPushToken() {
        return hmsClient == null ? "" : hmsClient.getToken();
    }

    // Analytics (Umeng statistics): logged only.
    public void umengEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public void umengOnResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public void umengOnPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public void umengOnPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public void umengOnPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
