/*
 * Callback receiving a loaded result as an untyped Object that the receiver must cast.
 */
package com.taltevia.photoalbum_camera.photoalbum.inf;

/**
 * 加载完成回调
 */
public interface LoadFinishCallBack {
    void loadFinish(Object entity);
}
