/*
 * Lazily created singleton that keeps at most one speed dialog: opening a new one dismisses the
 * old one, and closing dismisses the dialog and forgets it.
 */
package com.dranolix.webshell.speed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 自定义的dialog管理类
 */

public class DialogManager {
    private static DialogManager mDialogManager;

    public static DialogManager getInstance() {
        if (mDialogManager == null) {
            mDialogManager = new DialogManager();
        }
        return mDialogManager;
    }

    private SpeedDialog mSpeedDialog;

    public SpeedDialog showSpeedDialog(Context context, double seekbarMin, double seekbarMax, ActionCallBack actionCallBack) {
        // Any dialog still tracked is dismissed before the new one is built.
        if (mSpeedDialog != null) {
            closeSpeedDialog();
        }
        mSpeedDialog = new SpeedDialog(context, seekbarMin, seekbarMax, actionCallBack);
        mSpeedDialog.show();
        // Every dismissal, including back or cancel, clears the tracked reference. A replaced
        // dialog's dismissal arrives later and leaves the dialog that replaced it alone.
        mSpeedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == mSpeedDialog) {
                    closeSpeedDialog();
                }
            }
        });
        return mSpeedDialog;
    }

    public void closeSpeedDialog() {
        if (mSpeedDialog != null) {
            mSpeedDialog.dismiss();
        }
        // Cleared at once, so a direct close also leaves the later listener call with no match and
        // nothing to do.
        mSpeedDialog = null;
    }

    public boolean isSpeedDialogShow() {
        // False when no dialog is tracked.
        if (mSpeedDialog == null)
            return false;
        return mSpeedDialog.isShowing();
    }
}
