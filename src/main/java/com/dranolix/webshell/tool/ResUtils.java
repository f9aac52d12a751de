/*
 * Opens files from the app's assets and decodes them into drawables, returning null when the file
 * cannot be opened.
 */
package com.dranolix.webshell.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets目录下的资源
 */
public class ResUtils {

    public static InputStream getAssetsInputStream(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            Log.e("ResUtils", "asset not found: " + fileName);
            // Callers must check for null; the failure is only logged.
            return null;
        }
    }

    public static Drawable getAssetsDrawable(Context context, String fileName) {
        InputStream is = getAssetsInputStream(context, fileName);
        if (is == null) {
            return null;
        }
        // The stream is closed only after decoding because the decoder reads from it; the result
        // can still be null if the bytes are not an image.
        Drawable drawable = Drawable.createFromResourceStream(context.getResources(), null, is, fileName);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
