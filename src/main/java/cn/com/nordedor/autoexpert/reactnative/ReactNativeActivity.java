/*
 * Hosts one React Native screen inside the app's sub-page activity. onCreate reads the bundle
 * asset, JS main module and module names from intent extras, using string resources when an extra
 * is absent, then builds a ReactInstanceManager with the main package and the custom
 * view-controller package and mounts it in a ReactRootView as the content view. The custom module
 * gets an interface whose callbacks close the page, log analytics events, toggle the sliding menu,
 * open schemes and handle login. Login either answers JS at once for a signed-in user or opens
 * LoginActivity and answers in onActivityResult. Lifecycle, back and menu-key events are forwarded
 * to the instance manager.
 */
package cn.com.nordedor.autoexpert.reactnative;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.FrescoBitmapMemoryCacheParamsSupplier;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import org.apache.commons.lang.StringUtils;

/**
 * Implementing DefaultHardwareBackBtnHandler lets React Native hand a back press back to the
 * activity through invokeDefaultOnBackPressed when JS does not consume it.
 */
public class ReactNativeActivity extends SubPageFragmentActivity implements
        DefaultHardwareBackBtnHandler {

    //bundleAssetName
    public static final String INTENT_KEY_BUNDLE_ASSET_NAME = "BundleAssetName";
    //jsMainModuleName
    public static final String INTENT_KEY_JS_MAIN_MODULE_NAME = "JSMainModuleName";
    //moduleName
    public static final String INTENT_KEY_MODULE_NAME = "ModuleName";
    /**
     * The title extra defaults to an empty string rather than to a resource.
     */
    public static final String INTENT_KEY_TITLE = "title";

    /**
     * JS must register a device-event listener under exactly this name to receive sendLoginEvent
     * broadcasts.
     */
    private static final String EVENT_LOGIN_STATE = "loginSuccessNotification";
    /**
     * Both login paths use this code, so onActivityResult cannot tell them apart by request code;
     * it uses whether mCallback is set.
     */
    private static final int RN_LOGIN_REQUEST_CODE = 1000;

    private MainReactPackage mMainReactPackage;
    //自定义ViewController模块
    private TRNBaseViewControllerPackage mTRNBaseViewControllerPackage;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    private String mBundleAssetName;
    private String mJSMainModuleName;
    private String mModuleName;
    private String mTitle;

    /**
     * Holds the JS callback while a guest is in LoginActivity; onActivityResult invokes it once
     * and clears it. A second startLogin(callback) before the result replaces it, so only the
     * latest callback is answered.
     */
    private com.facebook.react.bridge.Callback mCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasExtra checks only the key, so an extra sent with a null value yields null rather than
        // the resource default.
        mBundleAssetName = getIntent().hasExtra(INTENT_KEY_BUNDLE_ASSET_NAME) ? getIntent().getStringExtra(INTENT_KEY_BUNDLE_ASSET_NAME) : getString(R.string.reactnative_def_bundle_asset_name);
        mJSMainModuleName = getIntent().hasExtra(INTENT_KEY_JS_MAIN_MODULE_NAME) ? getIntent().getStringExtra(INTENT_KEY_JS_MAIN_MODULE_NAME) : getString(R.string.reactnative_def_js_main_module_name);
        mModuleName = getIntent().hasExtra(INTENT_KEY_MODULE_NAME) ? getIntent().getStringExtra(INTENT_KEY_MODULE_NAME) : getString(R.string.reactnative_def_module_name);
        mTitle = getIntent().hasExtra(INTENT_KEY_TITLE) ? getIntent().getStringExtra(INTENT_KEY_TITLE) : "";

        mReactRootView = new ReactRootView(this);

        // The interface is attached from the package's onCreateNativeModules callback, which reads
        // mModule through the mTRNBaseViewControllerPackage field, so the module must exist by the
        // time the package calls back.
        mTRNBaseViewControllerPackage = new TRNBaseViewControllerPackage(new TRNBaseViewControllerPackage.TRNBaseViewControllerPackageInterface() {
            @Override
            public void onCreateNativeModules() {
                //设置Package的回调接口
                mTRNBaseViewControllerPackage.mModule.setmTRNBaseViewControllerInterface(new TRNBaseViewController.TRNBaseViewControllerInterface() {
                    @Override
                    public void pageFinish() {
                        //关闭RN页面
                        finish();
                    }

                    @Override
                    public void umengEvent(String eventType) {
                        //友盟统计
                        PartnerManager.getInstance().umengEvent(ReactNativeActivity.this, eventType);
                    }

                    @Override
                    public void slidingMenuTouchMode(boolean isOpen) {
                        //侧滑操作
                        setSlidingMenu(isOpen);
                    }

                    @Override
                    public void startScheme(String scheme) {
                        //处理scheme跳转
                        SchemeCenterActivity.startScheme(ReactNativeActivity.this, scheme, false);
                    }

                    @Override
                    public void startLogin(com.facebook.react.bridge.Callback callback) {
                        //处理是否登录或者游客操作
                        if (callback != null) {
                            // A null callback does nothing, not even opening the login page. A
                            // signed-in user gets true at once; a guest's callback is stored and
                            // answered after LoginActivity returns.
                            if (!SharedPreferencesManager.getInstance().isAnony(ReactNativeActivity.this)) {
                                //如果是登录用户，直接回调JS，已登录
                                callback.invoke(true);
                            } else {
                                //如果是游客，跳转到登录页
                                mCallback = callback;
                                Intent it = new Intent(ReactNativeActivity.this, LoginActivity.class);
                                startActivityForResult(it, RN_LOGIN_REQUEST_CODE);
                            }
                        }
                    }

                    @Override
                    public void startLogin() {
                        // This variant stores no callback, so for a guest mCallback stays null and
                        // onActivityResult reports the outcome through the broadcast login event
                        // instead.
                        if (!SharedPreferencesManager.getInstance().isAnony(ReactNativeActivity.this)) {
                            //如果是登录用户，直接发送JS，登录
                            sendLoginEvent(true);
                        } else {
                            //如果是游客，跳到登录页
                            Intent it = new Intent(ReactNativeActivity.this, LoginActivity.class);
                            startActivityForResult(it, RN_LOGIN_REQUEST_CODE);
                        }
                    }
                });
            }
        });

        // With developer support off, the JS comes from the packaged bundle asset named
        // mBundleAssetName; the initial state is RESUMED because the activity is about to resume.
        mMainReactPackage = new MainReactPackage();
        //创建ReactInstanceManager
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName(mBundleAssetName)
                .setJSMainModuleName(mJSMainModuleName)
                .addPackage(mMainReactPackage)
                .addPackage(mTRNBaseViewControllerPackage)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        //启动RN App
        mReactRootView.startReactApplication(mReactInstanceManager, mModuleName, null);

        //设置ContentView
        setContentView(mReactRootView);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //生命周期回调
        if (mReactInstanceManager != null) {
            // Forwarding pause and resume keeps the React instance's host lifecycle in step with
            // the activity.
            mReactInstanceManager.onHostPause(this);
        }

        //友盟统计
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //生命周期回调
        if (mReactInstanceManager != null) {
            // Passing this as the second argument registers the activity as the default
            // back-button handler.
            mReactInstanceManager.onHostResume(this, this);
        }

        //友盟统计
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMainReactPackage != null) {
            mMainReactPackage = null;
        }

        if (mTRNBaseViewControllerPackage != null) {
            mTRNBaseViewControllerPackage = null;
        }

        // onHostDestroy runs before destroy so React sees the host leave before the instance is
        // torn down; the root view is unmounted afterwards.
        if (mReactInstanceManager != null) {
            //生命周期回调
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

        //清理内存缓存
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly, because the overridden onBackPressed would route the press back
        // into React Native again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // JS gets the first chance at the back press; if it does not handle it,
            // invokeDefaultOnBackPressed finishes the normal way.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            // While a manager exists, the menu key always opens the developer options dialog and
            // is consumed.
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // When the manager is null there is no break or return, so the home case falls through
            // to the default and the superclass handles it.
            case android.R.id.home:
                //正确处理左上方返回按钮点击事件
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onBackPressed();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the outcome is read from the anonymous flag in shared
        // preferences. For example, a guest who backs out of LoginActivity is still anonymous, so
        // JS receives false.
        if (requestCode == RN_LOGIN_REQUEST_CODE) {
            if (mCallback != null) {
                if (!SharedPreferencesManager.getInstance().isAnony(ReactNativeActivity.this)) {
                    //如果是登录用户，直接回调JS，登录成功
                    mCallback.invoke(true);
                } else {
                    //如果是游客，回调JS
                    mCallback.invoke(false);
                }
                mCallback = null;
            } else {
                //如果是登录用户，直接发送JS，登录成功
                if (!SharedPreferencesManager.getInstance().isAnony(ReactNativeActivity.this)) {
                    sendLoginEvent(true);
                } else {
                    //如果是游客，发送JS
                    sendLoginEvent(false);
                }
            }
        }
    }

    /**
     * 发送登录事件给JS，相当于只是个广播，RN端需做Listener
     *
     * @param isLogin
     */
    private void sendLoginEvent(boolean isLogin) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_LOGIN_STATE, isLogin);
        }
    }

    /**
     * 发送带参数的事件给JS
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        // The event is dropped silently if the context is null, the name is blank or the params
        // are null.
        if (reactContext != null && StringUtils.isNotBlank(eventName) && params != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    /**
     * Builds a Fresco pipeline config whose bitmap memory-cache limits come from
     * FrescoBitmapMemoryCacheParamsSupplier, which is given the ActivityManager.
     */
    private ImagePipelineConfig getImagePipelineConfig() {
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setBitmapMemoryCacheParamsSupplier(new FrescoBitmapMemoryCacheParamsSupplier(
                        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)))
                .build();
        return imagePipelineConfig;
    }

}
