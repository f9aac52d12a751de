/*
 * Uploads an online-duration figure tied to a session id, and nothing waits for the result.
 * uploadOnlineDurationSession cancels any earlier upload that has not finished. It then runs a new
 * ApiRequestTask on the thread pool that passes sessionId and duration to ApiClient. The success
 * and error callbacks are empty, so the caller learns nothing about the outcome.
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

public class OnlineDurationSessionUploadTask extends BaseTask {

    /**
     * Latest upload, kept so cancelRequest can reach it while its status is not FINISHED.
     */
    ApiRequestTask sessionUploadTask;

    public OnlineDurationSessionUploadTask(Context context) {
        super(context);
    }

    public void uploadOnlineDurationSession(final String sessionId, final String duration) {
        // At most one upload is started per instance at a time: an earlier one that is still
        // running is cancelled before the field is replaced.
        cancelRequest();
        sessionUploadTask = new ApiRequestTask(mContext, new RequestCallBack() {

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
                    return ApiClient.uploadOnlineDurationSession(type, sessionId, duration);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // Every failure becomes an ApiException with this fixed message, and its stack
                    // trace is printed only when AppConfig.DEBUG is set.
                    throw new ApiException("在线时长统计上传失败");
                }
            }

        });
        sessionUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest() {
        if (sessionUploadTask != null && sessionUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            sessionUploadTask.onCancel();
        }
    }

}
