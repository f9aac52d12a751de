/*
 * Shows the text of a TopContentInfo as a long toast pinned to the top centre of the screen, via a
 * lazily created shared instance.
 */
package com.norlatro.layout.manager;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.norlatro.layout.bean.TopContentInfo;

/**
 * 顶部消息展示
 */
public class TopContentManager {
    private static TopContentManager sInstance;

    public static TopContentManager getInstance() {
        if (sInstance == null) {
            sInstance = new TopContentManager();
        }
        return sInstance;
    }

    public void showTopContent(Context context, TopContentInfo info) {
        Toast toast = Toast.makeText(context, info.getTopContent(), Toast.LENGTH_LONG);
        // Zero offsets keep the toast flush against the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
