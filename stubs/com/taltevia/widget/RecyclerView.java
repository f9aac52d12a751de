package com.taltevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the list widget that the photo album builds on, which no registry serves with
 * these members: a vertical ScrollView holding one view per adapter item (nothing is recycled).
 * It lays out and scrolls for real, and tells its OnScrollListener of each scroll and of each
 * change between idle, dragging and settling (a fling).
 */
public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final LinearLayout mItems;
    private Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mLastSettleY;

    private final Runnable mSettleCheck = new Runnable() {
        @Override
        public void run() {
            if (mScrollState != SCROLL_STATE_SETTLING) {
                return;
            }
            if (getScrollY() == mLastSettleY) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                mLastSettleY = getScrollY();
                postDelayed(this, 16);
            }
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mItems.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(mItems, 0);
            adapter.onBindViewHolder(holder, i);
            mItems.addView(holder.itemView);
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        layoutManager.mRecyclerView = this;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    ViewGroup getItems() {
        return mItems;
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        boolean handled = super.onTouchEvent(ev);
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && mScrollState == SCROLL_STATE_DRAGGING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        setScrollState(SCROLL_STATE_SETTLING);
        super.fling(velocityY);
        mLastSettleY = -1;
        postDelayed(mSettleCheck, 16);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
