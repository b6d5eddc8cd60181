/*
 * Checks runtime permissions for a small set of feature types against the current SDK activity,
 * and can open the app's system settings page. Each PermissionType maps to manifest permission
 * names, which getPermission resolves once. On Android 13 and above, when the app targets it,
 * storage reads are swapped for media permissions. checkPermission then reports granted only if
 * every resolved permission is granted.
 */
package com.milavia.sdk.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FunPermissionsUtil {
    public static final int PERMISSION_STATE_NEED_DENIED = -1;// 被拒绝
    public static final int PERMISSION_STATE_NEED_REQUEST = 0; // 请求权限
    public static final int PERMISSION_STATE_HAS = 1; // 有权限

    /**
     * 检查权限
     *
     * @return 权限状态
     */
    public static int checkPermission(PermissionType permissionType) {
        // The activity from FunSdk serves both the notification check and the permission checks.
        Activity activity = FunSdk.getActivity();
        // Enabled notifications count as granted at once; when they are disabled, the result comes
        // from the POST_NOTIFICATIONS check below like any other type.
        if (permissionType == PermissionType.NOTIFICATION) {
            // 通知权限单独处理
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                return PERMISSION_STATE_HAS;
            }
        }
        Collection<String> permissions = permissionType.getPermission();
        // Empty names are skipped and the first missing permission returns NEED_REQUEST; an empty
        // collection counts as granted.
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            int check = ContextCompat.checkSelfPermission(activity, permission);
            if (PackageManager.PERMISSION_GRANTED != check) {
                return PERMISSION_STATE_NEED_REQUEST;
            }
        }
        return PERMISSION_STATE_HAS;
    }

    /**
     * Opens this app's details page in system settings; any failure, such as a null activity, is
     * logged instead of thrown.
     */
    public static void openAppSetting() {
        try {
            Activity activity = FunSdk.getActivity();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Throwable e) {
            FunLog.e("openAppSetting error", e);
        }
    }


    /**
     * SCREENSHOT, PHOTO and FILE declare the same storage permission, so they resolve to the same
     * names, but each keeps its own cached set.
     */
    public enum PermissionType {
        /**
         * 截图
         */
        SCREENSHOT(Manifest.permission.READ_EXTERNAL_STORAGE),

        /**
         * 相机
         */
        CAMERA(Manifest.permission.CAMERA),

        /**
         * 相册
         */
        PHOTO(Manifest.permission.READ_EXTERNAL_STORAGE),

        /**
         * 录音
         */
        AUDIO(Manifest.permission.RECORD_AUDIO),

        /**
         * 通知
         */
        NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),

        FILE(Manifest.permission.READ_EXTERNAL_STORAGE);

        private final List<String> permissionNames;
        /**
         * Resolved names, filled on the first getPermission call and reused afterwards.
         */
        private final Set<String> permission = new HashSet<>();

        /**
         * @param permissionNames 权限字段名
         */
        PermissionType(String... permissionNames) {
            this.permissionNames = Arrays.asList(permissionNames);
        }

        /**
         * Resolution happens once: the set is filled only while it is empty, so the activity and
         * target SDK seen on the first call fix the result. With no activity at that point,
         * storage types keep READ_EXTERNAL_STORAGE.
         */
        public Collection<String> getPermission() {
            Context activity = FunSdk.getActivity();
            if (permission.isEmpty() && permissionNames != null && !permissionNames.isEmpty()) {
                for (String s : permissionNames) {
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(s)
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(s)) {
                        // Example: on an Android 13 device with targetSdkVersion 33, PHOTO
                        // resolves to READ_MEDIA_IMAGES and READ_MEDIA_VIDEO; with a lower target
                        // it stays READ_EXTERNAL_STORAGE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                && activity != null && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                            permission.add(Manifest.permission.READ_MEDIA_IMAGES);
                            permission.add(Manifest.permission.READ_MEDIA_VIDEO);
                        } else {
                            permission.add(s);
                        }
                    } else {
                        permission.add(s);
                    }
                }
            }
            return permission;
        }

        /**
         * Case-insensitive match on the constant name, e.g. "camera" gives CAMERA; unknown or null
         * names give null.
         */
        public static PermissionType get(String name) {
            for (PermissionType permissionType : values()) {
                if (permissionType.name().equalsIgnoreCase(name)) {
                    return permissionType;
                }
            }
            return null;
        }
    }
}
