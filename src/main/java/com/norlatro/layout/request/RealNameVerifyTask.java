/*
 * Sends a real name, identity card number and a state value to ApiClient.verifyRealName. The reply
 * becomes toasts, dialogs, session updates and ActionCallBack results. verifyRealName cancels any
 * earlier request that has not finished, then starts a new ApiRequestTask on the thread pool or
 * through plain execute(), as DeviceUtils.isExecutorSupported decides. Successful replies are cast
 * to RealNameVerifiedInfo and handled in handleVerifyResult by their isIdVerified value. Errors
 * are handled in onError by the wrapper's state. UserSession is changed only when MixSDK.isLogin()
 * is true.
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
public class RealNameVerifyTask extends BaseTask {

    /**
     * Latest request, replaced on each verifyRealName call so cancelRequest can stop it while it
     * is still running.
     */
    private ApiRequestTask verifyTask;

    public RealNameVerifyTask(Context context) {
        super(context);
    }

    public void verifyRealName(final ActionCallBack callback, final String realName, final String identityCard
            , final String state) {
        // Cancelling first keeps at most one verification per instance in progress; a finished or
        // cancelled AsyncTask cannot be reused, so a new one follows.
        cancelRequest();
        verifyTask = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String msg, Object results) {
                handleVerifyResult(msg, (RealNameVerifiedInfo) results);
            }

            @Override
            public void onError(String msg, ResultWrapper results) {
                // A missing wrapper gives a toast and code 2 with null; every callback use in this
                // class is guarded, so callback may be null.
                if (results == null) {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证失败，请稍后再试" : msg);
                    if (callback != null) {
                        callback.onActionResult(2, null);
                    }
                } else {
                    // 状态22单独弹窗提示
                    if ("22".equals(results.getState())) {
                        // The one-element array lets the listener, built inside the constructor
                        // call, dismiss the dialog it belongs to; code 2 with "2" is sent only on
                        // that tap.
                        ConfirmDialog[] dialogHolder = {null};
                        dialogHolder[0] = new ConfirmDialog(mContext, "提示", msg, "", "知道了"
                                , null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHolder[0].dismiss();
                                if (callback != null) {
                                    callback.onActionResult(2, "2");
                                }
                            }
                        });
                        dialogHolder[0].show();
                    } else {
                        ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证失败，请稍后再试" : msg);
                        if (callback != null) {
                            // Example: an error wrapper with state "1" reports code 2 with "1";
                            // state "5" reports code 2 with null.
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
                    // The state argument is forwarded unchanged; it is a separate value from the
                    // wrapper state that onError reads.
                    return ApiClient.verifyRealName(type, realName, identityCard, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ApiException("(MixSDK)实名认证失败，请稍后再试");
                }
            }

            // Dispatches on isIdVerified; null, or any value other than 0 to 3, matches no branch,
            // so no toast appears and the callback is never called.
            public void handleVerifyResult(String msg, RealNameVerifiedInfo results) {

                // 0、3认证失败
                if ("0".equals(results.getIsIdVerified()) || "3".equals(results.getIsIdVerified())) {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证失败，请稍后再试" : msg);
                    if (callback != null) {
                        // On this path the callback gets code 2 with the whole
                        // RealNameVerifiedInfo object, and the failure is shown as a toast, not a
                        // dialog.
                        callback.onActionResult(2, results);
                    }
                    if (MixSDK.isLogin()) {
                        UserSession.getUserInfo().setIsIdVerified(results.getIsIdVerified());
                        UserSession.getUserInfo().setVerifiedData(null);
                    }
                }
                // 1认证成功
                else if ("1".equals(results.getIsIdVerified())) {
                    ToastUtils.show(TextUtils.isEmpty(msg) ? "(MixSDK)实名认证成功" : msg);
                    // 保存实名信息
                    RealNameInfo dataObj = new RealNameInfo();
                    // Name and card number are taken from this call's arguments; the receiver gets
                    // dataObj and the logged-in session gets dataObj.newInstance().
                    dataObj.setRealName(realName);
                    dataObj.setIdentityCard(identityCard);
                    SystemTimerReceiver.setVerifiedData(dataObj);

                    if (MixSDK.isLogin()) {
                        UserSession.getUserInfo().setIsIdVerified("1");
                        UserSession.getUserInfo().setVerifiedData(dataObj.newInstance());
                    }
                    if (callback != null) {
                        // Code 1 carries the raw server message, which may be empty even though
                        // the toast falls back to a default.
                        callback.onActionResult(1, msg);
                    }
                }
                // 2已提交
                else if ("2".equals(results.getIsIdVerified())) {
                    // The receiver is told at once; code 5 with the message reaches the callback
                    // only after the user taps the dialog button.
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
            verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Used when isExecutorSupported returns false; execute() runs the task on AsyncTask's
            // default executor.
            verifyTask.execute();
        }
    }

    public void cancelRequest() {
        if (verifyTask != null && verifyTask.getStatus() != AsyncTask.Status.FINISHED) {
            verifyTask.onCancel();
        }
    }

}
