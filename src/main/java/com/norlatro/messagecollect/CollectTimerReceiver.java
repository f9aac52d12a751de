/*
 * Drives retention reporting from system minute ticks: each ACTION_TIME_TICK advances a counter,
 * and every tenth tick report compares the current time, fetched by reflection from another class,
 * with a first-activation time kept in CollectSharedPreferences. The first successful report only
 * records that start time; later ones run a next-day check and forward the highest retention
 * milestone reached to CollectManager. Registration state lives in static fields, so one receiver
 * exists per process, and it unregisters itself after 60 days.
 */
package com.norlatro.messagecollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CollectTimerReceiver extends BroadcastReceiver {

    /**
     * Non-null exactly while registered; hasRegisterReceiver and both register and unregister rely
     * on it.
     */
    private static CollectTimerReceiver mCollectTimerReceiver;
    /**
     * Overwritten by every registerReceiver call; report uses it for preferences and for the
     * 60-day unregister.
     */
    private static Context mContext;
    /**
     * Starts at the interval rather than zero, so the first tick already reports: 10 becomes 11,
     * which is not below 10.0.
     */
    private static int mElapsedTime = 10;
    private static float mIntervalTime = 10.0f;

    /**
     * Calls the no-argument getNewTime on a fresh instance of the named class; any failure, such
     * as a missing class or method or a result that is not a long, is logged and yields 0, which
     * report treats as no usable time.
     */
    private long getTime() {
        Class<?> clazz = null;
        Object object = null;
        long newTime = 0;
        try {
            clazz = Class.forName("com.norlatro.layout.main.MixSDK");
            object = clazz.newInstance();
            Method newTimeMethod = clazz.getDeclaredMethod("getNewTime");
            newTime = (long) newTimeMethod.invoke(object);
        } catch (Exception e) {
            Log.e("CollectTimerReceiver", "com.norlatro.layout.main.MixSDK.getNewTime method call exception");
        }
        return newTime;
    }

    public static boolean hasRegisterReceiver() {
        if (mCollectTimerReceiver != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The filter and instance are built only on the first call; later calls just replace the
     * stored context.
     */
    public static void registerReceiver(Context context) {
        mContext = context;
        if (mCollectTimerReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            mCollectTimerReceiver = new CollectTimerReceiver();
            context.registerReceiver(mCollectTimerReceiver, filter);
        }
    }

    /**
     * With one tick a minute, after the first tick this runs about every ten minutes: counts 1 to
     * 9 return early, count 10 resets to 0 and goes on.
     */
    private void report() {
        mElapsedTime++;
        if (mElapsedTime < mIntervalTime) {
            // 没到间隔上报的时间直接返回
            return;
        }
        mElapsedTime = 0;// 重置计时器 开始重新计数
        long appActiveFirstTime = CollectSharedPreferences.getInstance(mContext)
                .loadLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, 0);
        long newTime = getTime();
        // The first usable time becomes the activation start and nothing else is reported this
        // cycle; if getTime gave 0, nothing is stored and the next cycle tries again.
        if (appActiveFirstTime == 0) {
            if (newTime <= 0) return;
            CollectSharedPreferences.getInstance(mContext)
                    .saveLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, newTime);
            return;
        }
        // A current time at or before the start reports nothing, so elapsedRealtime below is
        // always positive.
        if (newTime <= appActiveFirstTime) return;
        long elapsedRealtime = newTime - appActiveFirstTime;

        // Stops ticking once 60 days have passed.
        if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 60) {
            // Cancel timing after 60 days
            unregisterReceiver(mContext);
            return;
        }

        // Next-day check: start at 23:00 on the 5th and now 01:00 on the 6th gives 2 hours with
        // days 5 and 6, so onNextDayStay fires, and it fires again each cycle until 24 hours pass.
        Calendar appActiveCalendar = Calendar.getInstance();
        appActiveCalendar.setTime(new Date(appActiveFirstTime));
        int appActiveTime_Day = appActiveCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar newTimeCalendar = Calendar.getInstance();
        newTimeCalendar.setTime(new Date(newTime));
        int newTimeCalendar_Day = newTimeCalendar.get(Calendar.DAY_OF_MONTH);
        if ((newTimeCalendar_Day != appActiveTime_Day) && elapsedRealtime <= DateUtils.DAY_IN_MILLIS && elapsedRealtime > 0) {
            CollectManager.getInstance().onNextDayStay();
        }


        // Report the largest retention milestone reached
        if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 30) {
            // Each cycle repeats this chain, so the same milestone is forwarded every ten minutes
            // or so while elapsed time stays in its range; 3.5 days gives on3dayStay each cycle,
            // and two weeks means 14 days.
            CollectManager.getInstance().on30dayStay();
        } else if (elapsedRealtime >= DateUtils.WEEK_IN_MILLIS * 2) {
            CollectManager.getInstance().on14dayStay();
        } else if (elapsedRealtime >= DateUtils.WEEK_IN_MILLIS) {
            CollectManager.getInstance().onWeekStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 6) {
            CollectManager.getInstance().on6dayStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 5) {
            CollectManager.getInstance().on5dayStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 4) {
            CollectManager.getInstance().on4dayStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 3) {
            CollectManager.getInstance().on3dayStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS * 2) {
            CollectManager.getInstance().on2dayStay();
        } else if (elapsedRealtime >= DateUtils.DAY_IN_MILLIS) {
            CollectManager.getInstance().on24hStay();
        }
    }

    /**
     * Uses the application context of the given one, matching the context CollectManager registers
     * with; the null checks make a second call do nothing.
     */
    public static void unregisterReceiver(Context context) {
        if (mCollectTimerReceiver != null && context != null) {
            context.getApplicationContext().unregisterReceiver(mCollectTimerReceiver);
            mCollectTimerReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // Only minute ticks do work; time and zone changes are registered but ignored here, and
        // exceptions from report are swallowed so one failed cycle does not escape onReceive.
        switch (Objects.requireNonNull(intent.getAction())) {
            case Intent.ACTION_TIME_TICK:
                try {
                    report();
                } catch (Exception e) {

                }
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
                break;
            case Intent.ACTION_TIME_CHANGED:
                break;
            default:
                break;
        }
    }
}
