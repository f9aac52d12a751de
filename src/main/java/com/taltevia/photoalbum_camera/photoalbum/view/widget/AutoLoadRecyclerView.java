/*
 * A RecyclerView that asks a listener for more items when the user scrolls down near the end, and
 * that can pause and resume an ImageLoader while scrolling. A single scroll listener does both
 * jobs: the constructor installs one without a loader, and setOnPauseListenerParams installs one
 * built with the given loader. isLoadingMore blocks repeat requests from the moment loadMore is
 * called until loadFinish comes back, so whatever loads the data must call loadFinish, or no
 * further loads are requested.
 */
package com.taltevia.photoalbum_camera.photoalbum.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.taltevia.photoalbum_camera.photoalbum.inf.LoadFinishCallBack;
import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;
import com.taltevia.widget.LinearLayoutManager;
import com.taltevia.widget.RecyclerView;

public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {

    private boolean isLoadingMore = false;
    private onLoadMoreListener loadMoreListener;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With a null loader only the load-more check runs; the two pause flags are set but have
        // no effect.
        setOnScrollListener(new AutoLoadScrollListener(null, true, true));
    }

    public void setOnPauseListenerParams(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        setOnScrollListener(new AutoLoadScrollListener(imageLoader, pauseOnScroll,
                pauseOnFling));
    }

    private class AutoLoadScrollListener extends OnScrollListener {

        private ImageLoader imageLoader;
        private boolean pauseOnScroll;
        private boolean pauseOnFling;

        public AutoLoadScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
            this.imageLoader = imageLoader;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            //---加载更多
            if (AutoLoadRecyclerView.this.getLayoutManager() instanceof LinearLayoutManager) {
                // Load-more works only under this package's LinearLayoutManager; other layout
                // managers never trigger it. An adapter must be set by the time scrolling happens.
                int lastVisibleItem = ((LinearLayoutManager) AutoLoadRecyclerView.this.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = AutoLoadRecyclerView.this.getAdapter().getItemCount();

                // Fires when the last visible position is within the final two; e.g. with 20
                // items, reaching position 18 or 19 while moving down (dy > 0) triggers one
                // request.
                if (null !=loadMoreListener && !isLoadingMore && (lastVisibleItem >= totalItemCount - 2) && dy > 0) {
                    isLoadingMore = true;
                    loadMoreListener.loadMore();
                }
            }
        }
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            //---根据滚动状态暂停或恢复加载图片
            if (imageLoader !=null){
                switch (newState) {
                    // Stopping always resumes loading, whatever the two flags say.
                    case SCROLL_STATE_IDLE: //停止滚动
                        imageLoader.resume();
                        break;
                    case SCROLL_STATE_DRAGGING: //滚动
                        if (pauseOnScroll) {
                            imageLoader.pause();
                        }else {
                            imageLoader.resume();
                        }
                        break;
                    case SCROLL_STATE_SETTLING: //惯性滑动
                        if (pauseOnFling) {
                            imageLoader.pause();
                        } else {
                            imageLoader.resume();
                        }
                        break;
                }
            }
        }
    }

    /**
     * 加载更多监听接口
     */
    public interface onLoadMoreListener {
        void loadMore();
    }
    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * 加载完成回调
     */
    @Override
    public void loadFinish(Object entity) {
        isLoadingMore = false;
    }
}
