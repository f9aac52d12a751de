package com.pudding.resloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the utility library's resource loader: finds resources by name with getIdentifier
 * and inflates or loads them.
 */
public class ReflectResource {
    private static ReflectResource sInstance;
    private final Context mContext;

    private ReflectResource(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ReflectResource getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ReflectResource(context);
        }
        return sInstance;
    }

    private int getId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public Animation getAnim(Context context, String name) {
        return AnimationUtils.loadAnimation(context, getId(name, "anim"));
    }

    public View getWidgetView(View parent, String name) {
        return parent.findViewById(getId(name, "id"));
    }

    public View getLayoutView(String name) {
        return LayoutInflater.from(mContext).inflate(getId(name, "layout"), null);
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }
}
