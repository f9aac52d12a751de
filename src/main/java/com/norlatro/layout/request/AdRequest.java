/*
 * Fetches ad data for a RoleInfo on a background ApiRequestTask. The result goes to an optional
 * ActionCallBack: 1 with the response data, or 2 with the error message. Only one task is held in
 * request, so a new load cancels any unfinished earlier one before starting.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 请求广告数据
 */
public class AdRequest extends BaseTask {

    private ApiRequestTask request;

    public AdRequest(Context context) {
        super(context);
    }

    /**
     * actionCallBack may be null; the result is then dropped silently.
     */
    public void loadAdData(final ActionCallBack actionCallBack, final RoleInfo roleInfo) {
        cancelRequest();
        RequestCallBack callBack = new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    // Uses the raw ResultWrapper type, so no element type is given for parsing the
                    // data.
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    return ApiClient.getAdData(type, roleInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stack trace is printed, then replaced by a fixed message for onError.
                    throw new ApiException("(MixSDK)获取广告数据失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {

                if (actionCallBack != null) {
                    actionCallBack.onActionResult(1, data);
                }
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                if (actionCallBack != null) {
                    // Unlike most requests here, the failure passes the message string instead of
                    // null.
                    actionCallBack.onActionResult(2, msg);
                }
            }
        };
        request = new ApiRequestTask(mContext, callBack);
        // Uses the shared thread pool when supported, and otherwise the default execute.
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
