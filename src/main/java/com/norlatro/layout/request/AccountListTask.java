/*
 * Fetches the list of account strings for a given account and role ID in the background and
 * reports the outcome through an ActionCallBack. loadAccountList first cancels any unfinished
 * earlier request. It then builds an ApiRequestTask whose RequestCallBack makes the network call
 * in doInBackground. Results go to onSuccess or onError, which answer the stored callback with
 * code 1 and the list, or code 2 and null. The callback is kept in a field rather than captured,
 * so the anonymous handler uses whichever callback was set most recently.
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
import java.util.ArrayList;

public class AccountListTask extends BaseTask {
    private ApiRequestTask task;
    /**
     * Read by the handlers when a result is delivered, not when the request starts. If
     * loadAccountList is called again before the first request finishes, any later result of the
     * first request goes to the new callback.
     */
    private ActionCallBack callBack;

    public AccountListTask(Context context) {
        super(context);
    }

    public void loadAccountList(final String account, final String roleID, final ActionCallBack callBack) {
        this.callBack = callBack;
        // Done before the task field is overwritten; otherwise the older request would keep
        // running with no reference left to cancel it.
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper<ArrayList<String>> doInBackground() throws ApiException {

                Type type = new TypeToken<ResultWrapper<ArrayList<String>>>() {
                }.getType();
                try {
                    return ApiClient.requestAccountList(type, account,roleID);
                } catch (Exception e) {
                    // Any failure of the call, including parsing against the type token, becomes
                    // an ApiException with a fixed user-facing message, and the cause is dropped.
                    throw new ApiException("(MixSDK)获取账号列表信息失败，请稍后重试！");
                }
            }

            @Override
            public void onSuccess(String msg, Object resultData) {
                ArrayList<String> response = (ArrayList) resultData;
                handleAccountList(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)获取账号列表信息失败，请稍后重试");
                } else {
                    ToastUtils.show(msg);
                }
                if (AccountListTask.this.callBack != null) {
                    // Code 2 with a null result marks failure; code 1 in handleAccountList marks
                    // success and carries the list.
                    AccountListTask.this.callBack.onActionResult(2, null);
                }
            }

            public void handleAccountList(String msg, ArrayList<String> list) {
                if (AccountListTask.this.callBack != null) {
                    AccountListTask.this.callBack.onActionResult(1, list);
                }
            }
        });
        // The thread pool lets this request run alongside other AsyncTasks; when DeviceUtils
        // reports no executor support, the plain execute() is used instead.
        if (DeviceUtils.isExecutorSupported()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void cancelRequest() {
        // Finished tasks are left alone, and a null field means no request has been started yet.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
