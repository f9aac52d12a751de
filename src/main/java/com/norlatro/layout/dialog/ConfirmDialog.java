/*
 * Builds a two-button confirmation dialog, looking up its layout and views by resource name at
 * runtime. The same rules apply to both buttons, so an empty right text hides that button too.
 */
package com.norlatro.layout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 提示确认框：左按钮文字为空时只显示右按钮，按钮没有监听时点击关闭对话框
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, String title, String message, String leftText, String rightText,
                         View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close it; only the buttons can.
        setCancelable(false);
        setContentView(id("mixsdk_dialog_confirm", "layout"));
        ((TextView) findViewById(id("mixsdk_confirm_title", "id"))).setText(title);
        ((TextView) findViewById(id("mixsdk_confirm_message", "id"))).setText(message);
        initButton((TextView) findViewById(id("mixsdk_confirm_left", "id")), leftText, leftListener);
        initButton((TextView) findViewById(id("mixsdk_confirm_right", "id")), rightText, rightListener);
    }

    private void initButton(TextView button, String text, View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // A given listener replaces the dismiss, so it must close the dialog itself if that is
        // wanted.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int id(String name, String type) {
        // Looks up the name in the app's own package and gives 0 when the name is missing.
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
