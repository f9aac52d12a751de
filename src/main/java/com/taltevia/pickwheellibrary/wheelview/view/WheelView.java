/*
 * The scroll position is one float, mTotalScrollY, in pixels from the item at mInitPosition;
 * dragging adds finger movement to it, and onDraw turns it into which items to draw and where. A
 * fling schedules an InertiaTimerTask that is given this view, whose public getters, setters and
 * getHandler expose the scroll state and a main-thread Handler; MSG_INVALIDATE repaints and
 * MSG_SETTLE snaps to the nearest item. getCurrentItem rounds the offset to an index, wrapping
 * when looping and clamping otherwise.
 */
package com.taltevia.pickwheellibrary.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taltevia.pickwheellibrary.wheelview.timer.InertiaTimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择控件：拖动滚动，快速滑动后由InertiaTimerTask惯性滚动，停止后对齐到最近的选项
 */
public class WheelView extends View {
    /**
     * Seven rows fit the measured height; onDraw also draws one extra row above and below so
     * partly scrolled rows fill the edges.
     */
    private static final int VISIBLE_ITEMS = 7;
    /** 重绘 */
    public static final int MSG_INVALIDATE = 1000;
    /** 滚动停止，对齐到最近的选项 */
    public static final int MSG_SETTLE = 2000;

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mFuture;
    /**
     * Messages are handled on the main looper, so invalidate and settle run on the UI thread even
     * when sent from the scheduler thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLE) {
                settle();
            }
        }
    };
    private final GestureDetector mGestureDetector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private boolean mLoop;
    private final float mItemHeight;
    /**
     * volatile because the scheduler thread and the main thread both read and write it.
     */
    private volatile float mTotalScrollY;
    private int mInitPosition;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Row height is 2.5 times the text size, e.g. 16sp at density 2 gives 32px text and 80px
        // rows.
        mItemHeight = mPaint.getTextSize() * 2.5f;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returning true makes the detector report a fling, so onTouchEvent skips the snap
                // on that release.
                fling(velocityY);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        // The list is stored as given, not copied; the start position and offset keep their old
        // values.
        mItems = items;
        invalidate();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setCurrentItem(int position) {
        mInitPosition = position;
        // Clearing the offset makes the given position the centred item straight away.
        mTotalScrollY = 0;
        invalidate();
    }

    /** 当前停在中间的选项 */
    public int getCurrentItem() {
        // Example with 80px rows: start 3 and offset 170 gives 3 + round(2.125) = 5; with 5 items
        // that clamps to 4 without looping and wraps to 0 with looping.
        int index = mInitPosition + Math.round(mTotalScrollY / mItemHeight);
        return mLoop ? wrap(index) : Math.max(0, Math.min(getItemsCount() - 1, index));
    }

    public void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            // cancel(true) also interrupts a step that is running; clearing the field keeps
            // repeated calls harmless.
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    /**
     * Overrides View.getHandler so callers get this main-looper handler even before the view is
     * attached to a window, when the default would return null.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public float getTotalScrollY() {
        return mTotalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        mTotalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public float getItemHeight() {
        return mItemHeight;
    }

    public int getInitPosition() {
        return mInitPosition;
    }

    public int getItemsCount() {
        return mItems.size();
    }

    /** 以velocityY（像素/秒）开始惯性滚动，每10毫秒滚动一步 */
    private void fling(float velocityY) {
        cancelFuture();
        // Any running fling is cancelled first so only one task drives the offset; the zero
        // initial delay starts it at once.
        mFuture = mExecutor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** 对齐到最近的选项，不循环时停在第一个和最后一个选项之间 */
    private void settle() {
        // Rounds to the nearest whole row, e.g. 170px with 80px rows becomes 160.
        float target = Math.round(mTotalScrollY / mItemHeight) * mItemHeight;
        if (!mLoop) {
            // Without looping the offset stays between the first item and the last; e.g. start 3,
            // 5 items and 80px rows allow -240 to 80.
            target = Math.max(-mInitPosition * mItemHeight, Math.min((getItemsCount() - 1 - mInitPosition) * mItemHeight, target));
        }
        mTotalScrollY = target;
        invalidate();
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // Adding count before the second modulo maps negatives into range, e.g. -1 with 5 items
        // gives 4; the list must be non-empty, since a count of 0 throws ArithmeticException, and
        // onDraw returns before reaching here.
        return ((index % count) + count) % count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can report a fling on the up event.
        boolean flung = mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops any fling so the finger takes over.
                cancelFuture();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes rawY smaller and the offset larger, scrolling toward
                // later items.
                mTotalScrollY += mLastY - event.getRawY();
                mLastY = event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // Posted rather than called directly, so the snap runs after this event
                    // finishes; after a fling no snap is sent here.
                    mHandler.sendEmptyMessage(MSG_SETTLE);
                }
                break;
        }
        // Always consumes the touch so the following move and up events keep arriving.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at seven rows whatever the parent allows; width follows the parent's
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (mItemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        // floor rather than a cast so negative offsets step down correctly: -90 with 80px rows
        // gives change -2 and offset 70, not change -1.
        int change = (int) Math.floor(mTotalScrollY / mItemHeight);
        float offset = mTotalScrollY - change * mItemHeight;
        float centerY = getHeight() / 2f;
        // i runs from -4 to 4: three rows each side of centre plus one partly visible row at each
        // edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mInitPosition + change + i;
            if (mLoop) {
                index = wrap(index);
            } else if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            float y = centerY + i * mItemHeight - offset;
            // Only the row within half a row of the centre is drawn dark; the rest are grey.
            mPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2 ? 0xFF222222 : 0xFFAAAAAA);
            // drawText positions the baseline, so adding a third of the text size roughly centres
            // the glyphs on y.
            canvas.drawText(mItems.get(index), getWidth() / 2f, y + mPaint.getTextSize() / 3, mPaint);
        }
        mPaint.setColor(0xFFDDDDDD);
        // Two lines one row apart mark the selection band around the centre.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
    }
}
