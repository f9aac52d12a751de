/*
 * Queries the real-name verification state for an account and session key on a background
 * ApiRequestTask and reduces it to pass or fail for a stored callback. A response is treated as a
 * pass only when the parsed VerifyStateInfo exists and its state equals "1". Every other case,
 * including a successful call with a null or different state, shows the message as a toast and
 * reports 2 with that message. A new check cancels an unfinished earlier one.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.VerifyStateInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 查询实名认证状态
 */
public class VerifyStateRequest extends BaseTask {

    private ApiRequestTask request;
    /**
     * Stored so the task reads the current listener through the outer instance; a later
     * checkVerifyState call replaces it for any task still running.
     */
    private ActionCallBack verifyCallback;

    public VerifyStateRequest(Context context) {
        super(context);
    }

    public void checkVerifyState(final ActionCallBack verifyCallback, final String accountId,
                                 final String sessionKey) {
        this.verifyCallback = verifyCallback;
        cancelRequest();
        request = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper<VerifyStateInfo> doInBackground() throws ApiException {
                try {
                    // The full generic type is given so that the data is parsed as
                    // VerifyStateInfo, which onSuccess casts to.
                    Type type = new TypeToken<ResultWrapper<VerifyStateInfo>>() {
                    }.getType();
                    return ApiClient.getVerifyState(type, accountId, sessionKey);
                } catch (Exception e) {
                    // Any failure becomes a fixed-message ApiException.
                    throw new ApiException("数据加载失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {
                // A transport success can still end as a failure; the decision is made in
                // handleVerifyState.
                handleVerifyState(msg, (VerifyStateInfo) data);
            }

            public void handleVerifyState(String msg, VerifyStateInfo info) {
                // The comparison is a string match: "1" passes, while "0", null, or a missing info
                // object all fall to the else branch.
                if (info != null && "1".equals(info.getVerifyState())) {// 实名认证通过
                    if (VerifyStateRequest.this.verifyCallback != null) {
                        VerifyStateRequest.this.verifyCallback.onActionResult(1, null);
                    }
                } else {
                    // The server message is shown even though the request succeeded, because the
                    // state was not "1".
                    ToastUtils.show(msg);
                    if (VerifyStateRequest.this.verifyCallback != null) {
                        VerifyStateRequest.this.verifyCallback.onActionResult(2, msg);
                    }
                }
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // The message is toasted as given, with no fallback text for an empty message.
                ToastUtils.show(msg);
                if (VerifyStateRequest.this.verifyCallback != null) {
                    VerifyStateRequest.this.verifyCallback.onActionResult(2, msg);
                }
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
