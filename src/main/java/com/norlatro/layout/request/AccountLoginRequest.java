/*
 * Registers an account through ApiClient and, when AppConfig.IS_JUHE is set, follows it with a
 * deep-login call, then reports to the caller's ActionCallBack. login chains two background tasks.
 * register runs an ApiRequestTask, and its UserInfo result is stored in channelUser before
 * loginJuhe starts. loginJuhe runs either a BaseHttpTask or a DefaultLoginTask, and its
 * DeepLoginResponse is turned into juheUser. Both users are returned in a HashMap under
 * CHANNEL_KEY and JUHE_KEY. Because the results live in instance fields, a second login on the
 * same object overwrites them, and each step first cancels its own unfinished earlier task.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseNoticeTask;
import com.norlatro.layout.base.BaseHttpTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.base.DefaultLoginTask;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.constant.EventCodes;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.AppUtils;
import com.norlatro.layout.util.DeviceUtils;
import com.norlatro.messagecollect.CollectManager;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 渠道注册，按配置继续进行聚合登录
 */
public class AccountLoginRequest extends BaseTask {
    /**
     * Map keys under which login hands back channelUser and, in the juhe flow, juheUser.
     */
    public static final String CHANNEL_KEY = "KEY_CHANNEL";
    public static final String JUHE_KEY = "KEY_JUHE";
    /**
     * Written by the register callback before loginJuhe is started, and read later by
     * channelCallBack when it builds the result map, so register must succeed first.
     */
    UserInfo channelUser;
    UserInfo juheUser;
    /**
     * Kept so that cancelRegister and cancelRequest can stop a register task that has not
     * finished.
     */
    private ApiRequestTask registerRequest;
    /**
     * Typed as BaseNoticeTask because either a BaseHttpTask or a DefaultLoginTask is stored here,
     * depending on MixSDK.isV2JHState().
     */
    private BaseNoticeTask loginRequest;

    public AccountLoginRequest(Context context) {
        super(context);

    }


    /**
     * Any non-1 code from either step is passed through unchanged with its object; both onError
     * paths in this class send 2 with null.
     */
    public void login(String userName, String userPass, String jhAppId, final ActionCallBack actionCallBack) {

        // Built before register runs so the register callback can hand it to loginJuhe; it copies
        // the deep-login token and username into a fresh juheUser.
        final ActionCallBack channelCallBack = new ActionCallBack() {
            @Override
            public void onActionResult(int callResult, Object obj) {
                if (callResult == 1) {
                    DeepLoginResponse deepLoginResponse = (DeepLoginResponse) obj;
                    juheUser = new UserInfo();
                    juheUser.setToken(deepLoginResponse.getToken());
                    juheUser.setUserName(deepLoginResponse.getUsername());
                    // The speed config is only set when the response carries one, so a missing
                    // value leaves UserInfo's own default in place.
                    if (deepLoginResponse.getH5SpeedConfig() != null) {
                        juheUser.setH5SpeedConfig(deepLoginResponse.getH5SpeedConfig());
                    }
                    // In the juhe flow the map holds two entries, while the non-juhe branch below
                    // returns only CHANNEL_KEY.
                    HashMap hashMap = new HashMap();
                    hashMap.put(CHANNEL_KEY, channelUser);
                    hashMap.put(JUHE_KEY, juheUser);
                    actionCallBack.onActionResult(1, hashMap);
                } else {
                    actionCallBack.onActionResult(callResult, obj);
                }
            }
        };

        register(userName, userPass, jhAppId, new ActionCallBack() {
            @Override
            public void onActionResult(int callResult, Object obj) {
                if (callResult == 1) {
                    channelUser = (UserInfo) obj;
                    if (AppConfig.IS_JUHE) {
                        // The channel user's token is passed as loginJuhe's userPass argument,
                        // which then goes on to ApiClient.deepLogin.
                        loginJuhe(channelUser.getUserName(), channelUser.getToken(), channelCallBack);
                    } else {
                        HashMap hashMap = new HashMap();
                        hashMap.put(CHANNEL_KEY, channelUser);
                        actionCallBack.onActionResult(1, hashMap);
                    }
                } else {
                    actionCallBack.onActionResult(callResult, obj);
                }
            }
        });

    }

    private void register(final String userName, final String userPass, final String jhAppId, final ActionCallBack actionCallBack) {
        // Cancelling first keeps at most one unfinished register task referenced by
        // registerRequest.
        cancelRegister();
        registerRequest = new ApiRequestTask(mContext, new RequestCallBack() {

            @Override
            public ResultWrapper<UserInfo> doInBackground() throws ApiException {
                try {
                    Type type = new TypeToken<ResultWrapper<UserInfo>>() {
                    }.getType();
                    ResultWrapper<UserInfo> result;
                    // A null or empty jhAppId calls plain registerAccount; any other value uses
                    // the app-id variant.
                    if (TextUtils.isEmpty(jhAppId)) {//注册
                        result = ApiClient.registerAccount(type, userName, userPass);
                    } else {
                        result = ApiClient.registerAccountWithAppId(type, userName, userPass, jhAppId);
                    }

                    return result;
                } catch (Exception e) {
                    // Every failure in the call, network or parsing, is replaced by this fixed
                    // ApiException message.
                    throw new ApiException("注册异常，请检查网络是否正常，稍后重试！");
                }

            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String msg, Object obj) {
                UserInfo userInfo = (UserInfo) obj;
                // The caller is notified before the register event is recorded, so the juhe login
                // may already be starting while CollectManager logs the success.
                actionCallBack.onActionResult(1, userInfo);
                if (AppConfig.IS_JUHE) {
                    CollectManager.getInstance().onEventRegister(EventCodes.EVENT_REGISTER_JUHE, true);
                } else {
                    CollectManager.getInstance().onEventRegister(EventCodes.EVENT_REGISTER_CHANNEL, true);
                }

            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                // An empty server message falls back to a fixed toast text.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)注册异常，请检查网络是否正常，稍后重试！");
                } else {
                    ToastUtils.show(msg);
                }
                if (AppConfig.IS_JUHE) {
                    CollectManager.getInstance().onEventRegister(EventCodes.EVENT_REGISTER_JUHE, false);
                } else {
                    CollectManager.getInstance().onEventRegister(EventCodes.EVENT_REGISTER_CHANNEL, false);
                }
                // Reported last, after the toast and the failed-register event.
                actionCallBack.onActionResult(2, null);
            }

        });
        // Runs on the shared thread pool when DeviceUtils allows it, and otherwise uses
        // AsyncTask's default execute.
        if (DeviceUtils.isExecutorSupported()) {
            registerRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            registerRequest.execute();
        }
    }

    private void loginJuhe(final String userName, final String userPass, final ActionCallBack actionCallBack) {
        // Cancels an unfinished earlier deep-login task before a new one replaces loginRequest.
        cancelLogin();
        RequestCallBack requestCallBack = new RequestCallBack() {
            @Override
            public ResultWrapper doInBackground() throws ApiException {
                return fetchDeepLogin();
            }

            @Override
            public void onPreExecute() {

            }

            public DeepLoginResponse fetchDeepLogin() throws ApiException {
                try {

                    // The app's signature is sent with the IMEI so the server can check the
                    // calling package.
                    String sign = AppUtils.getAppSignature(mContext, mContext.getPackageName());
                    return (DeepLoginResponse) ApiClient.deepLogin(DeepLoginResponse.class, userName, userPass, DeviceUtils.getIMEI(mContext), sign);
                } catch (Exception e) {
                    throw new ApiException("注册异常，请检查网络是否正常，稍后重试！");
                }

            }

            @Override
            public void onSuccess(String msg, Object obj) {
                DeepLoginResponse deepLoginResponse = (DeepLoginResponse) obj;
                // Passed to channelCallBack, which casts it back to DeepLoginResponse.
                actionCallBack.onActionResult(1, deepLoginResponse);
            }

            @Override
            public void onError(String msg, ResultWrapper resultWrapper) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("(MixSDK)聚合登陆异常，请检查网络是否正常，稍后重试！");
                } else {
                    ToastUtils.show(msg);
                }
                actionCallBack.onActionResult(2, null);
            }

        };

        // The task class is chosen on each call, so a change in MixSDK state takes effect on the
        // next login.
        if (MixSDK.isV2JHState()) {
            loginRequest = new BaseHttpTask(mContext, requestCallBack);
        } else {
            loginRequest = new DefaultLoginTask(mContext, requestCallBack);
        }


        if (DeviceUtils.isExecutorSupported()) {
            loginRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loginRequest.execute();
        }
    }

    /**
     * Cancels only registerRequest; a deep-login task in flight is not stopped here.
     */
    public void cancelRequest() {
        if (registerRequest != null && registerRequest.getStatus() != AsyncTask.Status.FINISHED)
            registerRequest.onCancel();
    }

    private void cancelRegister() {
        if (registerRequest != null && registerRequest.getStatus() != AsyncTask.Status.FINISHED)
            registerRequest.onCancel();
    }

    private void cancelLogin() {
        if (loginRequest != null && loginRequest.getStatus() != AsyncTask.Status.FINISHED)
            loginRequest.onCancel();
    }


}
