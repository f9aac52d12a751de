/*
 * Updates red-dot state on the server through ApiClient on a background ApiRequestTask. The two
 * public entry points share one path: updateRedDotStatus forwards to requestRedDotUpdate with no
 * extra and no value. The caller's ActionCallBack is invoked without a null check, so a null
 * callback would throw on completion.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class RedDotRequest extends BaseTask {
    /**
     * Holds the latest task so cancelRequest can stop it; package-private.
     */
    ApiRequestTask request;

    public RedDotRequest(Context context) {
        super(context);
    }


    /**
     * userId is passed into requestRedDotUpdate's type parameter, and extra and value are null,
     * which selects the plain updateRedDot call.
     */
    public void updateRedDotStatus(ActionCallBack actionCallBack, String accountId, String userId) {
        requestRedDotUpdate(actionCallBack, accountId, userId, null, null);
    }

    public void requestRedDotUpdate(final ActionCallBack actionCallBack, final String accountId, final String type, final String extra, final String value) {
        cancelRequest();
        request = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type result = new TypeToken<ResultWrapper>() {
                    }.getType();
                    // Only a non-empty value selects updateRedDotWithParams; with a null or empty
                    // value, extra is ignored.
                    if (!TextUtils.isEmpty(value)) {
                        return ApiClient.updateRedDotWithParams(result, accountId, type, extra, value);
                    } else {
                        return ApiClient.updateRedDot(result, accountId, type);
                    }
                } catch (Exception e) {
                    // Stack traces are printed only when AppConfig.DEBUG is set; otherwise the
                    // cause is discarded.
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    throw new ApiException("红点信息状态修改失败");
                }
            }


            @Override
            public void onSuccess(String msg, Object data) {
                actionCallBack.onActionResult(1, data);
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // The error message is not passed on; the caller gets only code 2.
                actionCallBack.onActionResult(2, null);
            }

        });
        // Always uses the thread pool, without the DeviceUtils.isExecutorSupported check the other
        // requests make.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void cancelRequest() {
        if (request != null && request.getStatus() != AsyncTask.Status.FINISHED)
            request.onCancel();
    }

}
