/*
 * Uploads an online-duration value without a session id, and nothing waits for the result.
 * uploadOnlineDuration cancels any earlier upload that has not finished. It then starts a new
 * ApiRequestTask on the thread pool that hands duration to ApiClient.uploadOnlineDuration. Both
 * result callbacks are empty, so success and failure look the same to the caller.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class OnlineDurationUploadTask extends BaseTask {

    /**
     * Latest upload, kept so cancelRequest can reach it.
     */
    ApiRequestTask durationUploadTask;

    public OnlineDurationUploadTask(Context context) {
        super(context);
    }

    public void uploadOnlineDuration(final String duration) {
        // An AsyncTask runs only once, so each call builds a new one after cancelling the previous
        // one if its status is not FINISHED.
        cancelRequest();
        durationUploadTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String msg, Object results) {

            }

            @Override
            public void onError(String msg, ResultWrapper results) {

            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    // duration is sent as the caller's string, with no formatting or checks here.
                    return ApiClient.uploadOnlineDuration(type, duration);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    throw new ApiException("在线时长统计上传失败");
                }
            }

        });
        durationUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest() {
        if (durationUploadTask != null && durationUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            durationUploadTask.onCancel();
        }
    }

}
