/*
 * Loads extra user information with no parameters and forwards it to an ActionCallBack.
 * loadUserOtherInfo cancels any unfinished request held in the task field, then runs a new
 * ApiRequestTask on the thread pool. Its doInBackground parses the reply as
 * ResultWrapper<UserOtherInfo>. Success answers code 1 with the result; failure shows a toast and
 * answers code 2 with null.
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
import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class UserOtherInfoTask extends BaseTask {
    ApiRequestTask task;

    public UserOtherInfoTask(Context context) {
        super(context);
    }

    /**
     * callBack must be non-null, since both outcomes call it directly.
     */
    public void loadUserOtherInfo(ActionCallBack callBack) {
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<UserOtherInfo>>() {
                }.getType();
                try {
                    return ApiClient.requestUserOtherInfo(type);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    // Any exception, from the network or from parsing, ends as this fixed message;
                    // the original cause is printed only when AppConfig.DEBUG is set.
                    throw new ApiException("用户附加信息获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                // No cast or check is made here, so the callback receives whatever object the
                // request layer delivers.
                callBack.onActionResult(1, result);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)用户附加信息获取失败！");
                } else {
                    ToastUtils.show(msg);
                }
                callBack.onActionResult(2, null);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Finished tasks are left alone, and a null field means nothing has been loaded yet.
     */
    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
