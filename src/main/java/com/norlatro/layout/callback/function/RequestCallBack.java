/*
 * Stages that BaseNoticeTask calls in order: onPreExecute, doInBackground, then exactly one of
 * onSuccess or onError.
 */
package com.norlatro.layout.callback.function;

import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.bean.response.ResultWrapper;

/**
 * 异步请求的各个阶段：doInBackground在子线程执行，其余在主线程回调
 */
public interface RequestCallBack {
    void onPreExecute();

    /**
     * Throwing ApiException here makes onError receive its message with a null wrapper.
     */
    ResultWrapper doInBackground() throws ApiException;

    /** 服务端返回成功，data的内容由请求任务的类型决定 */
    void onSuccess(String msg, Object data);

    /** 请求失败时wrapper为null，服务端拒绝时为服务端的返回 */
    void onError(String msg, ResultWrapper wrapper);
}
