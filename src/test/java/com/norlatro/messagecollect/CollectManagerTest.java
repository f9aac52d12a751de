/*
 * Tests how CollectManager picks a collector, how it forwards events, and how it reports stays on
 * minute ticks. Each test starts from newProcess, and withConfig supplies a NorlaTroConfig.ini
 * through a temporary asset path. Collector calls are read back as log lines under each
 * collector's tag. Stay reports are driven by writing the first-active time into
 * CollectSharedPreferences and then sending time-tick broadcasts.
 */
package com.norlatro.messagecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.norlatro.messagecollect.collect.CollectInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectManagerTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private Application app;

    /** A new process: no collector chosen yet and no minute-tick receiver. */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each pair names a class in this package and its static field. Setting the field to null
        // stops state from an earlier test in the same JVM from carrying over.
        for (String[] field : new String[][]{{"CollectManager", "mCollectManager"}, {"CollectTimerReceiver", "mCollectTimerReceiver"}}) {
            Field f = Class.forName("com.norlatro.messagecollect." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A context whose assets hold the given NorlaTroConfig.ini. */
    private Context withConfig(String ini) throws Exception {
        // The ini file is packed into a zip under assets/, which is the layout addAssetPath reads.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/NorlaTroConfig.ini"));
            zip.write(ini.getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Only getResources is overridden, so every other part of the context is the
        // application's.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /**
     * Messages logged under the given collector tag, in the order they were logged.
     */
    private static List<String> calls(String collector) {
        return ShadowLog.getLogsForTag(collector).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void initPicksTheCollectorThatTheConfigNames() throws Exception {
        // With no config file, the DouYinCollector tag gets onAppCreate.
        CollectManager.getInstance().init(app);
        assertEquals(List.of("onAppCreate"), calls("DouYinCollector"));

        newProcess();
        // isKWaiCollect with a non-zero KwaiAppId picks the collector that logs under
        // KuaiShouCollector.
        CollectManager.getInstance().init(withConfig("isKWaiCollect=true\nKwaiAppId=12345\n"));
        assertEquals(List.of("onAppCreate"), calls("KuaiShouCollector"));

        newProcess();
        List<String> handedIn = new ArrayList<>();
        // With KwaiAppId 0, onAppCreate goes to the interface handed in beforehand; the proxy
        // records the name of each method it receives.
        CollectManager.getInstance().setKsApiCollectInterface((CollectInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CollectInterface.class},
                (proxy, method, args) -> handedIn.add(method.getName())));
        CollectManager.getInstance().init(withConfig("isKWaiCollect=true\nKwaiAppId=0\n"));
        assertEquals(List.of("onAppCreate"), handedIn);

        newProcess();
        ShadowLog.clear();
        // With isJuLiangCollect false, neither collector tag logs anything, even after
        // initColloctor and a login event.
        CollectManager.getInstance().init(withConfig("isJuLiangCollect=false\n"));
        CollectManager.getInstance().initColloctor(app, "key");
        CollectManager.getInstance().onEventLogin("phone", true);
        assertTrue(calls("DouYinCollector").isEmpty() && calls("KuaiShouCollector").isEmpty());
    }

    @Test
    public void eventsReachTheCollectorOnlyAfterInitColloctor() {
        CollectManager manager = CollectManager.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        manager.init(app);
        // This login comes before initColloctor and is absent from the expected list, while every
        // call after initColloctor appears.
        manager.onEventLogin("phone", true);
        manager.initColloctor(app, "app-key");
        manager.onEventRegister("channel", true);
        manager.onEventLogin("phone", false);
        manager.onEventPurchase("Gem", "g1", "o1", 600, "CNY", true, 1);
        manager.onOrderSubmit(600);
        manager.onPause(activity);
        manager.onResume(activity);
        manager.onAppActive(app);
        manager.setUserUniqueID("u-1");
        // Each call appears in the exact order it was made, logged as the method name followed by
        // its arguments separated by spaces.
        assertEquals(List.of("onAppCreate", "init app-key", "onEventRegister channel true", "onEventLogin phone false",
                "onEventPurchase Gem g1 o1 600 CNY true 1", "onOrderSubmit 600", "onPause", "onResume", "onAppActive",
                "setUserUniqueID u-1"), calls("DouYinCollector"));
    }

    /**
     * Sends count time-tick broadcasts and idles the main looper after each one, so the receiver
     * handles each tick before the next is sent.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void firstActiveTime(long time) {
        CollectSharedPreferences.getInstance(app).saveLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, time);
    }

    @Test
    public void minuteTicksReportStaysFromTheFirstActiveTime() {
        CollectManager manager = CollectManager.getInstance();
        manager.init(app);
        manager.initColloctor(app, "app-key");
        // A start followed by a stop leaves no receiver registered; starting again registers it
        // for the ticks below.
        manager.onTimeCollectStart(app);
        manager.onTimeCollectStop(app);
        assertFalse(CollectTimerReceiver.hasRegisterReceiver());
        manager.onTimeCollectStart(app);
        assertTrue(CollectTimerReceiver.hasRegisterReceiver());

        // A first-active time of 0 has been replaced after the ticks by a value within a minute of
        // now.
        firstActiveTime(0);
        ticks(10);
        long first = CollectSharedPreferences.getInstance(app).loadLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, 0);
        assertTrue(Math.abs(System.currentTimeMillis() - first) < 60000);

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // One millisecond before today's midnight puts the first activity on the previous day, so
        // the ticks report onNextDayStay.
        firstActiveTime(midnight.getTimeInMillis() - 1);
        ticks(10);
        assertTrue(calls("DouYinCollector").contains("onNextDayStay"));

        // DAY * 5 / 2 is 216000000 ms, two and a half days back, and makes the last report
        // on2dayStay.
        firstActiveTime(System.currentTimeMillis() - DAY * 5 / 2);
        ticks(10);
        assertEquals("on2dayStay", calls("DouYinCollector").get(calls("DouYinCollector").size() - 1));

        // Twenty days back makes the last report on14dayStay.
        firstActiveTime(System.currentTimeMillis() - DAY * 20);
        ticks(10);
        assertEquals("on14dayStay", calls("DouYinCollector").get(calls("DouYinCollector").size() - 1));

        // Sixty-one days back, the receiver is no longer registered once the ticks have run.
        firstActiveTime(System.currentTimeMillis() - DAY * 61);
        ticks(10);
        assertFalse(CollectTimerReceiver.hasRegisterReceiver());
    }
}
