/*
 * Fetches advert data for one advert type and reports it through an ActionCallBack: code 1 with
 * the AdvertInfo on success, code 2 with a message on failure. loadAdvert first cancels any
 * unfinished request. It then builds an ApiRequestTask around a RequestCallBack whose
 * doInBackground calls ApiClient.getAdvert and whose onSuccess and onError forward to the caller.
 * The newest task is kept in requestTask so that cancelRequest can reach it.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 获取广告的请求任务
 * 
 */
public class AdvertTask extends BaseTask {

	/**
	 * Holds only the latest request, replaced on each loadAdvert call, so cancelRequest reaches
	 * only that one.
	 */
	private ApiRequestTask requestTask;

	public AdvertTask(Context context) {
		super(context);
	}
	
	public void loadAdvert(final ActionCallBack callback, final int advertType) {
		cancelRequest();
    	requestTask = new ApiRequestTask(mContext, new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				AdvertInfo adInfo = (AdvertInfo) result;
				handleAdvert(msg, adInfo);
			}
			
			@Override
			public ResultWrapper<AdvertInfo> doInBackground() throws ApiException {
                try {
                    // The anonymous TypeToken subclass keeps the generic argument, so the body is
                    // parsed as a ResultWrapper of AdvertInfo rather than a raw wrapper.
                    Type type = new TypeToken<ResultWrapper<AdvertInfo>>() {}.getType();
                    return ApiClient.getAdvert(type, advertType);
                } catch (Exception e) {
                	e.printStackTrace();
                    // Any exception, a parse error included, is turned into an ApiException with
                    // one fixed message, so the caller sees the same text whatever failed.
                    throw new ApiException("(MixSDK)获取广告数据失败，请稍后再试");
                }
			}
			
			public void handleAdvert(String msg, AdvertInfo adInfo) {
				if (callback != null) {
					callback.onActionResult(1, adInfo);
				}
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				// A null or empty message is replaced by the default failure text, so the callback
				// never gets an empty string from this path.
				if (TextUtils.isEmpty(msg)) {
					msg = "(MixSDK)获取广告数据失败，请稍后再试";
				}
				if (callback != null) {
					callback.onActionResult(2, msg);
				}
			}

			@Override
			public void onPreExecute() {
				
			}
		});
    	if (DeviceUtils.isExecutorSupported()) {
    		requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
	    	requestTask.execute(new Void[0]);
		}
	}
	
	public void cancelRequest() {
		// Only a task that exists and is not FINISHED goes to onCancel. Calling this before any
		// load, or twice in a row, does nothing.
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.onCancel();
		}
	}
}
