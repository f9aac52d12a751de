/*
 * An ImageView that can hand its image to an ImageLoader. When a path is set, it registers itself
 * with the loader under that path on attach and unregisters by path on detach, so loading follows
 * the view's time on screen. Without a path it acts as a plain ImageView.
 */
package com.taltevia.photoalbum_camera.photoalbum.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taltevia.photoalbum_camera.photoalbum.util.ImageLoader;

/**
 * @Description   通过图片加载器加载图片的ImageView
 */
public class ListImageView extends ImageView {

    private String imagePath;
    private ImageLoader imageLoader;

    public ListImageView(Context context) {
        super(context);
    }

    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    //比较容易出现异常的地方--加上catch
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Any exception from drawing is printed and swallowed, so that frame goes undrawn
            // rather than crashing.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description  添加到窗口时交给图片加载器显示图片
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imagePath != null) {
             // A non-null path requires setImageLoader to have been called first. Setting the path
             // alone starts nothing; loading starts at the next attach.
             imageLoader.addView(this, imagePath);
        }
    }

    /**
     * @Description  从窗口移除时从图片加载器中移除，便于内存回收
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imagePath != null) {
             imageLoader.removeView(imagePath);
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
