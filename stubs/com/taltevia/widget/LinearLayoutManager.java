package com.taltevia.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the list widget's vertical layout manager: tells which item is the last one shown
 * in the RecyclerView it is set on.
 */
public class LinearLayoutManager {
    RecyclerView mRecyclerView;

    public LinearLayoutManager(Context context) {
    }

    /** The last item whose top is above the bottom of the shown area, or -1 when none is. */
    public int findLastVisibleItemPosition() {
        if (mRecyclerView == null) {
            return -1;
        }
        ViewGroup items = mRecyclerView.getItems();
        int bottom = mRecyclerView.getScrollY() + mRecyclerView.getHeight();
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            if (items.getChildAt(i).getTop() < bottom) {
                return i;
            }
        }
        return -1;
    }
}
