/*
 * Opens the system screen where the user allows this app to draw over other apps, through a lazily
 * created shared instance.
 */
package com.norlatro.layout.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 悬浮窗权限申请：打开系统的悬浮窗权限设置页
 */
public class OverlayPermissionManager {
    private static OverlayPermissionManager sInstance;

    public static OverlayPermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new OverlayPermissionManager();
        }
        return sInstance;
    }

    public void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
