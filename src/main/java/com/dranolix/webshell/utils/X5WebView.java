/*
 * A WebView that can change how fast a page's timers run by injecting a script into the current
 * page through evaluateJavascript.
 */
package com.dranolix.webshell.utils;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Locale;

/**
 * 游戏webview，支持按倍数加速页面内的定时器
 */
public class X5WebView extends WebView {

    /**
     * 第一次调用时保存页面原始的setTimeout/setInterval，之后每次调用只修改倍数：
     * 页面定时器的延时都除以当前倍数，倍数为1时与原始定时器一致。
     */
    private static final String TIMER_HOOK = "(function(speed){var w=window,t=w.__qcTimer;"
            + "if(!t){t=w.__qcTimer={st:w.setTimeout,si:w.setInterval,speed:1};"
            + "w.setTimeout=function(f,d){var a=[].slice.call(arguments);a[1]=(d||0)/t.speed;return t.st.apply(w,a);};"
            + "w.setInterval=function(f,d){var a=[].slice.call(arguments);a[1]=(d||0)/t.speed;return t.si.apply(w,a);};}"
            + "t.speed=speed;return speed;})(%s)";

    public X5WebView(Context context) {
        super(context);
    }

    public void setQCTimerHookSpeed(double speed, ValueCallback<String> callback) {
        // The speed enters the script as its Java string form, so 2 becomes 2.0; at speed 2 a
        // setTimeout of 1000 ms fires after 500 ms. The callback receives the speed the script
        // returns.
        evaluateJavascript(String.format(Locale.US, TIMER_HOOK, String.valueOf(speed)), callback);
    }
}
