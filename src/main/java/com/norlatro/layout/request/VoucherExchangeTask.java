/*
 * Redeems a voucher code and returns the server's reply, parsed as a VoucherListResponse, to an
 * ActionCallBack. exchangeVoucher cancels any unfinished earlier exchange held in the task field
 * and starts a new ApiRequestTask on the thread pool. Success gives code 1 with the response.
 * Failure shows a toast, using a fixed exchange-failed text when the message is empty, and gives
 * code 2 with null.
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

public class VoucherExchangeTask extends BaseTask {
    ApiRequestTask task;

    public VoucherExchangeTask(Context context) {
        super(context);
    }

    /**
     * The code string is sent to ApiClient as given, with no empty or format check; actionCallBack
     * must be non-null.
     */
    public void exchangeVoucher(ActionCallBack actionCallBack, String code) {
        // A second exchange started before the first finishes asks the first to cancel, so the
        // field only ever holds the latest request.
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                // The reply is parsed with the same response type as the voucher list.
                Type type = new TypeToken<ResultWrapper<VoucherListResponse>>() {
                }.getType();
                try {
                    return ApiClient.requestVoucherExchange(type, code);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    throw new ApiException("代金券列表获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                VoucherListResponse response = (VoucherListResponse) result;
                handleExchange(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)代金券兑换失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

            public void handleExchange(String msg, VoucherListResponse response) {
                actionCallBack.onActionResult(1, response);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Finished tasks are left alone, and a null field means no exchange has been started yet.
     */
    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
