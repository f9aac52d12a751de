/*
 * Loads one of three agreement texts from the server, chosen by agreementType, and reports it to
 * an ActionCallBack: code 1 with the AgreementInfo, or code 2 with the error message.
 * loadAgreement stores the callback in a field, cancels any unfinished request, then starts an
 * ApiRequestTask whose callback calls the matching ApiClient method in doInBackground. The running
 * task is kept so that cancelRequest can stop it.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

public class AgreementTask extends BaseTask {

	private ApiRequestTask requestTask;
	/**
	 * Read through the field at report time, not captured per call, so after a new loadAgreement
	 * even an older task that still reports goes to the newest listener.
	 */
	private ActionCallBack actionCallback;

  public AgreementTask(Context context) {
      super(context);
  }

  public void loadAgreement(ActionCallBack callback, final int agreementType) {
  	actionCallback = callback;
  	cancelRequest();
  	RequestCallBack requestCallback = new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				AgreementInfo requestInfo = (AgreementInfo) result;
				handleAgreement(msg, requestInfo);
			}
			
			@Override
			public ResultWrapper<AgreementInfo> doInBackground() throws ApiException {
				
        try {
            Type type = new TypeToken<ResultWrapper<AgreementInfo>>() {}.getType();
            // agreementType picks the endpoint: 1 user, 2 service, 3 privacy agreement. Any other
            // value, for example 0, makes no request and falls through to return null.
            if (agreementType == 1) {
            	return ApiClient.getUserAgreement(type);
            } else if (agreementType == 2) {
            	return ApiClient.getServiceAgreement(type);
            } else if (agreementType == 3) {
            	return ApiClient.getPrivacyAgreement(type);
            }
        } catch (Exception e) {
            // Every exception is replaced by an ApiException with a fixed message, and the cause
            // is neither kept nor printed here.
            throw new ApiException("(MixSDK)通知服务端去重新获取实名认证状态失败");
        }
				return null;
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				if (actionCallback != null) {
					// msg is forwarded as given with no default text, so the listener may get null
					// or an empty string.
					actionCallback.onActionResult(2, msg);
				}
			}

			@Override
			public void onPreExecute() {
				
			}

			public void handleAgreement(String msg, AgreementInfo requestInfo) {
				if (actionCallback != null) {
					actionCallback.onActionResult(1, requestInfo);
				}
			}
		};
		requestTask = new ApiRequestTask(mContext, requestCallback);
		// With executor support the task runs on the shared THREAD_POOL_EXECUTOR and can run
		// alongside other AsyncTasks. Otherwise plain execute() is used.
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
