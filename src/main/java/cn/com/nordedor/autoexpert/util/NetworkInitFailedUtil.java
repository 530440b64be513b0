/*
 * Inflates the load-failure layout into a container so it fills that container, and removes it
 * again. Callers keep the returned view and pass it back for removal.
 */
package cn.com.nordedor.autoexpert.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.nordedor.autoexpert.R;

/**
 * 加载失败页（含重试按钮 R.id.failed_retry_tv）的添加与移除
 */
public class NetworkInitFailedUtil {

    /**
     * 盖在Activity内容区上
     */
    public static View addFailedView(Activity activity) {
        return addFailedView(activity, contentRoot(activity));
    }

    public static View addFailedView(Activity activity, ViewGroup parent) {
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // MATCH_PARENT params below apply instead.
        View failedView = activity.getLayoutInflater().inflate(R.layout.network_failed_view, null);
        parent.addView(failedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return failedView;
    }

    public static void delFailedView(Activity activity, View failedView) {
        delFailedView(contentRoot(activity), failedView);
    }

    public static void delFailedView(ViewGroup parent, View failedView) {
        // ViewGroup.removeView does nothing when failedView is not a child of parent.
        parent.removeView(failedView);
    }

    private static ViewGroup contentRoot(Activity activity) {
        // This is the first child of the window's content frame, that is, the root of the layout
        // given to setContentView. It must be a ViewGroup or the cast throws ClassCastException.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
