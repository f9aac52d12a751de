/*
 * Asks the server to exchange points and tells an ActionCallBack whether it worked. exchangeCoins
 * saves the callback, cancels any unfinished request and starts an ApiRequestTask whose
 * doInBackground calls ApiClient.exchangePoints. On success the reply is checked further: only a
 * status of "1" counts, and it shows a toast and reports code 1 with the ExchangeInfo. Every other
 * outcome reports code 2 with a null payload.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.ExchangeInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 调用服务端接口完成积分兑换
 * 
 */
public class ExchangeTask extends BaseTask {
	
	private ApiRequestTask requestTask;
	/**
	 * Kept as a field and read when a result arrives, so a later exchangeCoins call redirects the
	 * reports of any older task still running.
	 */
	private ActionCallBack actionCallback;

    public ExchangeTask(Context context) {
        super(context);
    }

    public void exchangeCoins(ActionCallBack callback) {
    	actionCallback = callback;
    	cancelRequest();
    	RequestCallBack requestCallback = new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				ExchangeInfo exchangeInfo = (ExchangeInfo) result;
				handleExchange(msg, exchangeInfo);
			}
			
			@Override
			public ResultWrapper<ExchangeInfo> doInBackground() throws ApiException {

                try {
                    Type type = new TypeToken<ResultWrapper<ExchangeInfo>>() {}.getType();
                    return ApiClient.exchangePoints(type);
                } catch (Exception e) {
                    // The cause is dropped: any exception becomes an ApiException with one fixed
                    // message.
                    throw new ApiException("(MixSDK)积分兑换失败");
                }
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				if (actionCallback != null) {
					// Failures pass null, not msg, so the listener gets no error text from this
					// task.
					actionCallback.onActionResult(2, null);
				}
			}

			@Override
			public void onPreExecute() {
				
			}

			public void handleExchange(String msg, ExchangeInfo exchangeInfo) {
				// Success needs both a non-null ExchangeInfo and a status string exactly equal to
				// "1". For example, status "0", "01" or a null body goes to the else branch, which
				// reports code 2 and shows no toast.
				if (exchangeInfo != null && "1".equals(exchangeInfo.getStatus())) {
					// 兑换成功
					ToastUtils.show("(MixSDK)积分兑换成功，请到个人中心-我的存号箱查收");
					if (actionCallback != null) {
						actionCallback.onActionResult(1, exchangeInfo);
					}
				} else {
					if (actionCallback != null) {
						actionCallback.onActionResult(2, null);
					}
				}
			}
		};
		requestTask = new ApiRequestTask(mContext, requestCallback);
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
