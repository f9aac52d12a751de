/*
 * Tests MainActivity's start under Robolectric: the loading screen, sign-in through the SDK's
 * dialog, the signed game URL, and the retry after a cancelled login. Static helpers here (idle,
 * view, webView, loginDialog, startSignedIn, resetShell) are also used by MainActivityGameTest,
 * which relies on their timings: 600 ms of looper time for the login dialog and 100 ms after the
 * tap for the game to load.
 */
package com.dranolix.webshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.webshell.speed.DialogManager;
import com.dranolix.webshell.speed.FloatWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    static final String GAME_URL = "http://localhost:8080/h5game/index.html";
    /**
     * The sign key the expected URL is built with; the app must sign with the same key for the URL
     * assertion to hold.
     */
    private static final String PLAIN_KEY = "9f3b7c1e5a2d4860";

    static View view(MainActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due, so delayed posts
     * happen without real waiting.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The JDK's MD5, so that the sign is checked apart from the app's Md5Util. */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // The %032x format restores the leading zeros that BigInteger drops, always giving 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Fails the test unless the newest alert dialog is showing with the login title.
     */
    static AlertDialog loginDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号登录", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Starts MainActivity and taps 登录 on the SDK's sign-in dialog. */
    static MainActivity startSignedIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        loginDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return activity;
    }

    /** The app lives once a process; each test starts it anew, so the shell's singletons go. */
    @Before
    public void newProcess() throws Exception {
        resetShell();
    }

    /**
     * The fields nulled are the static fields whose type is the class itself; set(null, null)
     * works only on static fields.
     */
    static void resetShell() throws Exception {
        for (Class<?> c : new Class<?>[]{FloatWindowManager.class, DialogManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    static WebView webView(MainActivity activity) {
        return (WebView) ((LinearLayout) view(activity, "layout_web")).getChildAt(0);
    }

    @Test
    public void startShowsLoadingThenSignsInAndLoadsSignedUrl() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(activity, "layout_loading").getVisibility());
        assertNotNull(((ImageView) view(activity, "iv_loading_background")).getDrawable());
        View gif = view(activity, "gif_loading");
        Bitmap frame = Bitmap.createBitmap(gif.getWidth(), gif.getHeight(), Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(frame));
        // Shifting the ARGB pixel right by 24 leaves its alpha byte, and 0xFF means the centre of
        // the gif is fully drawn.
        assertEquals(0xFF, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) >>> 24);

        idle(600);
        loginDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(View.GONE, view(activity, "iv_background").getVisibility());
        WebView webView = webView(activity);
        String url = shadowOf(webView).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The time value is read back from the URL because the app makes it at run time, and it
        // enters both the query and the signed text.
        String time = uri.getQueryParameter("time");
        assertEquals(GAME_URL + "?username=player001&os=android&time=" + time + "&token=" + OUniApi.getToken()
                + "&sign=" + md5("android" + time + "player001" + PLAIN_KEY), url);

        // Finishing the page swaps the loading layout for the web layout and loads a javascript:
        // URL that calls the bridge's showSource.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, view(activity, "layout_loading").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "layout_web").getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.YLH5Interface.showSource("));
    }

    /**
     * Cancelling keeps the same dialog as the newest one at 200 ms, and a new dialog is there by
     * 260 ms.
     */
    @Test
    public void cancelledLoginOpensAgainAfter250ms() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(600);
        AlertDialog first = loginDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == first);
        idle(60);
        assertNotSame(first, loginDialog());
    }
}
