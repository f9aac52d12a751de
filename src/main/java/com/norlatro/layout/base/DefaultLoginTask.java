/*
 * Adds nothing to BaseHttpTask, so onSuccess gets the whole response wrapper.
 */
package com.norlatro.layout.base;

import android.content.Context;

import com.norlatro.layout.callback.function.RequestCallBack;

/**
 * 非V2聚合登录的请求任务，成功时onSuccess收到完整的返回
 */
public class DefaultLoginTask extends BaseHttpTask {

    public DefaultLoginTask(Context context, RequestCallBack requestCallBack) {
        super(context, requestCallBack);
    }
}
