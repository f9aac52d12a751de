/*
 * Fetches a page of trading records between a start and end date and passes the parsed
 * TradingCenterResponse to an ActionCallBack. loadTradingRecords first cancels any unfinished
 * request kept in the task field, then runs a new ApiRequestTask on the thread pool. On success
 * the callback gets code 1 and the response. On failure a toast shows the message, or a fixed text
 * when it is empty, and the callback gets code 2 and null.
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
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class TradingCenterTask extends BaseTask {
    /**
     * Package-visible and replaced on every load, so cancelRequest only reaches the most recent
     * request.
     */
    ApiRequestTask task;

    public TradingCenterTask(Context context) {
        super(context);
    }

    /**
     * The date strings and paging values are forwarded to ApiClient unchanged, with no format or
     * ordering check here. actionCallBack must be non-null, since both outcomes call it directly.
     */
    public void loadTradingRecords(ActionCallBack actionCallBack, String startDate, String endDate, int pageNo, int pageSize) {
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<TradingCenterResponse>>() {
                }.getType();
                try {
                    return ApiClient.requestTradingRecords(type, startDate, endDate, pageNo, pageSize);
                } catch (Exception e) {
                    // Any failure becomes an ApiException with a fixed message. The cause is
                    // printed only when AppConfig.DEBUG is set.
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    throw new ApiException("订单交易记录获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                // The cast assumes the result is a TradingCenterResponse, matching the type token
                // used in doInBackground; any other object type throws ClassCastException here.
                TradingCenterResponse tradingCenterResponse = (TradingCenterResponse) result;
                handleResponse(msg, tradingCenterResponse);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                // Null and empty messages both take the fixed fallback text.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)订单交易记录获取失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

            public void handleResponse(String msg, TradingCenterResponse response) {
                actionCallBack.onActionResult(1, response);
            }
        });
        // Always uses the thread pool executor, with no fallback to execute().
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
