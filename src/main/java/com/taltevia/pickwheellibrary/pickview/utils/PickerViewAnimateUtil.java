/*
 * Chooses a picker view's show or hide animation from its gravity. Gravity.BOTTOM loads named
 * slide-in or slide-out animation resources through ReflectResource. Any other value gets a short
 * fade built in code.
 */
package com.taltevia.pickwheellibrary.pickview.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pudding.resloader.ReflectResource;

public class PickerViewAnimateUtil {

    private static final int INVALID = -1;

    /**
     * 获取进入与离开动画
     *
     * @param isInAnimation true为进入动画，false为离开动画
     */
    public static Animation getAnimationResource(Context context, int position, boolean isInAnimation) {
        switch (position) {
            case Gravity.BOTTOM:
                return isInAnimation ? ReflectResource.getInstance(context).getAnim(context, "mixsdk_anim_pickerview_slide_in_bottom") : ReflectResource.getInstance(context).
                        getAnim(context, "mixsdk_anim_pickerview_slide_out_bottom");
            default:
                // isInAnimation is not consulted here, so entering and leaving both fade alpha
                // from 0.9 to 1.0 over 100 ms. setFillBefore applies the starting alpha before the
                // animation begins.
                AlphaAnimation animation = new AlphaAnimation(0.9f, 1.0f);
                animation.setDuration(100);
                animation.setFillBefore(true);
                return animation;
        }
    }
}
