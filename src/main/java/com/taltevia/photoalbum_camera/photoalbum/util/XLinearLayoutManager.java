/*
 * Subclass of LinearLayoutManager that only forwards the context, adding no behaviour of its own.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.content.Context;

import com.taltevia.widget.LinearLayoutManager;

/**
 * 相册列表使用的纵向布局管理器
 */
public class XLinearLayoutManager extends LinearLayoutManager {

    public XLinearLayoutManager(Context context) {
        super(context);
    }
}
