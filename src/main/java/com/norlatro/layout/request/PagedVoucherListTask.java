/*
 * Loads one page of vouchers for an account, given a page number and page size, and hands the
 * parsed VoucherListResponse to the caller's ActionCallBack. Each call cancels an unfinished
 * earlier request held in the task field, then starts a new ApiRequestTask on the thread pool.
 * Success answers with code 1 and the response; failure shows a toast and answers with code 2 and
 * null.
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
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class PagedVoucherListTask extends BaseTask {
    /**
     * Holds only the latest request, which is the one cancelRequest works on.
     */
    ApiRequestTask task;

    public PagedVoucherListTask(Context context) {
        super(context);
    }

    /**
     * actionCallBack is captured and called without a null check on both success and failure, so
     * callers must pass one.
     */
    public void loadPagedVoucherList(ActionCallBack actionCallBack, String account, int pageNo, int pageSize) {
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<VoucherListResponse>>() {
                }.getType();
                try {
                    return ApiClient.requestVoucherList(type, account, pageNo, pageSize);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    // The debug flag only controls the stack trace; the thrown message is the same
                    // either way.
                    throw new ApiException("代金券列表获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                VoucherListResponse response = (VoucherListResponse) result;
                handlePagedVoucherList(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                // A null or empty message falls back to a fixed toast text; any other message is
                // shown as it is.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)代金券列表加载失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

            public void handlePagedVoucherList(String msg, VoucherListResponse response) {
                actionCallBack.onActionResult(1, response);
            }
        });
        // Always uses the thread pool executor, with no fallback to execute().
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Skips tasks that have finished; for a pending or running task it delegates to
     * ApiRequestTask.onCancel.
     */
    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
