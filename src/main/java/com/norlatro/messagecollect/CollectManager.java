/*
 * Routes app lifecycle, account, purchase and retention events to one CollectInterface chosen at
 * start-up from the NorlaTroConfig.ini asset. Setup has two phases: init picks the collector,
 * either built by reflection or the instance given to setKsApiCollectInterface, and calls its
 * onAppCreate; initColloctor then calls the collector's init and sets iniCollectEnd. Every
 * forwarding method checks both the collector and that flag, so events sent before both phases are
 * dropped without error. The timer methods hand retention tracking to CollectTimerReceiver, which
 * calls back into this singleton.
 */
package com.norlatro.messagecollect;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norlatro.messagecollect.collect.CollectInterface;

import java.io.InputStream;
import java.util.Properties;

public class CollectManager {

    private static final String TAG = "motitor_sdk";

    /**
     * Created on the first getInstance call; every caller, including CollectTimerReceiver, shares
     * this one instance and its chosen collector.
     */
    private static CollectManager mCollectManager;

    private static final String DEFAULT_PKG_NAME = "com.norlatro.messagecollect.collect";
    boolean isKWaiCollect = false;//Determine whether to collect Kuaishou data
    boolean isJuLiangCollect = false;//Determine whether to collect Douyin data
    private CollectInterface collectInterface;//Application instance determined based on conditions
    /**
     * Supplied from outside and used when the second collection mode is enabled but no usable
     * KwaiAppId is configured; init copies whatever this holds at that moment, so it must be set
     * before init.
     */
    private CollectInterface ksApiCollectInterface;
    private boolean iniCollectEnd = false;//Whether the collection initialization is complete
    private CollectManager() {

    }

    public static CollectManager getInstance() {
        if (mCollectManager == null) {
            mCollectManager = new CollectManager();
        }
        return mCollectManager;
    }

    /**
     * Loads the class by name and builds it through its no-argument constructor; a missing class,
     * an abstract class or an inaccessible constructor gives null, which init treats as no
     * collector.
     */
    private CollectInterface newApplicationInstance(String className){
        if (className == null || TextUtils.isEmpty(className)) {
            return null;
        }

        try {
            Class<?> aClass = Class.forName(className);
            return (CollectInterface) aClass.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    public void init(Context context) {
        // Once a collector is chosen, later calls return here, so onAppCreate runs once; if none
        // was found, a later call reads the config again.
        if (collectInterface != null) {
            return;
        }
        String kwaiAppId = null;
        // A missing asset, an unreadable file or an absent key all leave the flag false: the catch
        // sets it, and String.valueOf of a missing key gives "null", which parseBoolean reads as
        // false.
        try (InputStream in = context.getResources().getAssets().open("NorlaTroConfig.ini")) {
            Properties p = new Properties();
            p.load(in);
            isJuLiangCollect = Boolean.parseBoolean(String.valueOf(p.get("isJuLiangCollect")));
        } catch (Exception e) {
            isJuLiangCollect = false;
        }

        // The second mode's flag and ID are read only when the first is off, so the first mode
        // wins when both are true in the file.
        if (!isJuLiangCollect) {
            try (InputStream in = context.getResources().getAssets().open("NorlaTroConfig.ini")) {
                Properties p = new Properties();
                p.load(in);
                isKWaiCollect = Boolean.parseBoolean(String.valueOf(p.get("isKWaiCollect")));
                // An absent KwaiAppId key becomes the text "null", which is neither empty nor "0",
                // so it leads to the reflectively built collector below.
                kwaiAppId = String.valueOf(p.get("KwaiAppId"));
            } catch (Exception e) {
                isKWaiCollect = false;
            }
        }

        if (isJuLiangCollect) {
            collectInterface = newApplicationInstance(DEFAULT_PKG_NAME + ".DouYinCollector");
        }else if (isKWaiCollect) {
            // An empty or "0" ID selects the instance from setKsApiCollectInterface; if that was
            // never set, collectInterface stays null and init returns below.
            if (TextUtils.isEmpty(kwaiAppId) || "0".equals(kwaiAppId)) {
                collectInterface = ksApiCollectInterface;
            } else {
                collectInterface = newApplicationInstance(DEFAULT_PKG_NAME + ".KuaiShouCollector");
            }
        }

        // With neither flag true or no instance built, nothing is chosen and every later call is a
        // no-op.
        if (collectInterface == null) {
            return;
        }
        Log.d(TAG, "onAppCreate");
        collectInterface.onAppCreate(context);
    }

    /**
     * Has effect only after init chose a collector; iniCollectEnd is set only after the
     * collector's init returns, so an exception thrown there leaves all events gated off.
     */
    public void initColloctor(Context context, String app_key) {
        if (collectInterface == null) {
            return;
        }
        collectInterface.init(context, app_key);
        iniCollectEnd = true;
        Log.d(TAG, "initColloctor");
    }

    public boolean isJuLiangCollect() {
        return isJuLiangCollect;
    }

    public boolean isKWaiCollect() {
        return isKWaiCollect;
    }

    /**
     * Compares references, so it is true when the selected collector is the externally set one;
     * before any collector is chosen and with none set, both are null and it also returns true.
     */
    public boolean isKsApiType() {
        Log.e(TAG, String.valueOf(collectInterface == ksApiCollectInterface));
        return collectInterface == ksApiCollectInterface;
    }

    /**
     * Called by CollectTimerReceiver once 14 days have passed since first activation; like the
     * other forwarders it drops the call until initColloctor has run.
     */
    public void on14dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on14dayStay();
    }

    public void on24hStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on24hStay();

    }

    public void on2dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on2dayStay();
    }

    public void on30dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on30dayStay();
    }

    public void on3dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on3dayStay();
    }

    public void on4dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on4dayStay();
    }

    public void on5dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on5dayStay();
    }

    public void on6dayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.on6dayStay();
    }

    public void onAppActive(Context context) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.onAppActive(context);
    }

    public void onEventLogin(String loginType, boolean success) {

        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.onEventLogin(loginType, success);
        Log.d(TAG, "onEventLogin");
    }

    /**
     * All arguments pass through unchanged; the units of total and the meaning of purch_num are
     * left to the collector.
     */
    public void onEventPurchase(String goodsName, String goodsId, String orderId, int total, String currencyType, boolean is_first_purch, int purch_num) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.onEventPurchase(goodsName, goodsId, orderId, total, currencyType, is_first_purch, purch_num);
        Log.d(TAG, "onEventPurchase");
    }

    public void onEventRegister(String registerType, boolean success) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.onEventRegister(registerType, success);
        Log.d(TAG, "onEventRegister");
    }


    public void onNextDayStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.onNextDayStay();
    }

    public void onOrderSubmit(int money) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.onOrderSubmit(money);
    }

    public void onPause(Activity activity) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        collectInterface.onPause(activity);
        Log.d(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.onResume(activity);
        Log.d(TAG, "onResume");
    }

    /**
     * Registers the minute-tick receiver on the application context so it outlives the calling
     * component; repeated calls register it only once.
     */
    public void onTimeCollectStart(Context context) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }
        CollectTimerReceiver.registerReceiver(context.getApplicationContext());
    }

    /**
     * Unregisters only while a collector is initialized; CollectTimerReceiver also removes itself
     * after 60 days.
     */
    public void onTimeCollectStop(Context context) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        CollectTimerReceiver.unregisterReceiver(context.getApplicationContext());
    }

    public void onWeekStay() {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.onWeekStay();
    }

    /**
     * Takes effect only when called before init, since init reads this field when choosing the
     * collector.
     */
    public void setKsApiCollectInterface(CollectInterface ksApiCollectInterface){
        this.ksApiCollectInterface = ksApiCollectInterface;
    }

    public void setUserUniqueID(String uuid) {
        if (collectInterface == null || !iniCollectEnd) {
            return;
        }

        collectInterface.setUserUniqueID(uuid);
        Log.d(TAG, "setUserUniqueID");
    }
}
