/*
 * Requests one runtime permission at a time, chosen by its index in a fixed array, and reports the
 * outcome to a PermissionGrant. The index doubles as the request code, so the activity's result
 * can be mapped back. Callers start with checkAndrequestPermission or requestPermission, then
 * forward onRequestPermissionsResult to requestPermissionsResult, which reports a grant or a
 * refusal.
 */
package cn.com.nordedor.autoexpert.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限。requestCode 即下面数组的下标：3 打电话，4 相机，5 精确定位，6 粗略定位，7 读存储，8 写存储
 */
public class PermissionUtils {

    /**
     * Indexes are request codes, so inserting or reordering an entry changes what every existing
     * requestCode asks for.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        /**
         * 用户拒绝
         */
        void onUserRefUsed();
    }

    /**
     * 已有权限返回true；否则发起申请（结果经requestPermissionsResult回调）并返回false
     */
    public static boolean checkAndrequestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (isGranted(activity, requestCode)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS[requestCode]}, requestCode);
        return false;
    }

    /**
     * 已有权限直接回调onPermissionGranted，否则发起申请
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (isGranted(activity, requestCode)) {
            // When the permission is already held, the callback runs synchronously, before this
            // method returns. Otherwise it runs only after the system dialog, through
            // requestPermissionsResult.
            grant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{PERMISSIONS[requestCode]}, requestCode);
        }
    }

    /**
     * 在Activity.onRequestPermissionsResult中转调
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // Codes outside the array come from other requests and are ignored, so one
        // onRequestPermissionsResult can serve several features.
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            return;
        }
        // Each request asks for a single permission, so exactly one result is expected. An empty
        // result array, as the platform gives for an interrupted request, counts as a refusal.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            grant.onUserRefUsed();
        }
    }

    public static boolean isNotificationEnable(Context context) {
        // Reports whether the user allows notifications for the app. This is a setting, not a
        // runtime permission, so it has no index.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * requestCode must be between 0 and 8. Any other value throws ArrayIndexOutOfBoundsException
     * here.
     */
    private static boolean isGranted(Context context, int requestCode) {
        return ContextCompat.checkSelfPermission(context, PERMISSIONS[requestCode]) == PackageManager.PERMISSION_GRANTED;
    }
}
