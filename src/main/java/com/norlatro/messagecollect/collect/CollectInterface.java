/*
 * Contract an attribution backend implements: app and activity lifecycle, initialisation with an
 * app key, user identity, register, login, purchase and order events, and retention callbacks from
 * the next day up to thirty days.
 */
package com.norlatro.messagecollect.collect;

import android.app.Activity;
import android.content.Context;

/**
 * 数据采集（广告归因）的统一接口，CollectManager将各事件转发给所选的实现
 */
public interface CollectInterface {

    void onAppCreate(Context context);

    void init(Context context, String appKey);

    void onAppActive(Context context);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void setUserUniqueID(String uuid);

    /**
     * Register and login report failed attempts too, through their success flag.
     */
    void onEventRegister(String registerType, boolean success);

    void onEventLogin(String loginType, boolean success);

    void onEventPurchase(String goodsName, String goodsId, String orderId, int total, String currencyType,
                         boolean isFirstPurchase, int purchaseNum);

    void onOrderSubmit(int money);

    void onNextDayStay();

    void on24hStay();

    void on2dayStay();

    void on3dayStay();

    void on4dayStay();

    void on5dayStay();

    void on6dayStay();

    void onWeekStay();

    void on14dayStay();

    void on30dayStay();
}
