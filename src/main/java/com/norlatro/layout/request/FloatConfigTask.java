/*
 * Fetches the floating ball configuration, stores it in UserSession and reports the outcome to an
 * ActionCallBack. loadFloatConfig cancels any earlier request that has not finished, then runs a
 * new ApiRequestTask on the thread pool. Its doInBackground asks ApiClient for a ResultWrapper of
 * FloatInfoResponse. On success the payload is saved and then read back from UserSession, which is
 * passed on with code 1. On error a toast is shown and the callback gets code 2 with null.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

/**
 * to get float ball config info
 */
public class FloatConfigTask extends BaseTask {

    /**
     * Latest request, kept so cancelRequest can stop it while it is still running.
     */
    ApiRequestTask floatConfigTask;

    public FloatConfigTask(Context context) {
        super(context);
    }

    public void loadFloatConfig(final ActionCallBack callback) {
        cancelRequest();
        floatConfigTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String msg, Object results) {
                // The cast depends on the TypeToken in doInBackground naming FloatInfoResponse as
                // the wrapper's payload type.
                handleFloatInfo(msg, (FloatInfoResponse) results);
            }

            @Override
            public void onError(String msg, ResultWrapper results) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)悬浮球信息加载失败！");
                } else {
                    ToastUtils.show(msg);
                }
                // callback is used here and in handleFloatInfo without a null check, so
                // loadFloatConfig needs a non-null callback.
                callback.onActionResult(2, null);
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper<FloatInfoResponse>>() {
                    }.getType();
                    return ApiClient.getFloatInfo(type);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // Every failure, whatever its type, surfaces as an ApiException with this
                    // fixed message; the stack trace is printed only when AppConfig.DEBUG is set.
                    throw new ApiException("悬浮球配置信息获取失败");
                }
            }

            public void handleFloatInfo(String msg, FloatInfoResponse results) {
                UserSession.setFloatInfo(results);
                // The value passed on is what UserSession returns after the store, not the raw
                // results argument.
                callback.onActionResult(1, UserSession.getFloatInfo());
            }

        });
        floatConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest() {
        if (floatConfigTask != null && floatConfigTask.getStatus() != AsyncTask.Status.FINISHED) {
            floatConfigTask.onCancel();
        }
    }

}
