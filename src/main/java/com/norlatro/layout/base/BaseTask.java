/*
 * Minimal base that only holds a Context for subclasses.
 */
package com.norlatro.layout.base;

import android.content.Context;

/**
 * 请求任务的基类
 */
public class BaseTask {
    protected Context mContext;

    public BaseTask(Context context) {
        mContext = context;
    }
}
