/*
 * Plain holder for one album folder; the name is derived from a directory path, while the first
 * image path, count and bitmap are set separately by the caller.
 */
package com.taltevia.photoalbum_camera.photoalbum.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 相册目录：名称、图片数量、第一张图片及其缩略图
 */
public class ImageFloderDir {
    private String name;
    private String firstImagePath;
    private int count;
    private Bitmap bitmap;

    /** 目录名取路径的最后一段 */
    public void setDir(String dir) {
        // Only the last path segment is kept, e.g. "/sdcard/DCIM/Camera" gives "Camera"; File
        // drops a trailing slash, so "/a/b/" gives "b".
        this.name = new File(dir).getName();
    }

    public String getName() {
        return name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
