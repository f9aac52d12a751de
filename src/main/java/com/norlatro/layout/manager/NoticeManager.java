/*
 * Shows a download prompt through a lazily created shared instance; confirming dismisses the
 * dialog and hands the URL to whatever activity handles ACTION_VIEW for it.
 */
package com.norlatro.layout.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norlatro.layout.dialog.ConfirmDialog;

/**
 * 公告展示管理
 */
public class NoticeManager {
    private static NoticeManager sInstance;

    public static NoticeManager getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeManager();
        }
        return sInstance;
    }

    /** 下载公告：确认后用浏览器打开下载地址 */
    public void showDownloadNotice(final Context context, final String url, String title) {
        // A one-element array lets the click listener reach the dialog it is passed to, because a
        // local variable cannot be referenced inside its own initializer.
        final ConfirmDialog[] dialogHolder = {null};
        dialogHolder[0] = new ConfirmDialog(context, title, "发现新版本，是否前往下载？", "取消", "去下载", null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHolder[0].dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Needed because the context may not be an Activity; starting an activity
                        // from a non-Activity context without NEW_TASK throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
        dialogHolder[0].show();
    }
}
