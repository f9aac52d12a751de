/*
 * Loads the notice list and decides what to do with it. If the reply carries download notices and
 * the list is not empty, the first one is shown through NoticeManager and the callback gets code 1
 * with the whole wrapper. Otherwise any regular notices are parsed and cached, and the callback
 * gets code 2 with the wrapper. So code 2 here can mean "nothing to show" as well as an error, and
 * its payload may be a ResultWrapper, a String or an empty string. After a normal result or an
 * error, the overlay permission is checked.
 */
package com.norlatro.layout.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.ApiException;
import com.norlatro.layout.base.BaseHttpTask;
import com.norlatro.layout.base.BaseNoticeTask;
import com.norlatro.layout.base.BaseTask;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.manager.NoticeManager;
import com.norlatro.layout.manager.OverlayPermissionManager;
import com.norlatro.layout.util.DeviceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 获取公告的请求任务
 * 
 */
public class NoticeTask extends BaseTask {

	/**
	 * Declared as BaseNoticeTask but filled with a BaseHttpTask, so only the BaseNoticeTask
	 * methods are used through this field.
	 */
	private BaseNoticeTask noticeRequest;

	public NoticeTask(Context context) {
		super(context);
	}

	public void loadNotices(final ActionCallBack callback) {
		cancelRequest();
  	RequestCallBack requestCallback = new RequestCallBack() {
			@Override
			public ResultWrapper doInBackground() throws ApiException {
                try {
                    // The raw ResultWrapper token leaves the notice fields as untyped objects,
                    // which onSuccess converts into NoticeInfo lists.
                    Type type = new TypeToken<ResultWrapper>() {}.getType();
                    return ApiClient.getNoticeList(type);
                } catch (Exception e) {
                	e.printStackTrace();
                    throw new ApiException("(MixSDK)获取公告列表失败，请稍后再试");
                }
			}
			
			@Override
	        public void onSuccess(String msg, Object result) {
				try {
					Gson gson = new Gson();
					ResultWrapper noticeResult = (ResultWrapper) result;
					if (noticeResult.getDownload_notice_data() != null) {
						// toJsonTree followed by fromJson turns whatever Gson produced for the
						// untyped field, such as a list of maps, into a typed ArrayList of
						// NoticeInfo.
						ArrayList<NoticeInfo> downNoticeList = gson.fromJson(
								gson.toJsonTree(noticeResult.getDownload_notice_data()),
								new TypeToken<ArrayList<NoticeInfo>>() {}.getType());
						// Only the first entry is shown. With three download notices, only the URL
						// and title of index 0 are used, and an empty list goes to the
						// regular-notice branch instead.
						if (downNoticeList != null && downNoticeList.size() > 0) {
							NoticeManager.getInstance().showDownloadNotice(mContext, downNoticeList.get(0).getDetailUrl(), downNoticeList.get(0).getTitle());
							if (callback != null) {
							    callback.onActionResult(1, result);
							}
						} else {
							if (noticeResult.getData() != null) {
								ArrayList<NoticeInfo> noticeList = gson.fromJson(
										gson.toJsonTree(noticeResult.getData()),
										new TypeToken<ArrayList<NoticeInfo>>() {}.getType());
								// The regular notices are cached in UserSession for later
								// display rather than passed to the callback.
								UserSession.setNoticeList(noticeList);
							}
							if (callback != null) {
								// Code 2 here is not a failure. It means no download notice was
								// shown, and the payload is the full ResultWrapper.
								callback.onActionResult(2, result);
							}
						}
					} else {
						if (noticeResult.getData() != null) {
							ArrayList<NoticeInfo> noticeList = gson.fromJson(
									gson.toJsonTree(noticeResult.getData()),
									new TypeToken<ArrayList<NoticeInfo>>() {}.getType());
							UserSession.setNoticeList(noticeList);
						}
						if (callback != null) {
							callback.onActionResult(2, result);
						}
					}
					// Runs after the callback on both branches, but not when an exception jumps to
					// the catch block.
					checkOverlayPermission(mContext);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("TAG", "getNoticeList err:" + e.getMessage());
					if (callback != null) {
						// A parse failure reports code 2 with an empty string and skips the
						// overlay check.
						callback.onActionResult(2, "");
					}
				}
			}

			@Override
			public void onError(String msg, ResultWrapper result) {
				if (TextUtils.isEmpty(msg)) {
					// An empty message is replaced by the default notice-failure text before it is
					// reported.
					msg = "(MixSDK)获取公告列表失败，请稍后再试";
				}
				if (callback != null) {
					callback.onActionResult(2, msg);
				}
				// The overlay check runs after the callback on the error path too.
				checkOverlayPermission(mContext);
			}

			@Override
			public void onPreExecute() {
				
			}
		};
        noticeRequest = new BaseHttpTask(mContext, requestCallback);
        if (DeviceUtils.isExecutorSupported()) {
        	noticeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
        	noticeRequest.execute(new Void[0]);
		}
	}

	public void cancelRequest() {
		if (noticeRequest != null && noticeRequest.getStatus() != AsyncTask.Status.FINISHED) {
			noticeRequest.onCancel();
		}
	}
	
	private void checkOverlayPermission(Context context) {
		// Both the device and the app's targetSdkVersion must be at M or above. On older devices
		// Settings.canDrawOverlays does not exist, and for older targets the check is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			try {
				boolean permission = Settings.canDrawOverlays(context);
				if (!permission) {
					// Uses mContext rather than the parameter. These are the same object here,
					// because both callers pass mContext.
					OverlayPermissionManager.getInstance().requestPermission(mContext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
