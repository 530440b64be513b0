/*
 * Native module that gives React Native JS access to the host app. It exports a test-mode flag and
 * the stored access token as constants. Its React methods either forward to a host-supplied
 * TRNBaseViewControllerInterface (close page, analytics, sliding menu, scheme navigation, login)
 * or answer JS callbacks directly with the environment, token, network parameters, or a network
 * image converted to Base64 through Glide and BitmapUtil. Every method first checks that the
 * interface has been set with setmTRNBaseViewControllerInterface; before that, each call returns
 * without effect and without invoking any callback.
 */
package cn.com.nordedor.autoexpert.reactnative;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

public class TRNBaseViewController extends ReactContextBaseJavaModule {

    /**
     * getName returns this value, and JS looks the module up under it among the native modules.
     */
    public static final String MODULE_NAME = "TRNBaseViewController";

    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_TEST_MODE = "test_mode";

    private Handler mHandler = null;
    /**
     * Created on the first getNetworkImageBase64 call and reused for later conversions.
     */
    private BitmapUtil bitmapUtil = null;
    private ReactApplicationContext mContext;

    /**
     * The host activity supplies this; it stays null until setmTRNBaseViewControllerInterface is
     * called.
     */
    private TRNBaseViewControllerInterface mTRNBaseViewControllerInterface;

    public interface TRNBaseViewControllerInterface {
        void pageFinish();

        void umengEvent(String eventType);

        void slidingMenuTouchMode(boolean isOpen);

        void startScheme(String scheme);

        /**
         * The callback variant answers one specific JS call; the no-argument variant below lets
         * the host reply with a broadcast event instead.
         */
        void startLogin(Callback callback);

        void startLogin();
    }

    public TRNBaseViewController(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The token is read when React Native collects the constants, so a later login does not
        // change it; getAccessToken reads the current value on every call.
        Map<String, Object> constants = new HashMap<>();
        constants.put(KEY_TEST_MODE, "0");
        constants.put(KEY_ACCESS_TOKEN, SharedPreferencesManager.getInstance().getToken(mContext));
        return constants;
    }

    /**
     * 关闭RN页面
     */
    @ReactMethod
    public void rnPageFinish() {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.pageFinish();
        }
    }

    /**
     * JS回调获取环境
     *
     * @param callback
     */
    @ReactMethod
    public void getCurrentDeploymentEnvironment(Callback callback) {
        if (mTRNBaseViewControllerInterface != null) {
            // The interface is not used here, but without it the callback is never invoked.
            callback.invoke("0");
        }
    }

    @ReactMethod
    public void getAccessToken(Callback callback) {
        if (mTRNBaseViewControllerInterface != null) {
            callback.invoke(SharedPreferencesManager.getInstance().getToken(mContext));
        }
    }

    /**
     * 友盟统计
     *
     * @param eventType
     */
    @ReactMethod
    public void umengEvent(String eventType) {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.umengEvent(eventType);
        }
    }

    /**
     * 启用侧滑
     */
    @ReactMethod
    public void addPanGesture() {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.slidingMenuTouchMode(true);
        }
    }

    /**
     * 禁用侧滑
     */
    @ReactMethod
    public void removePanGesture() {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.slidingMenuTouchMode(false);
        }
    }

    /**
     * JS控制跳转
     *
     * @param scheme
     */
    @ReactMethod
    public void receiveBtnLinkStr(String scheme) {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.startScheme(scheme);
        }
    }

    /**
     * JS控制调登录
     *
     * @param callback
     */
    @ReactMethod
    public void showLoginViewCallbackFun(Callback callback) {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.startLogin(callback);
        }
    }

    /**
     * JS控制调登录
     */
    @ReactMethod
    public void showLoginView() {
        if (mTRNBaseViewControllerInterface != null) {
            mTRNBaseViewControllerInterface.startLogin();
        }
    }

    /**
     * Android读取网络参数信息
     *
     * @param callback
     */
    @ReactMethod
    public void getAppNetworkParas(Callback callback) {
        if (mTRNBaseViewControllerInterface != null) {
            WritableMap info = new WritableNativeMap();
            info.putString("appid", "YOUR_APP_ID");
            // The version is spliced into a media type, e.g. a version of 2.1 gives
            // application/vnd.example.v2.1+json.
            info.putString("accept", "application/vnd.example.v" + Util.getVersion(mContext) + "+json");
            info.putString("domain", ApiEndpoints.SERVER_URL);
            callback.invoke(info);
        }
    }

    /**
     * 拿到网络Image Url，在Native把该Url转换成Base64的string并回传给JS
     *
     * @param url
     * @param successCallback
     * @param errorCallback
     */
    @ReactMethod
    public void getNetworkImageBase64(final String url, final Callback successCallback, final Callback errorCallback) {
        // Glide downloads the image as a Bitmap, BitmapUtil encodes it, and exactly one of
        // successCallback or errorCallback is invoked, unless the interface is cleared before the
        // load finishes.
        if (mTRNBaseViewControllerInterface != null) {
            if (bitmapUtil == null) {
                bitmapUtil = new BitmapUtil();
            }
            // Glide's into() must be called on the main thread, so the request is posted through
            // the React context's UI queue.
            mContext.runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(mContext)
                            .load(url)
                            .asBitmap()
                            //缓存原始图片
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The interface is checked again because the load completes
                                    // asynchronously and the host may have gone away meanwhile.
                                    if (mTRNBaseViewControllerInterface != null) {
                                        bitmapUtil.loadBitmapBase64(bmp, new BitmapUtil.ImageBase64Callback() {
                                            @Override
                                            public void imageBase64Loaded(String imageBase64) {
                                                // A blank result is logged to file and reported to
                                                // JS through the error callback.
                                                if (StringUtils.isNotBlank(imageBase64)) {
                                                    successCallback.invoke(imageBase64);
                                                } else {
                                                    FileUtil.saveLog("TRNBaseViewController" + ":" + "getNetworkImageBase64():" + "onResourceReady():" + "BitmapUtil.bitmapToBase64() Failed:" + "imageBase64 is blank");
                                                    errorCallback.invoke("bitmapToBase64() Failed:" + "imageBase64 is blank");
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // The exception may be null, and then JS receives a null
                                    // message.
                                    String message = e == null ? null : e.getMessage();
                                    FileUtil.saveLog("TRNBaseViewController" + ":" + "getNetworkImageBase64():" + "onLoadFailed():" + message);
                                    if (mTRNBaseViewControllerInterface != null) {
                                        errorCallback.invoke(message);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * The activity calls this from the package's onCreateNativeModules callback, and only after
     * that call do the module's methods have effect.
     */
    public void setmTRNBaseViewControllerInterface(TRNBaseViewControllerInterface mTRNBaseViewControllerInterface) {
        this.mTRNBaseViewControllerInterface = mTRNBaseViewControllerInterface;
    }

}
