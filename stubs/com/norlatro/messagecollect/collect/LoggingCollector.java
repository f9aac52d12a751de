package com.norlatro.messagecollect.collect;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Shared part of the ad-attribution stand-ins (DouYinCollector, KuaiShouCollector): logs each
 * call under the stand-in's class name.
 */
public abstract class LoggingCollector implements CollectInterface {

    private void log(String call) {
        Log.d(getClass().getSimpleName(), call);
    }

    @Override
    public void onAppCreate(Context context) {
        log("onAppCreate");
    }

    @Override
    public void init(Context context, String appKey) {
        log("init" + " " + appKey);
    }

    @Override
    public void onAppActive(Context context) {
        log("onAppActive");
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume");
    }

    @Override
    public void setUserUniqueID(String uuid) {
        log("setUserUniqueID" + " " + uuid);
    }

    @Override
    public void onEventRegister(String registerType, boolean success) {
        log("onEventRegister" + " " + registerType + " " + success);
    }

    @Override
    public void onEventLogin(String loginType, boolean success) {
        log("onEventLogin" + " " + loginType + " " + success);
    }

    @Override
    public void onEventPurchase(String goodsName, String goodsId, String orderId, int total, String currencyType, boolean isFirstPurchase, int purchaseNum) {
        log("onEventPurchase" + " " + goodsName + " " + goodsId + " " + orderId + " " + total + " " + currencyType + " " + isFirstPurchase + " " + purchaseNum);
    }

    @Override
    public void onOrderSubmit(int money) {
        log("onOrderSubmit" + " " + money);
    }

    @Override
    public void onNextDayStay() {
        log("onNextDayStay");
    }

    @Override
    public void on24hStay() {
        log("on24hStay");
    }

    @Override
    public void on2dayStay() {
        log("on2dayStay");
    }

    @Override
    public void on3dayStay() {
        log("on3dayStay");
    }

    @Override
    public void on4dayStay() {
        log("on4dayStay");
    }

    @Override
    public void on5dayStay() {
        log("on5dayStay");
    }

    @Override
    public void on6dayStay() {
        log("on6dayStay");
    }

    @Override
    public void onWeekStay() {
        log("onWeekStay");
    }

    @Override
    public void on14dayStay() {
        log("on14dayStay");
    }

    @Override
    public void on30dayStay() {
        log("on30dayStay");
    }
}
