package com.dranolix.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dranolix.gamesdk.callback.OUniAuthCallBack;
import com.dranolix.gamesdk.callback.OUniExitCallBack;
import com.dranolix.gamesdk.callback.OUniLoginCallBack;
import com.dranolix.gamesdk.callback.OUniLogoutCallBack;
import com.dranolix.gamesdk.callback.OUniPayCallBack;
import com.dranolix.gamesdk.model.params.OUniPayParams;
import com.dranolix.gamesdk.model.params.OUniRoleInfo;
import com.dranolix.gamesdk.model.params.OUniUserInfo;

import java.util.UUID;

/**
 * Stand-in for the game SDK (sign-in and payment), which is not rebuilt here.
 * auth always succeeds. login opens a plain sign-in dialog for the user named by the system
 * property ouni.username (default player001), with a token made at sign-in and the speed config
 * "status,min,max" of the property ouni.speed (default 1,1,10). logoutAccount and switchAccount
 * (the SDK's own switch button) reach the registered OUniLogoutCallBack; exit calls onExit; pay
 * answers unpaid (onPayFailed); setUserGameRole logs the role.
 */
public class OUniApi {
    private static final String TAG = "OUniApi";
    private static final int SCREEN_LAND = 1;
    private static final int SCREEN_PORT = 2;

    private static Activity sActivity;
    private static boolean sAuth;
    private static OUniUserInfo sUser;
    private static OUniLogoutCallBack sLogoutCallBack;
    private static OUniLoginCallBack sLoginCallBack;

    public static Context getContext() {
        return sActivity.getApplicationContext();
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void auth(Activity activity, Object params, OUniAuthCallBack callBack) {
        sActivity = activity;
        sAuth = true;
        callBack.onAuthSuccess();
    }

    public static boolean isAuth() {
        return sAuth;
    }

    /** Opens the sign-in dialog: 登录 signs the user in, 取消 cancels. */
    public static void login(final Activity activity, final OUniLoginCallBack callBack) {
        sLoginCallBack = callBack;
        final String userName = System.getProperty("ouni.username", "player001");
        new AlertDialog.Builder(activity)
                .setTitle("账号登录")
                .setMessage("账号：" + userName)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] speed = System.getProperty("ouni.speed", "1,1,10").split(",");
                        sUser = new OUniUserInfo(userName, UUID.randomUUID().toString().replace("-", ""),
                                new OUniUserInfo.H5SpeedConfig(Integer.parseInt(speed[0].trim()),
                                        Double.parseDouble(speed[1].trim()), Double.parseDouble(speed[2].trim())));
                        callBack.onLoginSuccess(sUser);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onLoginCanceled();
                    }
                })
                .show();
    }

    public static void registerLogoutCallBack(OUniLogoutCallBack callBack) {
        sLogoutCallBack = callBack;
    }

    public static void logoutAccount() {
        sUser = null;
        if (sLogoutCallBack != null) {
            sLogoutCallBack.onLogoutSuccess();
        }
    }

    /** The SDK's own switch-account button: the game is told, then the sign-in dialog opens. */
    public static void switchAccount() {
        sUser = null;
        if (sLogoutCallBack != null) {
            sLogoutCallBack.onSwitch();
        }
        if (sLoginCallBack != null) {
            login(sActivity, sLoginCallBack);
        }
    }

    public static void exit(Activity activity, OUniExitCallBack callBack) {
        callBack.onExit();
    }

    public static void pay(Activity activity, OUniPayParams params, OUniPayCallBack callBack) {
        Log.i(TAG, "pay " + params);
        callBack.onPayFailed();
    }

    public static void setUserGameRole(Activity activity, String userName, OUniRoleInfo roleInfo) {
        Log.i(TAG, "setUserGameRole " + userName + " " + roleInfo);
    }

    public static String getUserName() {
        return sUser == null ? null : sUser.getUserName();
    }

    public static String getToken() {
        return sUser == null ? null : sUser.getToken();
    }

    public static int getScreenType() {
        return sActivity != null && sActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? SCREEN_LAND : SCREEN_PORT;
    }
}
