/*
 * Asks the server to refresh its real-name status through ApiClient.notifyRealNameRefresh on a
 * background ApiRequestTask. Results go to a callback stored in a field: 1 with the response data,
 * or 2 with null. No toast is shown here, so any message is left to the caller.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.ExchangeInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 通知服务端重新获取实名认证状态
 */

public class RealNameRequest extends BaseTask {

    private ApiRequestTask request;
    /**
     * Read by the task through the outer instance, so a later fetchRealNameStatus call swaps the
     * listener of a task still in flight.
     */
    private ActionCallBack callback;

    public RealNameRequest(Context context) {
        super(context);
    }


    public void fetchRealNameStatus(final ActionCallBack callback) {
        this.callback = callback;
        // Only one unfinished task is kept; the previous one is cancelled before request is
        // replaced.
        cancelRequest();
        request = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<ExchangeInfo> doInBackground() throws ApiException {
                try {
                    // Parses into the raw ResultWrapper type, although the method is declared to
                    // return ResultWrapper<ExchangeInfo>.
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    return ApiClient.notifyRealNameRefresh(type);
                } catch (Exception e) {
                    // Any failure in the call becomes a fixed-message ApiException.
                    throw new ApiException("(MixSDK)通知服务端去重新获取实名认证状态失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {
                if (RealNameRequest.this.callback != null)
                    RealNameRequest.this.callback.onActionResult(1, data);
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // The failure message is dropped; the callback receives only code 2.
                if (RealNameRequest.this.callback != null)
                    RealNameRequest.this.callback.onActionResult(2, null);
            }
        });
        // Uses the thread pool when supported, and otherwise the default execute.
        if (DeviceUtils.isExecutorSupported()) {
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            request.execute();
        }
    }


    public void cancelRequest() {
        if (request != null && request.getStatus() != AsyncTask.Status.FINISHED)
            request.onCancel();
    }

}
