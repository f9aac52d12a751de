/*
 * Queries one page of the user's feedback records and hands the result to an ActionCallBack.
 * queryFeedbackRecords stores the callback, cancels any unfinished request and starts an
 * ApiRequestTask whose doInBackground passes the page and filter arguments to
 * ApiClient.getFeedbackRecords. A non-null FeedbackRecordBean is reported with code 1. An error,
 * or a success with a null body, shows msg in a toast and reports code 2 with that msg.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.ApiRequestTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.servicecenter.FeedbackRecordBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;

/**
 * 用户反馈记录获取任务
 * 
 */
public class FeedbackRecordTask extends BaseTask {
	
	private ApiRequestTask requestTask;
	/**
	 * Read when a result arrives rather than captured, so the latest queryFeedbackRecords call
	 * decides who gets the reports of any task still running.
	 */
	private ActionCallBack actionCallback;

    public FeedbackRecordTask(Context context) {
        super(context);
    }

    /**
     * pageNum, pageSize, feedbackType and status are final so the anonymous callback can use them.
     * They are sent unchanged, with no range check here.
     */
    public void queryFeedbackRecords(final int pageNum, final int pageSize, final int feedbackType, final int status, ActionCallBack callback) {
    	actionCallback = callback;
    	cancelRequest();
    	RequestCallBack requestCallback = new RequestCallBack() {
			
			@Override
			public void onSuccess(String msg, Object result) {
				FeedbackRecordBean recordInfo = (FeedbackRecordBean) result;
				handleRecords(msg, recordInfo);
			}
			
			@Override
			public ResultWrapper<FeedbackRecordBean> doInBackground() throws ApiException {
				
                try {
                    Type type = new TypeToken<ResultWrapper<FeedbackRecordBean>>() {}.getType();
					return ApiClient.getFeedbackRecords(type, pageNum, pageSize, feedbackType, status);
                } catch (Exception e) {
                    // Any exception becomes an ApiException with a fixed load-failed message. The
                    // cause is not printed.
                    throw new ApiException("数据加载失败");
                }
                
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				// msg is shown with no fallback text, so a null or empty message gives an empty
				// toast.
				ToastUtils.show(msg);
				if (actionCallback != null) {
					actionCallback.onActionResult(2, msg);
				}
			}

			@Override
			public void onPreExecute() {
				
			}

			public void handleRecords(String msg, FeedbackRecordBean recordInfo) {
				// A success with no body is treated as a failure: the same toast is shown and code
				// 2 is reported with the server message.
				if (recordInfo != null) { 
					if (actionCallback != null) {
						actionCallback.onActionResult(1, recordInfo);
					}
				} else {
					ToastUtils.show(msg);
					if (actionCallback != null) {
						actionCallback.onActionResult(2, msg);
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
