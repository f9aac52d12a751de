/*
 * Runs a request through BaseNoticeTask and hands onSuccess the whole ResultWrapper, so callers
 * can read fields beyond data, such as those a subclass adds.
 */
package com.norlatro.layout.base;

import android.content.Context;

import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.RequestCallBack;

/**
 * 接口请求任务，成功时onSuccess收到完整的返回
 */
public class BaseHttpTask extends BaseNoticeTask {

    public BaseHttpTask(Context context, RequestCallBack requestCallBack) {
        super(context, requestCallBack);
    }

    @Override
    protected Object getSuccessData(ResultWrapper result) {
        return result;
    }
}
