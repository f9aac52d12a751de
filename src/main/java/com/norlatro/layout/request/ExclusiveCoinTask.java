/*
 * Fetches the exclusive-coin list and passes it to an ActionCallBack: code 1 with the
 * ExclusiveCoinResponse, or code 2 with null after showing an error toast. loadExclusiveCoins
 * cancels any unfinished request, then starts an ApiRequestTask whose doInBackground calls
 * ApiClient.getExclusiveCoins. The task is kept in requestTask for cancelRequest.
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
import com.norlatro.layout.bean.response.ExclusiveCoinResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.http.ApiClient;

import java.lang.reflect.Type;

/**
 * 专属币列表获取任务
 * 
 */
public class ExclusiveCoinTask extends BaseTask {
	
	/**
	 * Package-private and replaced on each load, so it always refers to the newest request.
	 */
	ApiRequestTask requestTask;

    public ExclusiveCoinTask(Context context) {
        super(context);
    }

    /**
     * An earlier request still running is cancelled first, so only the latest one answers.
     */
    public void loadExclusiveCoins(final ActionCallBack callback) {
    	cancelRequest();
    	requestTask = new ApiRequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				ExclusiveCoinResponse resp = (ExclusiveCoinResponse) result;
				handleCoins(msg, resp);
			}
			
			@Override
			public ResultWrapper doInBackground() throws ApiException {

                try {
                    // The token names ExclusiveCoinResponse even though the method returns a raw
                    // ResultWrapper, so Gson still builds the typed payload that onSuccess casts.
                    Type type = new TypeToken<ResultWrapper<ExclusiveCoinResponse>>() {}.getType();
                    return ApiClient.getExclusiveCoins(type);
                } catch (Exception e) {
					// The stack trace is printed only when AppConfig.DEBUG is set. The
					// ApiException is thrown either way.
					if (AppConfig.DEBUG)
					{
						e.printStackTrace();
					}
                    throw new ApiException("专属币列表获取失败");
                }
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				// A null or empty message shows the default failure toast, and otherwise the
				// server's message is shown as is.
				if (TextUtils.isEmpty(msg)) {
					ToastUtils.show("(MixSDK)专属币列表获取失败！");
				} else {
					ToastUtils.show(msg);
				}
				// callback must not be null, because both this line and handleCoins call it with
				// no null check.
				callback.onActionResult(2, null);
			}

			@Override
			public void onPreExecute() {
				
			}

			public void handleCoins(String msg, ExclusiveCoinResponse resp) {
				callback.onActionResult(1, resp);
			}
		});
		// Always runs on THREAD_POOL_EXECUTOR, with no DeviceUtils check before it.
		requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
    
	public void cancelRequest() {
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.onCancel();
		}
	}
}
