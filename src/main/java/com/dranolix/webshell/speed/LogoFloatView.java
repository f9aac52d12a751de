/*
 * Draggable logo bubble that opens the speed dialog when tapped. It is built inside the base
 * constructor, so onCreateView and the first hide timer run before this constructor sets the seek
 * bar limits and callback; the tap listener reads those fields only at tap time. A pressed logo
 * turns fully opaque and its timer stops. A release snaps it to a side edge and restarts a
 * five-second timer, after which the logo fades to 60% alpha and is pushed to its edge if it sits
 * at the left or in the right half. Detaching cancels the timer.
 */
package com.dranolix.webshell.speed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pudding.toast.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * logo浮动
 */
public class LogoFloatView extends BaseFloatingView {
    public static final String MENU_ITEM_LISTS = "menu_item_lists";
    public static final int FLOAT_LEFT = 1;
    public static final int FLOAT_RIGHT = 2;
    public static final int FLOAT_ON = 2;
    public static final int FLOAT_OFF = 1;
    /**
     * 0 while touched or dragged, otherwise the side the timer last parked the logo on.
     */
    private int logoStatus = 0;
    private int logoStatusFX = FLOAT_RIGHT;

    private View contentView;
    private ImageView mImgPointLeft;
    private ImageView mImgPointRight;
    private ImageView mImgLogo;
    private RelativeLayout layoutView;

    private int mScreenWidth;
    public Timer timer;
    private double seekbarMin;
    private double seekbarMax;
    public long showTime;
    private ActionCallBack mActionCallBack;

    public LogoFloatView(Context context, double seekbarMin, double seekbarMax, ActionCallBack actionCallBack) {
        super(context);
        this.seekbarMin = seekbarMin;
        this.seekbarMax = seekbarMax;
        this.mActionCallBack = actionCallBack;
        if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("LogoFloatView of Context can't be ApplicationContext!!!");
        }
    }


    @Override
    public View onCreateView() {
        // Set here, not in the constructor, because this method runs first; the field has no
        // initializer to overwrite it afterward.
        showTime = 5 * 1000;
        if (mBaseContext instanceof Activity) {
            ToastUtils.init(((Activity) mBaseContext).getApplication());
            Display display = ((Activity) mBaseContext).getWindow().getWindowManager().getDefaultDisplay();
            mScreenWidth = display.getWidth();
        }
        // With no usable width from the Activity, falls back to the application's display metrics
        // or to the Activity found by unwrapping the context.
        if (mScreenWidth <= 0) {
            DisplayMetrics dm = null;
            if (mBaseContext instanceof Application) {
                ToastUtils.init((Application) mBaseContext);
                dm = mBaseContext.getApplicationContext().getResources()
                        .getDisplayMetrics();
            } else {
                Activity activity = scanForActivity(mBaseContext);
                WindowManager wm = activity.getWindowManager();
                dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
            }
            mScreenWidth = dm.widthPixels;
        }
        // The layout and ids are looked up by name in the app package, so they must exist in its
        // resources.
        int layoutId = mBaseContext.getResources().getIdentifier("ouni_floatview_logo", "layout", getContext().getPackageName());
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        initViews(contentView);
        initListener();
        return contentView;
    }

    private void initViews(View contentView) {
        mImgPointLeft = contentView.findViewById(mBaseContext.getResources().getIdentifier("ylgameos_logo_img_point_left", "id", getContext().getPackageName()));
        mImgPointRight = contentView.findViewById(mBaseContext.getResources().getIdentifier("ylgameos_logo_img_point_right", "id", getContext().getPackageName()));
        mImgLogo = contentView.findViewById(mBaseContext.getResources().getIdentifier("ylgameos_logo_tv_float_view", "id", getContext().getPackageName()));
        mImgLogo.setVisibility(View.VISIBLE);
        layoutView = contentView.findViewById(mBaseContext.getResources().getIdentifier("ylgameos_logo_layout_content", "id", getContext().getPackageName()));
        layoutView.setVisibility(View.VISIBLE);
        layoutView.setAlpha(1f);
    }

    @Override
    public void onAfterView() {
        super.onAfterView();
        timeHide();
    }

    private void initListener() {
        onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击浮动球事件
                DialogManager.getInstance().showSpeedDialog(mBaseContext, seekbarMin, seekbarMax, mActionCallBack);
            }
        };

    }

    private void timeHide() {
        // Created on the calling thread, normally the main thread, so the Timer's background task
        // can hand the view changes back to it.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int location[] = new int[2];
                getLocationOnScreen(location);
                // Parks on the left when the left edge is within 10 px of the content offset, and
                // on the right past half the width: with width 1080 and offset 0, x 5 goes left, x
                // 600 goes right and x 300 stays put.
                if (location[0] <= mNotchLocationX + 10) {
                    logoStatus = FLOAT_LEFT;
                    layoutView.setAlpha(0.6f);
                    updateViewPositionX(0);
                } else if (location[0] > mScreenWidth / 2) {
                    logoStatus = FLOAT_RIGHT;
                    layoutView.setAlpha(0.6f);
                    updateViewPositionX(mScreenWidth);
                }
            }
        };
        // Only one hide is pending at a time: an earlier timer is dropped before a new one starts.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer = new Timer();
        timer.schedule(task, showTime);
    }

    @Override
    public void doChildHandleUp() {
        super.doChildHandleUp();
        // Whichever half a drag ends on, the logo returns to full opacity and the in-use state.
        if (xInScreen > mScreenWidth / 2) {
            logoStatus = 0;
            layoutView.setAlpha(1f);
        } else {
            logoStatus = 0;
            layoutView.setAlpha(1f);
        }

    }

    @Override
    public void doOnTouchUp() {
        super.doOnTouchUp();
        int location[] = new int[2];
        getLocationOnScreen(location);
        // Snaps to the side that holds the left edge: with width 1080, a left edge at 600 goes to
        // x 1080 and one at 400 goes to x 0.
        if (location[0] > mScreenWidth / 2) {
            updateViewPositionX(mScreenWidth);
        } else {
            updateViewPositionX(0);
        }
        timeHide();
    }

    @Override
    protected void doChildHandleDown() {
        super.doChildHandleDown();
        // Stops the pending hide so it cannot fade or move the logo mid-drag.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        logoStatus = 0;
        layoutView.setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the timer from firing after the view is removed from the window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null when the chain
     * has none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
