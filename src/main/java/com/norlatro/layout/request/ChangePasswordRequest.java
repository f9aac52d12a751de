/*
 * Sends a new password for an account and session key through ApiClient on a background
 * ApiRequestTask. It shows a toast for success or failure and reports 1 or 2 with null to the
 * stored callback. The callback is kept in a field and read through the outer instance, so a later
 * changePassword call replaces the listener for a task that is still running.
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
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

public class ChangePasswordRequest extends BaseTask {

    private ApiRequestTask request;
    /**
     * Replaced on every changePassword call; the anonymous RequestCallBack reads this field rather
     * than the captured parameter.
     */
    private ActionCallBack callback;

    public ChangePasswordRequest(Context context) {
        super(context);
    }

    /**
     * The callback is stored before cancelRequest, so a cancelled earlier task that still calls
     * back would reach the new listener.
     */
    public void changePassword(final String accountId, final String sessionKey, final String newPwd, final ActionCallBack callback) {
        this.callback = callback;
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
                    return ApiClient.changePassword(type, accountId, sessionKey, newPwd);
                } catch (Exception e) {
                    // Any exception becomes a fixed-message ApiException for onError.
                    throw new ApiException("(MixSDK)修改密码失败，请检查网络是否正常，稍后重试！");
                }
            }

            @Override
            public void onSuccess(String msg, Object data) {
                ToastUtils.show("(MixSDK)密码重置成功");
                // A null callback is allowed; the success toast still shows.
                if (ChangePasswordRequest.this.callback != null)
                    ChangePasswordRequest.this.callback.onActionResult(1, null);
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // An empty server message falls back to a fixed failure toast.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)密码重置失败，请检查网络是否正常，稍后重试！");
                } else {
                    ToastUtils.show(msg);
                }

                if (ChangePasswordRequest.this.callback != null)
                    ChangePasswordRequest.this.callback.onActionResult(2, null);
            }
        });
        // Uses the shared thread pool when DeviceUtils allows it, and otherwise the default
        // execute.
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
