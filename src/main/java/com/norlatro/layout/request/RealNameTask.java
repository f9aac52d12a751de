/*
 * Sends the user's real name to the server for identity verification and reports the result.
 * verifyRealName cancels any unfinished request and starts an ApiRequestTask whose doInBackground
 * calls ApiClient.getRealNameVerifiedInfo. On success the cached user's verification flag in
 * UserSession is updated first, and then the callback gets code 1 with the RealNameVerifiedInfo.
 * On failure it gets code 2 with a message.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 实名认证的请求任务
 * 
 */
public class RealNameTask extends BaseTask {
	
	/**
	 * Holds only the newest request so cancelRequest can reach it. Each verifyRealName call
	 * replaces it.
	 */
	private ApiRequestTask requestTask;

    public RealNameTask(Context context) {
        super(context);
    }

    public void verifyRealName(final ActionCallBack callback, final String realName) {
    	cancelRequest();
    	requestTask = new ApiRequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				RealNameVerifiedInfo nameInfo = (RealNameVerifiedInfo) result;
				handleRealName(msg, nameInfo);
			}
			
			@Override
			public ResultWrapper<RealNameVerifiedInfo> doInBackground() throws ApiException {

                try {
                    Type type = new TypeToken<ResultWrapper<RealNameVerifiedInfo>>() {}.getType();
                    // realName is sent exactly as passed, with no trimming or empty check here.
                    return ApiClient.getRealNameVerifiedInfo(type, realName);
                } catch (Exception e) {
                	e.printStackTrace();
                    // Any exception, after its stack trace is printed, becomes an ApiException
                    // with a fixed verification-failed message.
                    throw new ApiException("(MixSDK)实名认证失败，请稍后再试");
                }
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				if (TextUtils.isEmpty(msg)) {
					// A null or empty message falls back to the default text, so the listener
					// always gets some message.
					msg = "(MixSDK)获取实名认证信息失败，请稍后再试";
				}
				if (callback != null) {
					callback.onActionResult(2, msg);
				}
			}

			@Override
			public void onPreExecute() {
				
			}

			public void handleRealName(String msg, RealNameVerifiedInfo nameInfo) {
				// If no user is cached in UserSession, only the callback runs. Otherwise its flag
				// is updated first, so the listener already sees the new state.
				if (UserSession.getUserInfo() != null) {
					// nameInfo is dereferenced with no null check, so this path expects the server
					// to return a body.
					UserSession.getUserInfo().setIsIdVerified(nameInfo.getIsIdVerified());
				}
				if (callback != null) {
					callback.onActionResult(1, nameInfo);
				}
			}
		});
    	if (DeviceUtils.isExecutorSupported()) {
    		requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
    		requestTask.execute(new Void[0]);
		}
	}
    
	public void cancelRequest() {
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.onCancel();
		}
	}
}
