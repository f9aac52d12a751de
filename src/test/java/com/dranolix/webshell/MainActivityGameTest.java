/*
 * Drives MainActivity under Robolectric after a simulated sign-in, covering four areas: the
 * floating speed button and its SpeedDialog, the JavaScript bridge registered as "YLH5Interface",
 * exit through the back key, and logout or account switch started by the SDK. Private helpers find
 * the LogoFloatView among the shadow window manager's views, send down/move/up touches, open the
 * dialog by tapping the button, look up views by resource name and call bridge methods by
 * reflection. Each test first clears the shell's singletons through resetShell, and the
 * "ouni.speed" property that some tests set is cleared afterwards.
 */
package com.dranolix.webshell;

import static com.dranolix.webshell.MainActivityStartTest.idle;
import static com.dranolix.webshell.MainActivityStartTest.loginDialog;
import static com.dranolix.webshell.MainActivityStartTest.startSignedIn;
import static com.dranolix.webshell.MainActivityStartTest.view;
import static com.dranolix.webshell.MainActivityStartTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.webshell.speed.FloatWindowManager;
import com.dranolix.webshell.speed.LogoFloatView;
import com.dranolix.webshell.speed.SpeedDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGameTest {

    /**
     * resetShell nulls the self-typed static fields of FloatWindowManager and DialogManager, so a
     * float or dialog held from an earlier test's activity cannot carry over.
     */
    @Before
    public void newProcess() throws Exception {
        MainActivityStartTest.resetShell();
    }

    /**
     * Without this, a speed configuration set by one test would stay in the JVM for the tests run
     * after it.
     */
    @After
    public void defaultSpeedConfig() {
        System.clearProperty("ouni.speed");
    }

    /**
     * Returns the first LogoFloatView the shadow window manager holds, or null when no float was
     * added; some tests assert that null.
     */
    private static LogoFloatView logo(MainActivity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LogoFloatView) {
                return (LogoFloatView) v;
            }
        }
        return null;
    }

    /**
     * All three events share one downTime and are 50 ms apart in event time; equal from and to
     * points make a tap, different points a drag.
     */
    private static void touch(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A tap with no movement at (10,300) must open a dialog; the assert fails unless the newest
     * dialog is a SpeedDialog that is showing.
     */
    private static SpeedDialog openSpeedDialog(MainActivity activity) {
        touch(logo(activity), 10, 300, 10, 300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SpeedDialog && dialog.isShowing());
        return (SpeedDialog) dialog;
    }

    private static View speedView(SpeedDialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }

    private static String speedText(SpeedDialog dialog) {
        return ((TextView) speedView(dialog, "ouni_speed_dialog_txt_tv")).getText().toString();
    }

    /**
     * The bridge is the object that MainActivity registered on its WebView under the name
     * "YLH5Interface".
     */
    private static Object bridge(MainActivity activity) {
        return shadowOf(webView(activity)).getJavascriptInterface("YLH5Interface");
    }

    /**
     * Picks the first public method with a matching name and argument count and passes every
     * argument as a String, so overloads that differ only in parameter types are not told apart;
     * NoSuchMethodException means no match.
     */
    private static Object call(Object bridge, String name, String... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns the newest message logged under the "OUniApi" tag; it throws if nothing was logged
     * there.
     */
    private static String lastLog() {
        return ShadowLog.getLogsForTag("OUniApi").get(ShadowLog.getLogsForTag("OUniApi").size() - 1).msg;
    }

    /**
     * Example: two add clicks from x1 give x3, and confirm evaluates a script ending in "})(3.0)",
     * the speed as a double; the reopened dialog still shows x3, and reset evaluates the script
     * with 1.0.
     */
    @Test
    public void speedButtonDialogConfirmsAndResetsTheGameSpeed() {
        MainActivity activity = startSignedIn();
        SpeedDialog dialog = openSpeedDialog(activity);
        assertEquals("x1", speedText(dialog));
        speedView(dialog, "ouni_speed_dialog_add_iv").performClick();
        speedView(dialog, "ouni_speed_dialog_add_iv").performClick();
        assertEquals("x3", speedText(dialog));
        speedView(dialog, "ouni_speed_confirm_tv").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView(activity)).getLastEvaluatedJavascript().endsWith("})(3.0)"));

        dialog = openSpeedDialog(activity);
        assertEquals("x3", speedText(dialog));
        speedView(dialog, "ouni_speed_reset_tv").performClick();
        assertTrue(shadowOf(webView(activity)).getLastEvaluatedJavascript().endsWith("})(1.0)"));
        assertEquals("x1", speedText(openSpeedDialog(activity)));
        SpeedDialog reopened = openSpeedDialog(activity);
        // Running pending looper tasks must not dismiss the freshly reopened dialog.
        idle(10);
        assertTrue(reopened.isShowing());
    }

    /**
     * With the default configuration the seek bar's max is 10: at progress 10, add leaves x10 and
     * progress 10; from progress 2, two subtract clicks stop at x1 rather than going lower.
     */
    @Test
    public void speedStepsStayWithinTheConfiguredRange() {
        MainActivity activity = startSignedIn();
        SpeedDialog dialog = openSpeedDialog(activity);
        SeekBar seekBar = (SeekBar) speedView(dialog, "ouni_speed_dialog_seekbar");
        assertEquals(10, seekBar.getMax());
        // Calls the listener directly with fromUser true, so the dialog reacts as it would to a
        // drag by the user.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10, true);
        speedView(dialog, "ouni_speed_dialog_add_iv").performClick();
        assertEquals("x10", speedText(dialog));
        assertEquals(10, seekBar.getProgress());

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        speedView(dialog, "ouni_speed_dialog_subtract_iv").performClick();
        speedView(dialog, "ouni_speed_dialog_subtract_iv").performClick();
        assertEquals("x1", speedText(dialog));

        // With "1,1,0", a fresh activity still lets add step from x1 to x2, so a third field of 0
        // does not hold the speed at x1.
        System.setProperty("ouni.speed", "1,1,0");
        dialog = openSpeedDialog(startSignedIn());
        speedView(dialog, "ouni_speed_dialog_add_iv").performClick();
        assertEquals("x2", speedText(dialog));
    }

    /**
     * The first activity signs in and is destroyed; the second one's float must carry the second
     * window's token, so the float is attached to the live window and not left on the destroyed
     * one.
     */
    @Test
    public void speedButtonOfALaterActivityGoesIntoThatActivitysWindow() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle(600);
        loginDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();
        MainActivity second = startSignedIn();
        assertSame(second.getWindow().getAttributes().token, ((WindowManager.LayoutParams) logo(second).getLayoutParams()).token);
    }

    /**
     * A first field other than 1 in "ouni.speed" means no float window is added at all.
     */
    @Test
    public void speedButtonAbsentUnlessConfigStatusIsOne() {
        System.setProperty("ouni.speed", "0,1,10");
        assertNull(logo(startSignedIn()));
    }

    /**
     * Worked example: a press at (10,300) moved to (150,420) shifts params by the deltas, giving
     * x=140 and y=120; on release x snaps to 0, and the drag opens no SpeedDialog.
     */
    @Test
    public void draggedSpeedButtonFollowsTheFingerSnapsToTheEdgeThenFades() throws Exception {
        MainActivity activity = startSignedIn();
        LogoFloatView logo = logo(activity);
        View content = logo.findViewById(activity.getResources().getIdentifier("ylgameos_logo_layout_content", "id", activity.getPackageName()));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        // A showTime of 50 makes the fade due well within the real sleep and looper idle below,
        // after which the content alpha drops from 1 to 0.6.
        logo.showTime = 50;
        long t = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 420, 0));
        assertEquals(140, params.x);
        assertEquals(120, params.y);
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 420, 0));
        assertEquals(0, params.x);
        assertNull(ShadowDialog.getLatestDialog() instanceof SpeedDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(1f, content.getAlpha(), 0f);
        Thread.sleep(300);
        idle(10);
        assertEquals(0.6f, content.getAlpha(), 0f);
    }

    /**
     * After showCurrentFloatWindow the seek bar's max is 50; confirming progress 40 evaluates no
     * JavaScript, yet the reopened dialog shows x40, so the value is still stored.
     */
    @Test
    public void currentFloatWindowOffersOneToFiftyWithoutCallback() {
        MainActivity activity = startSignedIn();
        FloatWindowManager.getInstance().showCurrentFloatWindow(activity);
        SpeedDialog dialog = openSpeedDialog(activity);
        SeekBar seekBar = (SeekBar) speedView(dialog, "ouni_speed_dialog_seekbar");
        assertEquals(50, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        speedView(dialog, "ouni_speed_confirm_tv").performClick();
        assertNull(shadowOf(webView(activity)).getLastEvaluatedJavascript());
        assertEquals("x40", speedText(openSpeedDialog(activity)));
    }

    /**
     * The bridge's login removes the float and the web view, shows the background again, and about
     * 500 ms later a new login dialog replaces the first.
     */
    @Test
    public void bridgeLoginSwitchesAccountAndReleasesFloat() throws Exception {
        MainActivity activity = startSignedIn();
        AlertDialog firstLogin = ShadowAlertDialog.getLatestAlertDialog();
        call(bridge(activity), "login");
        assertNull(logo(activity));
        assertEquals(View.VISIBLE, view(activity, "iv_background").getVisibility());
        assertNull(webView(activity));
        idle(500);
        assertNotSame(firstLogin, loginDialog());
    }

    /**
     * The WebViewClient keeps URLs on the game's host and port inside the WebView (it returns
     * false) and sends any other URL to another activity through an intent whose data is that URL.
     */
    @Test
    public void bridgeUserNameAndTokenComeFromTheSdkAndStayWithTheGameSite() throws Exception {
        MainActivity activity = startSignedIn();
        Object bridge = bridge(activity);
        assertEquals("player001", call(bridge, "getUserName"));
        assertEquals(OUniApi.getToken(), call(bridge, "getToken"));
        assertNotNull(OUniApi.getToken());
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8080/h5game/level2.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
        assertEquals("https://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Each fault row holds an index into the 13 pay arguments, its replacement value and the
     * expected toast. For example, {"1","0.01"} puts 0.01 in place of the amount 6.00, and
     * {"1","six"} gets the numeric-type toast. The valid arguments reach the SDK, whose logged map
     * shows what it received; the toast afterwards reports a failed payment.
     */
    @Test
    public void bridgePayChecksEachFieldThenPaysThroughTheSdk() throws Exception {
        Object bridge = bridge(startSignedIn());
        String[] good = {"player001", "6.00", "order1", "game", "r1", "Hero", "s1", "Server1", "Gem", "60 gems", "p1", "extra", "sign"};
        String[][] faults = {{"0", "", "支付账号不得为空"}, {"1", "0.01", "请输入正确的充值金额"}, {"7", "", "请输入正确的服务器区服名称"},
                {"6", "", "请输入正确的服务器区服id"}, {"5", "", "请输入正确的玩家游戏角色名"}, {"4", "", "请输入正确的玩家游戏角色id"},
                {"2", "", "请输入正确的订单号"}, {"8", "", "请输入正确的商品名称"}, {"9", "", "商品描述不得为空"},
                {"11", "", "扩展信息不得为空"}, {"1", "six", "充值金额必须为数值类型"}};
        for (String[] fault : faults) {
            // Cloning leaves good unchanged, so each row alters exactly one field.
            String[] args = good.clone();
            args[Integer.parseInt(fault[0])] = fault[1];
            call(bridge, "pay", args);
            assertEquals(fault[2], ShadowToast.getTextOfLatestToast());
        }
        call(bridge, "pay", good);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("pay {userName=player001, amount=6.0, orderId=order1, roleName=Hero, roleId=r1, productName=Gem, "
                + "productDesc=60 gems, gameServerName=Server1, gameServerId=s1, extra=extra, productId=game}", lastLog());
    }

    /**
     * The logged user is player001, the signed-in SDK user, not the "u" from the JSON. A datatype
     * of 1 maps to submitType=0 and a datatype of 9 to submitType=4.
     */
    @Test
    public void bridgeRoleReportChecksFieldsAndMapsDataType() throws Exception {
        Object bridge = bridge(startSignedIn());
        call(bridge, "submitRoleInfo", "{\"roleid\":\"r1\",\"rolename\":\"Hero\",\"serverName\":\"S1\"}");
        assertEquals("角色采集账号不得为空", ShadowToast.getTextOfLatestToast());
        call(bridge, "submitRoleInfo", "{\"username\":\"u\",\"roleid\":\"r1\",\"rolename\":\"Hero\"}");
        assertEquals("请输入正确的区服名称", ShadowToast.getTextOfLatestToast());
        String role = "{\"username\":\"u\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"serverName\":\"S1\",";
        call(bridge, "submitRoleInfo", role + "\"roleLevel\":\"high\"}");
        assertEquals("等级信息必须为数字类型", ShadowToast.getTextOfLatestToast());
        call(bridge, "submitRoleInfo", role + "\"datatype\":1,\"roleLevel\":\"7\"}");
        assertTrue(lastLog(), lastLog().startsWith("setUserGameRole player001 {roleId=r1, roleName=Hero, serviceId=1, serviceName=S1, roleLevel=7, submitType=0,"));
        call(bridge, "submitRoleInfo", role + "\"datatype\":9}");
        assertTrue(lastLog().contains("submitType=4,"));
    }

    /**
     * Calls showSource, then polls up to 80 times, sleeping 25 ms in real time and idling the
     * looper 10 ms each round, so work on another thread has about two seconds to post a dialog.
     * Returns null when no new alert dialog appears.
     */
    private static AlertDialog sourceDialog(Object bridge, String html) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        call(bridge, "showSource", html);
        for (int i = 0; i < 80 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(25);
            idle(10);
        }
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    /**
     * A JSON body with "message" shows that message after the warning prefix, while JSON without
     * it shows the whole body; HTML that is not JSON shows no dialog, and the positive button
     * dismisses the warning.
     */
    @Test
    public void bridgeShowSourceWarnsWithTheMessageOrTheBody() throws Exception {
        Object bridge = bridge(startSignedIn());
        AlertDialog warning = sourceDialog(bridge, "{\"message\":\"账号异常\"}");
        assertEquals("（警告）请联系客服：账号异常", shadowOf(warning).getMessage().toString());
        assertNotNull(((ImageView) warning.findViewById(android.R.id.icon)).getDrawable());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(warning.isShowing());
        assertEquals("（警告）请联系客服：{\"code\":3}", shadowOf(sourceDialog(bridge, "{\"code\":3}")).getMessage().toString());
        assertNull(sourceDialog(bridge, "<div>game</div>"));
    }

    @Test
    public void backKeyExitsThroughTheSdkAndEndsTheProcess() {
        MainActivity activity = startSignedIn();
        // A one-element array lets the anonymous manager write the status; -1 means exit was never
        // reached.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The manager records the exit status and throws, so the test JVM survives; the empty
        // checkPermission allows every other check, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // The previous manager comes back even when no exit was attempted.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    /**
     * The logout dismisses the open warning, hides layout_web and removes both the web view and
     * the float; about 500 ms later the login dialog opens again.
     */
    @Test
    public void sdkLogoutClosesWarningAndOpensLoginAgain() throws Exception {
        MainActivity activity = startSignedIn();
        AlertDialog warning = sourceDialog(bridge(activity), "{\"message\":\"m\"}");
        call(bridge(activity), "logout");
        assertFalse(warning.isShowing());
        assertEquals(View.VISIBLE, view(activity, "iv_background").getVisibility());
        assertEquals(View.GONE, view(activity, "layout_web").getVisibility());
        assertNull(webView(activity));
        assertNull(logo(activity));
        idle(500);
        assertEquals("账号登录", shadowOf(loginDialog()).getTitle().toString());
    }

    /**
     * Unlike the bridge's login, a switch started by the SDK removes the game but keeps the float;
     * loginDialog() asserts that a login dialog is showing.
     */
    @Test
    public void sdkSwitchRemovesTheGameAndKeepsTheFloat() throws Exception {
        MainActivity activity = startSignedIn();
        OUniApi.switchAccount();
        assertNull(webView(activity));
        assertEquals(View.VISIBLE, view(activity, "iv_background").getVisibility());
        assertNotNull(logo(activity));
        loginDialog();
    }

    @Test
    public void paySignIsMd5OfOrderFieldsAndKey() {
        MainActivity activity = startSignedIn();
        // md5sum of "player0016.00Heroorder1" followed by the config's key
        String sign = "177afb0cd5120caac7f478c2a7abf035";
        // A one-cent change, 6.00 to 6.01, breaks the match, so the amount string is part of the
        // signed text.
        assertTrue(activity.isPaySignVaild(sign, "player001", "6.00", "Hero", "order1"));
        assertFalse(activity.isPaySignVaild(sign, "player001", "6.01", "Hero", "order1"));
    }
}
