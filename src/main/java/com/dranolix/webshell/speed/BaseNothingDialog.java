/*
 * Base for dialogs tied to an Activity context: the constructor rejects the application context
 * and sets up an untitled, transparent, non-cancelable window. onCreate runs on the first show and
 * sets the subclass's content view before calling initDialog, so views can be looked up there.
 * show styles the window with a dimmed background and keyboard focus.
 */
package com.dranolix.webshell.speed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义Dialog基类，所有的自定义Dialog都要继承此类
 */
public abstract class BaseNothingDialog extends Dialog {
    protected Context mContext;

    public Context getBaseContext() {
        return mContext;
    }

    public View mContentView;

    private void initBaseView() {
    }

    public abstract void initDialog();


    public BaseNothingDialog(Context context) {
        super(context);
        if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("BaseNothingDialog of Context can't be ApplicationContext!!!");
        }
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the content is printed and swallowed, so the dialog stays up
        // without its full setup.
        try {
            mContentView = getContentView();
            setContentView(mContentView);
            initBaseView();
            initDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public abstract View getContentView();

    @Override
    public void show() {
        // The window is shown only for a live Activity, but the attributes below are applied
        // either way.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            super.show();
        }
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Clearing these flags lets the dialog take focus and input-method input, so its
            // fields can raise the keyboard.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
