package com.pudding.toast;

import android.app.Application;
import android.widget.Toast;

/** Stand-in for the utility library's toasts: shows each message as a short Toast. */
public class ToastUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(String msg) {
        Toast.makeText(sApplication, msg, Toast.LENGTH_SHORT).show();
    }
}
