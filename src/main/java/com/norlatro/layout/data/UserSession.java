/*
 * Static store for the current session's user info, floating-button config and notice list, shared
 * across the whole process until replaced.
 */
package com.norlatro.layout.data;

import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;

import java.util.ArrayList;

/**
 * 当前登录会话的数据
 */
public class UserSession {
    /**
     * ApiClient.post reads this for its token; while it is null, requests go out without one.
     */
    private static UserInfo sUserInfo;
    private static FloatInfoResponse sFloatInfo;
    private static ArrayList<NoticeInfo> sNoticeList;

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }

    public static FloatInfoResponse getFloatInfo() {
        return sFloatInfo;
    }

    public static void setFloatInfo(FloatInfoResponse floatInfo) {
        sFloatInfo = floatInfo;
    }

    public static ArrayList<NoticeInfo> getNoticeList() {
        return sNoticeList;
    }

    public static void setNoticeList(ArrayList<NoticeInfo> noticeList) {
        sNoticeList = noticeList;
    }
}
