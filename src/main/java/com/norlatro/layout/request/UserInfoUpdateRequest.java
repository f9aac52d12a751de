/*
 * Sends edited user information to the server through ApiClient.updateUserInfo on a background
 * ApiRequestTask. On failure it shows a toast, using the server's message or a fixed fallback, and
 * the caller's callback receives 1 with the data or 2 with null. The callback is used without a
 * null check, so callers must pass one.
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
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class UserInfoUpdateRequest extends BaseTask {

    /**
     * Package-private; holds the only task that cancelRequest can stop.
     */
    ApiRequestTask request;

    public UserInfoUpdateRequest(Context context) {
        super(context);
    }


    public void updateUserInfo(final UserMsgEditInfo editInfo, final ActionCallBack actionCallBack) {
        // Cancels an unfinished earlier update before request is replaced.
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
                    return ApiClient.updateUserInfo(type, editInfo);
                } catch (Exception e) {
                    // The stack trace is printed only in DEBUG builds; either way the caller sees
                    // the fixed message.
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    throw new ApiException("用户信息更新失败");
                }
            }


            @Override
            public void onSuccess(String msg, Object data) {
                actionCallBack.onActionResult(1, data);
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // An empty message falls back to a fixed toast, so the user always sees some text.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)用户信息更新失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

        });
        // Always goes to the thread pool, without the executor support check that some sibling
        // requests make.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void cancelRequest() {
        if (request != null && request.getStatus() != AsyncTask.Status.FINISHED)
            request.onCancel();
    }

}
