/*
 * Drives a WheelView fling as a repeatedly scheduled TimerTask. Each run shifts the wheel's shared
 * total scroll offset by a hundredth of the current velocity. On a non-looping wheel it also
 * pushes the wheel back from the first and last item. It then slows the velocity by 20 and posts
 * MSG_INVALIDATE to the wheel's handler so it redraws. Once the speed is 20 or less it calls
 * cancelFuture and posts MSG_SETTLE, handing off to the settle step.
 */
package com.taltevia.pickwheellibrary.wheelview.timer;

import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    //惯性滚轮滑动速度
    private final float mFirstVelocityY;
    //当前滑动速度
    private float mCurrentVelocityY;
    private final WheelView mWheelView;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        mWheelView = wheelView;
        mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE is a sentinel meaning the starting velocity has not yet been clamped.
        // The first run replaces it.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        // Clamps the starting velocity to ±2000. For example, a fling of -3500 becomes -2000,
        // while 1500 is kept as is.
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // 直接限制一下上限最大速度和最小速度，最大速度不能大于2000，最小速度不能小于-2000
            if (Math.abs(mFirstVelocityY) > 2000f) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000f : -2000f;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        // 速度足够小时停止惯性滚动，交给平滑滚动处理
        if (Math.abs(mCurrentVelocityY) >= 0 && Math.abs(mCurrentVelocityY) <= 20) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_SETTLE);
            return;
        }

        // 处理惯性滚动
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);

        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // 滚动的上下边界
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;

            //getTotalScrollY() == top  或者 getTotalScrollY() == buttom 即执行效果上滑到头或者滑到底部
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }
            if (mWheelView.getTotalScrollY() <= top) {
                // Bouncing back at ±40 drops to ±20 after the deceleration below, so the next run
                // stops the fling and settles.
                mCurrentVelocityY = 40;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40;
            }
        }

        //这里实现慢慢减速的效果
        if (mCurrentVelocityY < 0.0f) {
            mCurrentVelocityY = mCurrentVelocityY + 20;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20;
        }
        // 通知滚轮重绘
        mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_INVALIDATE);

    }
}
