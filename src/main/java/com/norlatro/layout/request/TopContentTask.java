/*
 * Requests the top message content and, when it has text, asks TopContentManager to display it
 * before reporting to the caller. loadTopContent cancels any unfinished earlier request and starts
 * a new ApiRequestTask, on the thread pool when DeviceUtils allows it. Failures show no toast
 * here. The error message, or a fixed fallback, goes to the callback as the result object with
 * code 2.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.manager.TopContentManager;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

public class TopContentTask extends BaseTask {
    private ApiRequestTask task;

    public TopContentTask(Context context) {
        super(context);
    }

    public void loadTopContent(ActionCallBack callBack) {
        // Cancelling first keeps at most one top-content request referenced by the task field.
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper<TopContentInfo> doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<TopContentInfo>>() {
                }.getType();
                try {
                    return ApiClient.requestTopContent(type);
                } catch (Exception e) {
                    // The stack trace is printed on every failure, not only when a debug flag is
                    // set.
                    e.printStackTrace();
                    throw new ApiException("(MixSDK)获取顶部消息失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String msg, Object resultData) {
                TopContentInfo response = (TopContentInfo) resultData;
                handleTopContent(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                // The message itself becomes the result object, so on code 2 callers receive a
                // String rather than null.
                if (TextUtils.isEmpty(msg)) {
                    msg = "(MixSDK)获取顶部消息失败，请稍后再试";
                }
                // The callback is optional; with a null callback, the only visible effect of a
                // successful request is the display in handleTopContent.
                if (callBack != null) {
                    callBack.onActionResult(2, msg);
                }
            }

            public void handleTopContent(String msg, TopContentInfo info) {
                // Display is skipped for a null info or empty top content text. The callback below
                // is still answered with code 1 and the same info, which may be null.
                if (info != null && !TextUtils.isEmpty(info.getTopContent())) {
                    TopContentManager.getInstance().showTopContent(mContext, info);
                }
                if(callBack!=null){
                    callBack.onActionResult(1, info);
                }

            }
        });
        // Falls back to execute() when DeviceUtils reports no executor support.
        if (DeviceUtils.isExecutorSupported()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
