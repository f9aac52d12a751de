/*
 * Drives one request as an AsyncTask: onPreExecute and the result callbacks run on the main
 * thread, while the callback's doInBackground runs on a worker. A null result means an
 * ApiException was thrown, a wrapper whose state is not "0" goes to onError with the wrapper
 * itself, and a successful one goes to onSuccess with whatever getSuccessData picks.
 */
package com.norlatro.layout.base;

import android.content.Context;
import android.os.AsyncTask;

import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.RequestCallBack;

/**
 * 异步请求：在子线程执行RequestCallBack.doInBackground，在主线程按结果回调onSuccess或onError
 */
public abstract class BaseNoticeTask extends AsyncTask<Void, Void, ResultWrapper> {
    protected Context mContext;
    protected RequestCallBack mRequestCallBack;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes values set in
     * doInBackground visible there.
     */
    private String mErrorMsg;

    public BaseNoticeTask(Context context, RequestCallBack requestCallBack) {
        mContext = context;
        mRequestCallBack = requestCallBack;
    }

    /** onSuccess收到的数据 */
    protected abstract Object getSuccessData(ResultWrapper result);

    @Override
    protected void onPreExecute() {
        mRequestCallBack.onPreExecute();
    }

    @Override
    protected ResultWrapper doInBackground(Void... params) {
        try {
            return mRequestCallBack.doInBackground();
        } catch (ApiException e) {
            mErrorMsg = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResultWrapper result) {
        // A null return without an exception also lands here, with a null message.
        if (result == null) {
            mRequestCallBack.onError(mErrorMsg, null);
        } else if (result.isSuccess()) {
            mRequestCallBack.onSuccess(result.getMsg(), getSuccessData(result));
        } else {
            mRequestCallBack.onError(result.getMsg(), result);
        }
    }

    /** 取消后不再回调 */
    public void onCancel() {
        cancel(true);
    }
}
