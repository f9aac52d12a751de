/*
 * Maps each image path to the view currently showing it, decodes missing thumbnails one at a time
 * on a background thread and applies the results on the main looper. The maps and pause flag are
 * touched both by the caller and by those posted results, so calls belong on the main thread.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.taltevia.photoalbum_camera.photoalbum.view.widget.ListImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片加载器：在子线程解码缩略图并缓存，暂停期间不解码也不显示新图片，恢复后补齐
 */
public class ImageLoader {
    private static final int THUMB_SIZE = 200;

    /**
     * One view per path: a later addView for the same path replaces the earlier view.
     */
    private final Map<String, ListImageView> mViews = new HashMap<>();
    /**
     * Paths whose decode is queued or running, so each path is decoded at most once at a time.
     */
    private final Set<String> mLoading = new HashSet<>();
    /**
     * With the default entry sizing each bitmap counts as one, so up to 60 thumbnails are kept
     * whatever their byte size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(60);
    /**
     * A single worker decodes requests in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPaused;

    public void addView(ListImageView view, String path) {
        mViews.put(path, view);
        Bitmap cached = mCache.get(path);
        // While paused nothing is shown or queued, but the view is still recorded so resume can
        // fill it.
        if (cached != null && !mPaused) {
            view.setImageBitmap(cached);
        } else if (!mPaused) {
            load(path);
        }
    }

    public void removeView(String path) {
        mViews.remove(path);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        // Iterates a snapshot of the keys because addView puts into the same map during the loop.
        for (String path : new ArrayList<>(mViews.keySet())) {
            addView(mViews.get(path), path);
        }
    }

    private void load(final String path) {
        // add returns false when the path is already pending, so the repeat request is dropped.
        if (!mLoading.add(path)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = PhotoAlbumPresense.revitionImageSize(path, THUMB_SIZE, THUMB_SIZE);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when decoding failed, so a later addView can try that path
                        // again.
                        mLoading.remove(path);
                        if (bitmap == null) {
                            return;
                        }
                        mCache.put(path, bitmap);
                        // The view is looked up now rather than captured, so a path removed
                        // meanwhile is cached but not shown.
                        ListImageView view = mViews.get(path);
                        if (view != null && !mPaused) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
