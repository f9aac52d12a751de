/*
 * Submits a real name, identity card number, province, city and birthday for identity
 * verification. The server's answer becomes toasts, dialogs, session updates and ActionCallBack
 * results. submitRealName cancels any earlier request that has not finished, builds a new
 * ApiRequestTask and starts it on the thread pool or through plain execute(), as
 * DeviceUtils.isExecutorSupported decides. A successful reply is cast to RealNameVerifiedInfo and
 * handled in handleVerifyResult by its isIdVerified value. An error is handled in onError by the
 * wrapper's state. UserSession is changed only when MixSDK.isLogin() is true, while
 * SystemTimerReceiver is updated either way.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.RealNameInfo;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.dialog.ConfirmDialog;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.receiver.SystemTimerReceiver;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 实名信息提交异步任务
 */
public class RealNameSubmitTask extends BaseTask {

    /**
     * Latest request, replaced on every submitRealName call so cancelRequest can stop it.
     */
    private ApiRequestTask submitTask;

    public RealNameSubmitTask(Context context) {
        super(context);
    }

    public void submitRealName(final ActionCallBack callback, final String realName, final String identityCard
            , final String province, final String city, final String birthDay) {
        cancelRequest();
        submitTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String msg, Object results) {
                handleVerifyResult(msg, (RealNameVerifiedInfo) results);
            }

            @Override
            public void onError(String msg, ResultWrapper results) {
                // With no wrapper, only a toast is shown and the callback gets code 2 with null;
                // callback may be null, and every use of it in this class is guarded.
                if (results == null) {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证失败，请稍后再试" : msg);
                    if (callback != null) {
                        callback.onActionResult(2, null);
                    }
                } else {
                    // 状态22单独弹窗提示
                    if ("22".equals(results.getState())) {
                        // The dialog is held in a one-element array because the listener is built
                        // inside the constructor call and must dismiss that same dialog, and an
                        // anonymous class can capture only a final local that already has its
                        // value.
                        ConfirmDialog[] dialogHolder = {null};
                        dialogHolder[0] = new ConfirmDialog(mContext, "提示", msg, "", "知道了"
                                , null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHolder[0].dismiss();
                                if (callback != null) {
                                    // For state 22 the callback fires only when the user dismisses
                                    // the dialog, not when the error arrives.
                                    callback.onActionResult(2, "2");
                                }
                            }
                        });
                        dialogHolder[0].show();
                    } else {
                        ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证失败，请稍后再试" : msg);
                        if (callback != null) {
                            // Example: an error wrapper with state "1" gives code 2 with "1";
                            // state "7" gives code 2 with null.
                            if (results != null && "1".equals(results.getState())) {
                                callback.onActionResult(2, "1");
                            } else {
                                callback.onActionResult(2, null);
                            }
                        }
                    }

                }
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper<RealNameVerifiedInfo>>() {
                    }.getType();
                    return ApiClient.submitRealName(type, realName, identityCard, province, city, birthDay);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ApiException("(MixSDK)实名认证失败，请稍后再试");
                }
            }

            // Branches on isIdVerified from the success payload; null, or any value other than 0,
            // 1, 2 or 3, matches no branch, so nothing is shown and the callback is never called.
            public void handleVerifyResult(String msg, RealNameVerifiedInfo results) {
                // 0、3认证失败，弹出失败提示框
                if ("0".equals(results.getIsIdVerified()) || "3".equals(results.getIsIdVerified())) {
                    if (callback != null) {
                        // The callback fires twice on this path: at once with code 2 and "3", and
                        // again with code 2 and "4" when the user dismisses the dialog.
                        callback.onActionResult(2, "3");
                    }
                    // 实名验证不通过，弹窗提示
                    ConfirmDialog[] dialogHolder = {null};
                    dialogHolder[0] = new ConfirmDialog(mContext, "提示", TextUtils.isEmpty(msg) ? "认证失败，请检查后提交！" : msg, ""
                            , "知道了", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogHolder[0].dismiss();
                            if (callback != null) {
                                callback.onActionResult(2, "4");
                            }
                        }
                    });
                    dialogHolder[0].show();

                    if (MixSDK.isLogin()) {
                        // The session's flag takes the returned value, "0" or "3", and any stored
                        // verified data is cleared.
                        UserSession.getUserInfo().setIsIdVerified(results.getIsIdVerified());
                        UserSession.getUserInfo().setVerifiedData(null);
                    }
                }
                // 1认证成功
                else if ("1".equals(results.getIsIdVerified())) {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证成功" : msg);
                    // 保存实名信息
                    RealNameInfo dataObj = new RealNameInfo();
                    // Name and card number come from this call's arguments, not from the response.
                    dataObj.setRealName(realName);
                    dataObj.setIdentityCard(identityCard);
                    SystemTimerReceiver.setVerifiedData(dataObj);

                    if (MixSDK.isLogin()) {
                        UserSession.getUserInfo().setIsIdVerified("1");
                        // The receiver is given dataObj itself, and the logged-in session is given
                        // the result of dataObj.newInstance().
                        UserSession.getUserInfo().setVerifiedData(dataObj.newInstance());
                    }
                    if (callback != null) {
                        // Code 1 carries the raw server message, which may be null or empty even
                        // though the toast above falls back to a default text.
                        callback.onActionResult(1, msg);
                    }
                }
                // 2已提交
                else if ("2".equals(results.getIsIdVerified())) {
                    // The receiver is told about the pending state before the dialog opens; code 5
                    // with the message reaches the callback only after the user taps the button.
                    SystemTimerReceiver.onVerifyPending();

                    if (MixSDK.isLogin()) {
                        UserSession.getUserInfo().setIsIdVerified("2");
                    }

                    ConfirmDialog[] dialogHolder = {null};
                    dialogHolder[0] = new ConfirmDialog(mContext, "提示", "已提交实名认证信息，请等待认证结果~", "", "先玩一会"
                            , null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogHolder[0].dismiss();
                            if (callback != null) {
                                callback.onActionResult(5, msg);
                            }
                        }
                    });
                    dialogHolder[0].show();

                }
            }

        });
        // 视条件决定是否使用线程池执行
        if (DeviceUtils.isExecutorSupported()) {
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Used when isExecutorSupported returns false; execute() runs the task on AsyncTask's
            // default executor.
            submitTask.execute();
        }
    }

    public void cancelRequest() {
        if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            submitTask.onCancel();
        }
    }

}
