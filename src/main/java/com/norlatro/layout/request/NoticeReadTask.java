/*
 * Tells the server that a notice has been read and reports the outcome to an ActionCallBack.
 * markNoticeRead cancels any earlier request that has not finished, then starts a new
 * ApiRequestTask on the thread pool. Its doInBackground sends both ids through
 * ApiClient.markNoticeRead. Success passes code 1 with the result object. Failure passes code 2
 * with null, and shows a toast only in debug builds.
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
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

public class NoticeReadTask extends BaseTask {

    /**
     * Latest request, kept so cancelRequest can stop it; each markNoticeRead call replaces it.
     */
    ApiRequestTask noticeReadTask;

    public NoticeReadTask(Context context) {
        super(context);
    }

    public void markNoticeRead(final String noticeId, final String noticeMapId, final ActionCallBack callback) {
        cancelRequest();
        noticeReadTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String msg, Object results) {
                // callback is used without a null check on both paths, so callers must supply one.
                callback.onActionResult(1, results);
            }

            @Override
            public void onError(String msg, ResultWrapper results) {
                // Error toasts appear only when AppConfig.DEBUG is set; otherwise the callback is
                // the only sign of the failure.
                if (AppConfig.DEBUG) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.show("(MixSDK)公告读取失败！");
                    } else {
                        ToastUtils.show(msg);
                    }
                }
                callback.onActionResult(2, null);
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper>() {
                    }.getType();
                    // noticeId and noticeMapId are captured as finals, so the background thread
                    // sends the values given to markNoticeRead.
                    return ApiClient.markNoticeRead(type, noticeId, noticeMapId);
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    throw new ApiException("公告标记为已读标记失败！");
                }
            }

        });
        noticeReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest() {
        if (noticeReadTask != null && noticeReadTask.getStatus() != AsyncTask.Status.FINISHED) {
            noticeReadTask.onCancel();
        }
    }

}
