/*
 * Submits device activation information in the background and only writes a log line with the
 * outcome. activateDevice first cancels any earlier request that has not finished. It then builds
 * a new ApiRequestTask whose doInBackground calls ApiClient.submitDeviceActivation.
 * DeviceUtils.isExecutorSupported decides whether the task starts on the shared thread pool or
 * through plain execute().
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
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 设备激活信息提交异步任务
 */
public class DeviceActivateTask extends BaseTask {

    /**
     * Holds the most recent request so cancelRequest can reach it; each activateDevice call
     * replaces it.
     */
    private ApiRequestTask activationTask;

    public DeviceActivateTask(Context context) {
        super(context);
    }

    public void activateDevice() {
        // An AsyncTask can run only once, so each call builds a new one, after cancelling the
        // previous one if its status is not FINISHED.
        cancelRequest();
        activationTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String msg, Object data) {
                Logger.e("MixSDK设备激活信息：提交成功");
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                Logger.e("MixSDK设备激活信息：提交失败：" + (TextUtils.isEmpty(msg) ? "(MixSDK)设备激活信息失败，请稍后再试" : msg));
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    // Any exception thrown here becomes an ApiException with a fixed message, and
                    // its stack trace is always printed.
                    return ApiClient.submitDeviceActivation(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ApiException("(MixSDK)设备激活信息失败");
                }
            }

        });
        // 视条件决定是否使用线程池执行
        if (DeviceUtils.isExecutorSupported()) {
            activationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            activationTask.execute();
        }
    }

    public void cancelRequest() {
        if (activationTask != null && activationTask.getStatus() != AsyncTask.Status.FINISHED) {
            activationTask.onCancel();
        }
    }

}
