/*
 * Shows an animated image from a stream: setGifImage reads the stream fully into memory, decodes
 * it with ImageDecoder and starts it if it is Animatable. onMeasure takes the size from
 * setShowDimension when both values are positive, else from the drawable's intrinsic size, and
 * onDraw stretches the drawable over the whole view. The view registers itself as the drawable's
 * callback and verifyDrawable accepts it, so each new frame triggers a redraw.
 */
package com.dranolix.webshell.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 播放GIF动画的View，按setShowDimension设置的尺寸缩放显示
 */
public class GifView extends View {

    private Drawable mGifDrawable;
    /**
     * -1 marks the size as unset; onMeasure only uses these when both values are above zero.
     */
    private int mShowWidth = -1;
    private int mShowHeight = -1;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowDimension(int width, int height) {
        mShowWidth = width;
        mShowHeight = height;
        requestLayout();
    }

    public void setGifImage(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // Decode errors arrive as IOException and are caught below, and since the field is
            // assigned only after decoding returns, the previous drawable stays in place.
            mGifDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(out.toByteArray())));
        } catch (IOException e) {
            Log.e("GifView", "gif decode failed: " + e.getMessage());
            return;
        }
        // Without this callback, and the verifyDrawable check below, frame changes from the
        // animation would not invalidate the view.
        mGifDrawable.setCallback(this);
        if (mGifDrawable instanceof Animatable) {
            ((Animatable) mGifDrawable).start();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mGifDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mShowWidth > 0 && mShowHeight > 0) {
            setMeasuredDimension(mShowWidth, mShowHeight);
        } else if (mGifDrawable != null) {
            setMeasuredDimension(mGifDrawable.getIntrinsicWidth(), mGifDrawable.getIntrinsicHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mGifDrawable != null) {
            // Bounds are reset on every draw, so a size change after setGifImage still fills the
            // view.
            mGifDrawable.setBounds(0, 0, getWidth(), getHeight());
            mGifDrawable.draw(canvas);
        }
    }
}
