/*
 * Keeps two independent listener slots on one lazily created shared instance; setting a slot
 * replaces its previous listener, and the getters return null until one is set, so callers must
 * check before calling onShow.
 */
package com.norlatro.layout.manager;

/**
 * 协议更新提示的显示管理，界面注册监听后由用户信息刷新其显示状态
 */
public class ProtocolViewManager {
    private static ProtocolViewManager sInstance;
    private OnTipShowListener mTipListener;
    private OnTipShowListener mSecondTipListener;

    public interface OnTipShowListener {
        void onShow(int visibility);
    }

    public static ProtocolViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolViewManager();
        }
        return sInstance;
    }

    public OnTipShowListener getTipListener() {
        return mTipListener;
    }

    public void setTipListener(OnTipShowListener tipListener) {
        mTipListener = tipListener;
    }

    public OnTipShowListener getSecondTipListener() {
        return mSecondTipListener;
    }

    public void setSecondTipListener(OnTipShowListener secondTipListener) {
        mSecondTipListener = secondTipListener;
    }
}
