/*
 * Static state checks for the V2 flag and for login, plus an instance clock returning the current
 * epoch time in milliseconds.
 */
package com.norlatro.layout.main;

import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.data.UserSession;

/**
 * SDK入口的状态查询
 */
public class MixSDK {

    public static boolean isV2JHState() {
        return AppConfig.IS_V2_JH;
    }

    public static boolean isLogin() {
        // Logged in exactly when the session holds non-null user info.
        return UserSession.getUserInfo() != null;
    }

    /** 当前时间（毫秒），数据采集模块通过反射读取 */
    public long getNewTime() {
        return System.currentTimeMillis();
    }
}
