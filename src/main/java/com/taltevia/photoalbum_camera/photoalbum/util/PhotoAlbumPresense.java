/*
 * Decodes an image file at reduced resolution to keep thumbnail memory small.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册图片处理
 */
public class PhotoAlbumPresense {

    /**
     * 按2的幂缩小解码，直到宽高都不超过给定的尺寸；例如400x300的图片按100x100解码时缩小4倍为100x75
     */
    public static Bitmap revitionImageSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // If the file cannot be decoded both sizes are -1, so the loop stops at 1 and the final
        // decode returns null.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
