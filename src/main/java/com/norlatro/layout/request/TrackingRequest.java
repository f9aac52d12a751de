/*
 * Uploads tracking data for a channel through ApiClient.uploadTrackingData on a background
 * ApiRequestTask, logging the outcome through Logger. The optional ActionCallBack receives 1 with
 * the response data, or 2 with a message that is never empty. A new upload cancels an unfinished
 * earlier one, because only the latest task is kept.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.log.Logger;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

public class TrackingRequest extends BaseTask {

    private ApiRequestTask request;

    public TrackingRequest(Context context) {
        super(context);
    }

    /**
     * actionCallBack may be null; the result is then only logged.
     */
    public void uploadTrackingData(final String channel, final String trackData, final ActionCallBack actionCallBack) {
        cancelRequest();
        request = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    // channel and trackData are sent as given, with no check here.
                    return ApiClient.uploadTrackingData(type, channel, trackData);
                } catch (Exception e) {
                    // The stack trace is printed, then replaced by a fixed message.
                    e.printStackTrace();
                    throw new ApiException("(MixSDK)提交埋点数据失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {

                if (actionCallBack != null) {
                    actionCallBack.onActionResult(1, data);
                }
                // Success is written through Logger.e, the same level as failures.
                Logger.e("MixSDK埋点数据：提交成功");
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // The parameter is reassigned so that the log line and the callback both receive a
                // non-empty message.
                if (TextUtils.isEmpty(msg)) {
                    msg = "(MixSDK)提交埋点数据失败，请稍后再试";
                }
                Logger.e("MixSDK埋点数据：提交失败：" + msg);
                if (actionCallBack != null) {
                    actionCallBack.onActionResult(2, msg);
                }
            }
        });
        // Uses the thread pool when DeviceUtils allows it, and otherwise the default execute.
        if (DeviceUtils.isExecutorSupported())
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            request.execute();
        }


    }


    public void cancelRequest() {
        if (request != null && request.getStatus() != AsyncTask.Status.FINISHED)
            request.onCancel();
    }

}
