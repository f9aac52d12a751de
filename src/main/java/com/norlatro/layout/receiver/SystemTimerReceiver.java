/*
 * Static, process-wide verification state: a pending submission sets the flag, a successful result
 * clears it, and the stored info stays null until the first success.
 */
package com.norlatro.layout.receiver;

import com.norlatro.layout.bean.RealNameInfo;

/**
 * 计时中与实名认证相关的状态：认证通过的实名信息，以及是否在等待审核结果
 */
public class SystemTimerReceiver {
    private static RealNameInfo sVerifiedData;
    private static boolean sVerifyPending;

    /** 认证通过：保存实名信息，不再等待审核 */
    public static void setVerifiedData(RealNameInfo verifiedData) {
        sVerifiedData = verifiedData;
        sVerifyPending = false;
    }

    /** 实名信息已提交，等待审核 */
    public static void onVerifyPending() {
        sVerifyPending = true;
    }

    public static RealNameInfo getVerifiedData() {
        return sVerifiedData;
    }

    public static boolean isVerifyPending() {
        return sVerifyPending;
    }
}
