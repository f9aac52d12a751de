/*
 * Base for views floated over an Activity through WindowManager that follow the finger when
 * dragged and report short presses as clicks. The constructor builds the subclass view through
 * onCreateView, measures the horizontal offset of the Activity's content, then calls onAfterView,
 * so both hooks run before any subclass constructor body. onTouchEvent records the press and moves
 * the window on each move. On release it calls either the click listener or doChildHandleUp, then
 * doOnTouchUp. Position changes write into the params passed to setParams, so that call must come
 * before any drag or position update.
 */
package com.dranolix.webshell.speed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dranolix.gamesdk.api.OUniApi;
import com.pudding.log.Logger;

import java.lang.reflect.Field;

/**
 * 浮动view的基类，所有的浮动view都要继承此类
 */
public abstract class BaseFloatingView extends RelativeLayout {
    protected float xInView;//用于记录事件在view内的位置
    protected float yInView;//用于记录事件在view内的位置
    protected float xInScreen;//用于记录事件相对于屏幕的绝对位置后期用于更新view的位置
    protected float yInScreen; //用于记录事件相对于屏幕的绝对位置后期用于更新view的位置
    protected float xDownInScreen;//act_down中刚按下的位置在屏幕的坐标
    protected float yDownInScreen;//act_down中刚按下的位置在屏幕的坐标
    protected WindowManager windowManager;
    protected static int statusBarHeight;
    protected WindowManager.LayoutParams mParams;
    protected View.OnClickListener onClickListener;
    protected Context mContext;
    protected Context mBaseContext;//调用方的context(不可以传ApplicationContext)
    protected int mNotchLocationX;

    public BaseFloatingView(Context context) {
        super(context.getApplicationContext());//此处mContext为application的Context，防止内存泄漏
        mContext = context.getApplicationContext();
        mBaseContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //UI的组织
        addView(onCreateView());
        // Screen x of the content root, which is nonzero when the content is shifted right, such
        // as beside a display cutout in landscape; a non-Activity context fails the cast and falls
        // back to 0.
        try {
            ViewGroup viewGroup = (ViewGroup) ((Activity) mBaseContext).getWindow().getDecorView();
            View rootView = viewGroup.getChildAt(0);
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            mNotchLocationX = location[0];
        } catch (Exception e) {
            Logger.w("计算刘海屏高度失败：" + e.getMessage());
            mNotchLocationX = 0;
        }
        onAfterView();
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public abstract View onCreateView();

    public void onAfterView() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = getYInScreen(event);
                xInScreen = event.getRawX();
                yInScreen = getYInScreen(event);
                doChildHandleDown();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = getYInScreen(event);
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 40 px of the press on both axes counts as a tap: pressed at
                // (100, 200) and last moved to (120, 230) gives 20 and 30, so the listener fires
                // instead of doChildHandleUp.
                if (Math.abs(xDownInScreen - xInScreen) < 40 &&
                        Math.abs(yDownInScreen - yInScreen) < 40) {
                    if (onClickListener != null) {
                        onClickListener.onClick(this);
                    }
                } else {
                    doChildHandleUp();
                }
                // Runs on every release, after the tap or drag handling.
                doOnTouchUp();
                break;
        }
        // Consuming every event, including the press, keeps the move and release events coming to
        // this view.
        return true;
    }

    protected void doChildHandleDown() {

    }

    public void doChildHandleUp() {

    }

    public void doOnTouchUp() {

    }

    private float getYInScreen(MotionEvent event) {
        return event.getRawY();
    }

    /**
     * In landscape, removes the content offset so window x lines up with the content area; an x
     * not past the offset is left as it is.
     */
    private float getXInScreen(float x) {
        if (OUniApi.getScreenType() == H5Contants.SCREEN_LAND) {
            if (x - mNotchLocationX > 0) {
                x -= mNotchLocationX;
            }
        }
        return x;
    }

    protected void updateViewPosition() {
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Keeps the grab point under the finger: raw x 300, a landscape offset of 80 and a touch
        // 20 px inside the view give window x 200.
        mParams.x = (int) (getXInScreen(xInScreen) - xInView);
        mParams.y = (int) (yInScreen - yInView);
        // The WindowManager call is skipped while the view is not attached.
        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    protected void updateViewPositionX(int x) {
        mParams.x = x;
        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    protected void updateViewPositionY(int y) {
        mParams.y = y;
        if (getParent() != null) {
            windowManager.updateViewLayout(this, mParams);
        }
    }

    /**
     * Cached in a static field shared by all floating views and read by reflection from the
     * framework's dimen class; a failure leaves 0, so the next call tries again.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
