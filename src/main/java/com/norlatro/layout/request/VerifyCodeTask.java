/*
 * Asks the server to send an SMS verification code to a phone number, with an optional area code
 * and a random flag. Both public methods lead to sendVerifyCodeWithArea, which stores the
 * callback, cancels any unfinished request and starts an ApiRequestTask calling
 * ApiClient.sendVerifyCode. Success only shows a toast and does not call the callback. Failure
 * shows a toast and reports code 2 with a null payload.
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

/**
 * 获取验证码的请求任务
 * 
 */
public class VerifyCodeTask extends BaseTask {
	
	private ApiRequestTask requestTask;
	/**
	 * Read when an error arrives, so the latest send call decides who is told about the failure of
	 * any task still running.
	 */
	private ActionCallBack actionCallback;

    public VerifyCodeTask(Context context) {
        super(context);
    }

    public void sendVerifyCode(String phone, boolean israndom,
            ActionCallBack callback) {
        // Passes null as the area, and otherwise behaves the same as sendVerifyCodeWithArea.
        sendVerifyCodeWithArea(phone, null, israndom, callback);
    }

    public void sendVerifyCodeWithArea(final String phone, final String area,
            final boolean israndom, ActionCallBack callback) {
		actionCallback = callback;
    	cancelRequest();
    	RequestCallBack requestCallback = new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				// The server's message wins when present, and otherwise a default "code sent"
				// toast appears. The listener is not notified on success.
				if (TextUtils.isEmpty(msg)) {
					ToastUtils.show("(MixSDK)已将验证码发送到你的手机");
				} else {
					ToastUtils.show(msg);
				}
			}
			
			@Override
			public ResultWrapper doInBackground() throws ApiException {
                try {
                    // A raw ResultWrapper is enough because only the message is used, never the
                    // payload.
                    Type type = new TypeToken<ResultWrapper>() {}.getType();
                    return ApiClient.sendVerifyCode(type, phone, area, israndom);
                } catch (Exception e) {
                    // Any exception becomes an ApiException with a fixed message. The cause is
                    // neither kept nor printed.
                    throw new ApiException("获取验证码失败！");
                }
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				// A null or empty message shows the default send-failed toast, and otherwise the
				// server text is shown.
				if (TextUtils.isEmpty(msg)) {
					ToastUtils.show("(MixSDK)验证码发送失败，请稍候重试");
				} else {
					ToastUtils.show(msg);
				}
				if (actionCallback != null) {
					// The failure is reported as code 2 with null, so the listener gets no text
					// and must rely on the toast already shown.
					actionCallback.onActionResult(2, null);
				}
			}

			@Override
			public void onPreExecute() {
				
			}
		};
		requestTask = new ApiRequestTask(mContext, requestCallback);
		// With executor support the request runs on the shared THREAD_POOL_EXECUTOR, and otherwise
		// it falls back to plain execute().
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
