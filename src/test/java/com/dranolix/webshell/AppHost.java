/*
 * Drives the app's main screen from the console inside a JUnit run: main runs Session through
 * JUnitCore and exits with its result, and Session builds the activity, lets the main looper run
 * in real time, then reads commands from standard input, runs each one, lets time pass and prints
 * a fresh screen report. Commands reach the app through Robolectric shadows: dialogs through
 * ShadowDialog, the floating button through the shadow window manager, and the page bridge through
 * the WebView shadow's registered interfaces. Two counters remember how many toasts and SDK log
 * lines were already printed, so each report shows only new ones.
 */
package com.dranolix.webshell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.webshell.speed.LogoFloatView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The start: Robolectric hosts MainActivity as Android would (create, start, resume, the main
 * looper running as time passes) and prints what the screen shows. Each typed line then stands
 * for the game page's call into window.YLH5Interface or for the user's key or tap:
 * tap TEXT | tap + | tap - | seek N | float tap | float drag X Y | page finished | back | switch |
 * js METHOD [ARG|ARG|...] | wait MS | quit
 */
public class AppHost {

    /**
     * Running through JUnitCore lets the Robolectric runner set up the Android environment;
     * System.exit turns the result into exit code 0 or 1 and ends any threads still running.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        // Failures print their traces to standard output alongside the rest of the report.
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private MainActivity activity;
        /**
         * Toast count already reported; show prints a toast only once the count has grown past it.
         */
        private int toastsSeen;
        /**
         * Index in the OUniApi log list up to which lines have been printed.
         */
        private int sdkLogsSeen;

        @Test
        public void run() throws Exception {
            // Prints a final line when the JVM exits, including through System.exit in main.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process ended")));
            // setup() takes the activity through create, start, resume and visible before the
            // first command.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Gives startup work 600 ms of real and looper time before the first report.
            pass(600);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            // Ends at end of input or on a line reading quit; blank lines are skipped without a
            // report.
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                // A failing command prints its error, the session keeps going, and a report still
                // follows.
                try {
                    run(line.trim());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                    e.printStackTrace(System.out);
                }
                show();
            }
        }

        /**
         * Sleeps in real time and advances the paused main looper's clock in step, so background
         * threads and delayed posts both make progress; e.g. 700 ms runs about 14 rounds of 50 ms.
         */
        private void pass(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(Math.min(50, millis));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // A final idle runs whatever is already due at the current looper time.
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void run(String line) throws Exception {
            // A limit of 2 keeps everything after the command word as one argument, spaces
            // included.
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap":
                    tap(rest);
                    break;
                case "seek":
                    // The registered listener is then called directly with fromUser true, as a
                    // user drag would report it, which setProgress alone does not.
                    SeekBar seekBar = (SeekBar) find(dialogView(), "ouni_speed_dialog_seekbar");
                    seekBar.setProgress(Integer.parseInt(rest));
                    shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, Integer.parseInt(rest), true);
                    break;
                case "float":
                    floatTouch(rest.split(" "));
                    break;
                case "page":
                    WebView webView = webView();
                    // Stands in for the page finishing by calling the installed WebViewClient with
                    // the last loaded URL.
                    shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
                    break;
                case "back":
                    // Calls the activity's onKeyDown directly rather than dispatching, so only its
                    // own back handling runs.
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "switch":
                    OUniApi.switchAccount();
                    break;
                case "js":
                    js(rest);
                    break;
                case "wait":
                    // wait returns early so it does not add the usual 700 ms on top.
                    pass(Long.parseLong(rest));
                    return;
                default:
                    // Unknown words also skip the 700 ms pass.
                    System.out.println("unknown command: " + words[0]);
                    return;
            }
            // Every other command gets 700 ms for dialogs and posted work to settle before the
            // report.
            pass(700);
        }

        /** The game page calls the bridge on the WebView's JavaBridge thread, which has a looper. */
        private final HandlerThread javaBridge = new HandlerThread("JavaBridge");

        private void js(String call) throws Exception {
            String[] parts = call.split(" ", 2);
            if (webView() == null) {
                System.out.println("no game page is loaded");
                return;
            }
            Object bridge = shadowOf(webView()).getJavascriptInterface("YLH5Interface");
            // Arguments split on |, with limit -1 keeping trailing empty strings, e.g. "a||" gives
            // three arguments "a", "" and "".
            Object[] values = parts.length > 1 ? parts[1].split("\\|", -1) : new Object[0];
            // These two take their whole argument as one string, so a | inside it is not split;
            // with no argument they get one empty string.
            if (parts[0].equals("submitRoleInfo") || parts[0].equals("showSource")) {
                values = parts.length > 1 ? new Object[]{parts[1]} : new Object[]{""};
            }
            Method method = null;
            // Picks a public method by name and argument count only, all arguments passed as
            // strings; if several match, the last in getMethods order wins.
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(parts[0]) && m.getParameterCount() == values.length) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("no bridge method " + parts[0] + " with " + values.length + " arguments");
                return;
            }
            final Method target = method;
            final Object[] arguments = values;
            Object[] answer = new Object[1];
            // The bridge thread starts on first use and is reused by later calls.
            if (!javaBridge.isAlive()) {
                javaBridge.start();
            }
            CountDownLatch done = new CountDownLatch(1);
            // Runs the call on the bridge thread; any exception, including one thrown by the
            // method itself and wrapped by invoke, is kept as the answer.
            new Handler(javaBridge.getLooper()).post(() -> {
                try {
                    answer[0] = target.invoke(bridge, arguments);
                } catch (Exception e) {
                    answer[0] = e;
                }
                done.countDown();
            });
            // Blocks with no timeout while the main looper stands still, so work the method posts
            // there runs in the pass that follows.
            done.await();
            // Void methods print nothing; for others a caught exception is printed as the answer.
            if (target.getReturnType() != void.class) {
                System.out.println("returned: " + answer[0]);
            }
        }

        private void tap(String text) {
            View root = dialogView();
            if (root == null) {
                System.out.println("no dialog to tap");
                return;
            }
            // + and - map to the speed dialog's add and subtract buttons; any other text is
            // matched against shown TextViews.
            View target = text.equals("+") ? find(root, "ouni_speed_dialog_add_iv")
                    : text.equals("-") ? find(root, "ouni_speed_dialog_subtract_iv") : findText(root, text);
            if (target == null) {
                System.out.println("nothing labelled " + text);
            } else {
                target.performClick();
            }
        }

        private void floatTouch(String[] args) {
            LogoFloatView logo = logo();
            if (logo == null) {
                System.out.println("no float button");
                return;
            }
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) logo.getLayoutParams();
            // Starts 20 px inside the button's top-left corner, taken from its window position.
            float x = p.x + 20;
            float y = p.y + 20;
            long t = SystemClock.uptimeMillis();
            logo.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, x, y, p));
            // A tap is down then up at the same point; a drag adds one move to the given screen
            // point and sends the up there.
            if (args[0].equals("drag")) {
                x = Float.parseFloat(args[1]);
                y = Float.parseFloat(args[2]);
                logo.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, x, y, p));
            }
            // Events are 50 ms apart and all share the down time t.
            logo.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_UP, x, y, p));
        }

        /** A touch at screen x, y: getRawX/getRawY give the screen, getX/getY the place inside the button. */
        private MotionEvent touch(long down, long time, int action, float x, float y, WindowManager.LayoutParams p) {
            MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
            // E.g. a window at 100,200 touched at 120,220 gives a local point of 20,20.
            event.offsetLocation(-p.x, -p.y);
            return event;
        }

        private WebView webView() {
            // The game WebView is expected as the first child of layout_web; anything else there
            // reads as no page.
            View child = ((LinearLayout) find(activity.getWindow().getDecorView(), "layout_web")).getChildAt(0);
            return child instanceof WebView ? (WebView) child : null;
        }

        private View dialogView() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the most recent dialog is checked, and only while it is showing.
            return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        }

        private LogoFloatView logo() {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // Scans the views Robolectric recorded as added to the window manager; the first
            // LogoFloatView wins.
            for (View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
                if (v instanceof LogoFloatView) {
                    return (LogoFloatView) v;
                }
            }
            return null;
        }

        private View find(View root, String idName) {
            // Resolves the id from the app's resources by name at run time; getIdentifier gives 0
            // for an unknown name.
            return root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        }

        private View findText(View view, String text) {
            // Depth-first and first match wins; only shown views count, so hidden labels with the
            // same text are skipped.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = findText(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private String state(String idName) {
            View v = find(activity.getWindow().getDecorView(), idName);
            // INVISIBLE and GONE both report hidden; an id that is not found makes this throw.
            return v.getVisibility() == View.VISIBLE ? "shown" : "hidden";
        }

        private void show() {
            // Once back has closed the activity, the report is only this line.
            if (activity.isFinishing()) {
                System.out.println("activity finished");
                return;
            }
            System.out.println("screen: loading " + state("layout_loading") + ", background " + state("iv_background")
                    + ", game " + state("layout_web"));
            WebView webView = webView();
            System.out.println("web view: " + (webView == null ? "none" : "loaded " + shadowOf(webView).getLastLoadedUrl()));
            // Only the latest script passed to evaluateJavascript is shown, and it repeats in
            // every later report until replaced.
            if (webView != null && shadowOf(webView).getLastEvaluatedJavascript() != null) {
                System.out.println("page script: " + shadowOf(webView).getLastEvaluatedJavascript());
            }
            LogoFloatView logo = logo();
            if (logo == null) {
                System.out.println("float button: none");
            } else {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) logo.getLayoutParams();
                // Position comes from the window layout params, alpha from the logo's content
                // layout.
                System.out.println("float button: at " + p.x + "," + p.y + ", alpha "
                        + find(logo, "ylgameos_logo_layout_content").getAlpha());
            }
            View dialog = dialogView();
            if (dialog != null) {
                List<String> texts = new ArrayList<>();
                collectTexts(dialog, texts);
                System.out.println("dialog: " + String.join(" | ", texts));
            }
            List<ShadowLog.LogItem> sdkLogs = ShadowLog.getLogsForTag("OUniApi");
            // Starts at the count already printed so each log line appears once.
            for (int i = sdkLogsSeen; i < sdkLogs.size(); i++) {
                System.out.println("game SDK: " + sdkLogs.get(i).msg);
            }
            sdkLogsSeen = sdkLogs.size();
            // Only the latest toast's text is printed, so when several appear during one command
            // just the last shows.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            toastsSeen = ShadowToast.shownToastCount();
        }

        private void collectTexts(View view, List<String> texts) {
            // Empty and hidden TextViews are skipped; texts are gathered in tree order and later
            // joined with |.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
