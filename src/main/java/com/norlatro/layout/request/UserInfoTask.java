/*
 * Reloads the user's profile for an account, merges it with the session's existing login fields
 * and stores it in UserSession. After storing, it updates the protocol tip listeners registered
 * with ProtocolViewManager, then reports to the caller. The tip is shown when the new user or
 * privacy protocol flag is "1" and hidden otherwise. Each load cancels an unfinished earlier
 * request in the task field before starting a new ApiRequestTask on the thread pool. Failures show
 * a toast and answer the callback with code 2 and null.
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
import com.norlatro.layout.bean.Protocol;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.manager.ProtocolViewManager;

import java.lang.reflect.Type;

public class UserInfoTask extends BaseTask {
    ApiRequestTask task;

    public UserInfoTask(Context context) {
        super(context);
    }

    /**
     * callBack is called without a null check on both paths, so it must not be null.
     */
    public void loadUserInfo(String account, ActionCallBack callBack) {
        cancelRequest();
        task = new ApiRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public ResultWrapper doInBackground() throws ApiException {
                Type type = new TypeToken<ResultWrapper<UserInfo>>() {
                }.getType();
                try {
                    return ApiClient.requestUserInfo(type, account);
                } catch (Exception e) {
                    if (AppConfig.DEBUG)
                        e.printStackTrace();
                    throw new ApiException("个人信息获取失败");
                }
            }

            @Override
            public void onSuccess(String msg, Object result) {
                UserInfo userInfo = (UserInfo) result;
                handleUserInfo(msg, userInfo);
            }

            @Override
            public void onError(String msg, ResultWrapper wrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK) 个人信息获取失败！");
                } else {
                    ToastUtils.show(msg);
                }
                callBack.onActionResult(2, null);
            }

            public void handleUserInfo(String msg, UserInfo info) {
                // When both the stored and the new info exist, the response's account, user name
                // and three token fields are overwritten with the session's current values, so
                // this refresh keeps the credentials the session already holds.
                UserInfo originInfo=UserSession.getUserInfo();
                if(originInfo!=null && info!=null){
                    info.setAccount(originInfo.getAccount());
                    info.setUserName(originInfo.getUserName());
                    info.setToken(originInfo.getToken());
                    info.setAccessToken(originInfo.getAccessToken());
                    info.setRefreshToken(originInfo.getRefreshToken());
                }
                // Runs even when info is null, in which case null is passed into UserSession.
                UserSession.setUserInfo(info);
                if (info != null) {
                    Protocol newProtocol = info.getNewProtocol();
                    if (newProtocol != null) {
                        int tipVis = View.GONE;
                        // Either flag equal to "1" is enough. User "1" with privacy "0" gives
                        // VISIBLE, while "0" and "0", or null values, give GONE.
                        if ("1".equals(newProtocol.getUser()) || "1".equals(newProtocol.getPrivacy())) {
                            tipVis = View.VISIBLE;
                        }
                        //刷新协议提示的显示状态
                        if (ProtocolViewManager.getInstance().getTipListener() != null) {
                            ProtocolViewManager.getInstance().getTipListener().onShow(tipVis);
                        }
                        // Both listeners are optional, and each receives the same visibility value
                        // independently.
                        if (ProtocolViewManager.getInstance().getSecondTipListener() != null) {
                            ProtocolViewManager.getInstance().getSecondTipListener().onShow(tipVis);
                        }
                    } else {
                        //刷新协议提示的显示状态
                        if (ProtocolViewManager.getInstance().getTipListener() != null) {
                            // With no protocol object in the response, any shown tip is hidden;
                            // when info itself is null, the listeners are left untouched.
                            ProtocolViewManager.getInstance().getTipListener().onShow(View.GONE);
                        }
                        if (ProtocolViewManager.getInstance().getSecondTipListener() != null) {
                            ProtocolViewManager.getInstance().getSecondTipListener().onShow(View.GONE);
                        }
                    }
                }
                // Code 1 is sent even when info is null.
                callBack.onActionResult(1, info);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void cancelRequest() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
