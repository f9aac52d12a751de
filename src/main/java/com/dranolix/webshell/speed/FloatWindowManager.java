package com.dranolix.webshell.speed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.dranolix.webshell.utils.DimensionUtil;
import com.pudding.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * float view 窗口管理类
 */
public class FloatWindowManager {
    /**
     * Lazily created singleton. It owns the one logo view and the WindowManager of the context
     * that showed it last.
     */
    private static FloatWindowManager mManager;
    public static final int STATUS_SHOW_LOGO = 1;
    public static int STATUS = -1;

    public static FloatWindowManager getInstance() {
        if (mManager == null) {
            mManager = new FloatWindowManager();
        }
        return mManager;
    }

    private WindowManager.LayoutParams logoParams;

    private LogoFloatView mLogoFloatView;

    private WindowManager mWindowManager;

    private FloatWindowManager() {
    }

    private List<BaseFloatingView> allFloatViews = new ArrayList<>();

    /**
     * Built only on the first show, and later shows reuse these params, each with the window
     * and token of its own context. TYPE_APPLICATION attaches to an Activity window, so the
     * context must be an Activity. The not-focusable and not-touch-modal flags let touches
     * outside the 40 dp square reach the window underneath.
     */
    private void initLogoParams(Context context) {
        //初始化logo浮标属性
        logoParams = new WindowManager.LayoutParams();
        Logger.d("mActivity = " + context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Logger.d("mWindowManager = " + mWindowManager);
        logoParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        Logger.d("浮标type = " + logoParams.type);
        logoParams.format = PixelFormat.RGBA_8888;
        logoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        logoParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The logo starts at the left edge, halfway down the screen.
        logoParams.x = 0;
        logoParams.y = DimensionUtil.getHeight(context) / 2;
        logoParams.width = DimensionUtil.dip2px(context, 40);
        logoParams.height = DimensionUtil.dip2px(context, 40);
    }

    /**
     * Only detaches views that are currently attached, so calling it twice has no effect.
     */
    public void removeView(BaseFloatingView view) {
        if (view.getParent() != null) {
            mWindowManager.removeView(view);
        }
    }

    /**
     * Forgets the logo too, so the next show builds a new LogoFloatView with the arguments it is
     * given.
     */
    public void releaseAllViews() {
        for (BaseFloatingView view : allFloatViews) {
            if (view != null) {
                removeView(view);
            }
        }
        allFloatViews.clear();
        mLogoFloatView = null;
    }

    public void showCurrentFloatWindow(Context context) {
        // Default range of 1 to 50 with no callback, so confirming only stores the value.
        showLogoFloatView(context,1.0, 50, null);
    }

    public void showLogoFloatView(Context context, double seekbarMin, double seekbarMax, ActionCallBack actionCallBack) {
        STATUS = STATUS_SHOW_LOGO;
        // Existing views are removed before the foreground check, so a skipped show also leaves
        // nothing on screen.
        releaseAllViews();
        if (isBackground(context)) {
            return;
        }
        if (logoParams == null) {
            initLogoParams(context);
        }
        if (mLogoFloatView == null) {
            mLogoFloatView = new LogoFloatView(context, seekbarMin, seekbarMax, actionCallBack);
        }
        if (mLogoFloatView.getParent() == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            logoParams.token = null;
            mLogoFloatView.setParams(logoParams);
            mWindowManager.addView(mLogoFloatView, logoParams);
            allFloatViews.add(mLogoFloatView);
        }
    }

    public void setStatus(int status) {
        STATUS = status;
    }

    //前台进程的包列表中没有本应用时返回true
    public static boolean isBackground(Context context) {
        boolean isForeground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] activityNames = info.pkgList;
                for (String name : activityNames) {
                    if (name.equals(context.getPackageName()))
                        isForeground = false;
                }
            }
        }
        return isForeground;
    }
}
