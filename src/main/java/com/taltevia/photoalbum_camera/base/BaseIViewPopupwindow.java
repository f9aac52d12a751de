/*
 * Full-width, content-height popup base; subclasses call setContentView with a layout name, the
 * view is loaded through ReflectResource, and then the three abstract hooks run in a fixed order.
 */
package com.taltevia.photoalbum_camera.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pudding.resloader.ReflectResource;

/**
 * 弹出框基类：按布局名加载内容，然后依次执行initView、initViewData、initListener
 */
public abstract class BaseIViewPopupwindow extends PopupWindow {
    protected Context mContext;
    protected View mContentView;

    public BaseIViewPopupwindow(Context context) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent drawable keeps only the content view visible while still giving the
        // popup a background.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setContentView(String layoutName) {
        mContentView = ReflectResource.getInstance(mContext).getLayoutView(layoutName);
        setContentView(mContentView);
        // The hooks run only after the content view is set, so initView can look up children in
        // mContentView; running them earlier would see null.
        initView();
        initViewData();
        initListener();
    }

    public abstract void initView();

    public abstract void initViewData();

    public abstract void initListener();
}
