package com.lorlabex.tools.premission;

import android.Manifest;
import android.os.Build;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Permission helpers.
 */
public final class PermissionUtil {

    /**
     * The permissions that stand for the given ones on this Android version: from Android 11
     * WRITE_EXTERNAL_STORAGE grants nothing and is dropped; from Android 13
     * READ_EXTERNAL_STORAGE becomes READ_MEDIA_IMAGES.
     */
    public static String[] compatiblePermissions(String[] permissions) {
        if (permissions == null) {
            return new String[0];
        }
        Set<String> result = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue;
            }
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.add(Manifest.permission.READ_MEDIA_IMAGES);
                continue;
            }
            result.add(permission);
        }
        return result.toArray(new String[0]);
    }
}
