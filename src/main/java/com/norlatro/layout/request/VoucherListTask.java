/*
 * Loads two kinds of voucher pages for an ActionCallBack: the unusable list for an app ID and the
 * payment voucher list for an account. Both methods cancel any unfinished request, then build an
 * ApiRequestTask that parses a typed ResultWrapper in the background. Each then answers code 1
 * with the response, or shows a toast and answers code 2 with null. They share one task field, so
 * starting either kind cancels a pending request of the other. The unusable list also shifts every
 * voucher status by 10 before it is delivered.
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
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.bean.response.PayVoucherListResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VoucherListTask extends BaseTask {
    /**
     * Shared by both loaders; cancelRequest acts on whichever was started last.
     */
    ApiRequestTask task;

    public VoucherListTask(Context context) {
        super(context);
    }

    /**
     * 代金券不可用列表
     */
    public void loadVoucherList(ActionCallBack actionCallBack, String appid, int pageNo, int pageSize) {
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
                    // Pages are selected by pageNo and pageSize, passed through unchanged.
                    return ApiClient.requestUnusableVoucherList(type, appid, pageNo, pageSize);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    throw new ApiException("代金券不可用列表获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                VoucherListResponse response = (VoucherListResponse) result;
                handleVoucherList(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)代金券不可用列表加载失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

            public void handleVoucherList(String msg, VoucherListResponse response) {
                // The statuses are changed in place on the response objects, so the callback
                // receives the shifted values.
                ArrayList<VoucherInfo> list = response.getList();
                //将返回的代金券状态值统一加10
                for (int i = 0; list != null && i < list.size(); i++) {
                    VoucherInfo info = list.get(i);
                    // For example, a status of 0 arrives as 10 and 2 as 12; a null list skips the
                    // loop, and the response is delivered unchanged.
                    info.setVoucherStatus(info.getVoucherStatus() + 10);
                }
                actionCallBack.onActionResult(1, response);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 支付代金券列表
     */
    public void loadPayVoucherList(ActionCallBack actionCallBack, String account, int pageNo, int pageSize) {
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<PayVoucherListResponse>>() {
                }.getType();
                try {
                    // Uses the same ApiClient call as the paged voucher list, but parses the reply
                    // as PayVoucherListResponse and leaves statuses as they are.
                    return ApiClient.requestVoucherList(type, account, pageNo, pageSize);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    throw new ApiException("代金券不可用列表获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                PayVoucherListResponse response = (PayVoucherListResponse) result;
                handlePayVoucherList(msg, response);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)代金券不可用列表加载失败！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

            public void handlePayVoucherList(String msg, PayVoucherListResponse response) {
                // No status shift happens here, unlike in handleVoucherList.
                actionCallBack.onActionResult(1, response);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Finished tasks are skipped; a pending task of either kind is handed to
     * ApiRequestTask.onCancel.
     */
    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
