package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager (Maven Central's only support-v4 has no
 * addOnPageChangeListener): shows one page of its adapter at a time; a horizontal swipe of a
 * quarter of its width turns to the next or previous page, and listeners hear of each new page.
 */
public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private final List<Object> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private int mCurItem;
    private float mDownX;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; mAdapter != null && i < mItems.size(); i++) {
            mAdapter.destroyItem(this, i, mItems.get(i));
        }
        mItems.clear();
        mAdapter = adapter;
        // Every page is instantiated at once here, whereas the support ViewPager creates only the
        // current page and its off-screen neighbours.
        for (int i = 0; i < adapter.getCount(); i++) {
            mItems.add(adapter.instantiateItem(this, i));
        }
        mCurItem = 0;
        showCurrent();
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored here; the support ViewPager clamps it to the first or
        // last page.
        if (mAdapter == null || item < 0 || item >= mItems.size()) {
            return;
        }
        boolean changed = item != mCurItem;
        mCurItem = item;
        showCurrent();
        if (changed) {
            // Only onPageSelected is ever called here; the support ViewPager also reports
            // onPageScrolled and onPageScrollStateChanged.
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean current = !mItems.isEmpty() && mAdapter.isViewFromObject(child, mItems.get(mCurItem));
            child.setVisibility(current ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (dx < -getWidth() / 4f) {
                setCurrentItem(mCurItem + 1);
            } else if (dx > getWidth() / 4f) {
                setCurrentItem(mCurItem - 1);
            }
        }
        return true;
    }
}
