/*
 * Robolectric tests of WheelView's inertial scrolling and its end stops, and of
 * PickerViewAnimateUtil choosing between a slide and a fade. wheel() builds an eight-item wheel
 * measured 300 px wide, and fling() sends a three-event swipe. settle() reads the private mFuture
 * field by reflection and polls until it is null. slideY() reads an animation's vertical offset at
 * a given time, so the slide can be checked without running it.
 */
package com.taltevia.pickwheellibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.taltevia.pickwheellibrary.pickview.utils.PickerViewAnimateUtil;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** On an xxhdpi screen, as on most phones: an item is 120 px high. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PickWheelTest {

    private static WheelView wheel(boolean loop, int initPosition) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            items.add("item " + i);
        }
        wheel.setItems(items);
        wheel.setLoop(loop);
        wheel.setCurrentItem(initPosition);
        // A height spec of 0 is UNSPECIFIED with size 0, so the wheel chooses its own height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        return wheel;
    }

    /** A quick swipe: up for a positive distance, down for a negative one. */
    private static void fling(WheelView wheel, int distance) {
        long t = SystemClock.uptimeMillis();
        // The swipe covers the whole distance in 20 ms, with its midpoint at 10 ms; a distance of
        // 200 moves y from 400 through 300 to 200, a fast release.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 400 - distance / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 400 - distance, 0));
    }

    /** Lets the inertia run out: the wheel's timer task ends, then its handler settles it. */
    private static void settle(WheelView wheel) throws Exception {
        Field future = WheelView.class.getDeclaredField("mFuture");
        future.setAccessible(true);
        // Polls at most 500 times at 10 ms, about 5 s, while the private mFuture field is still
        // set.
        for (int i = 0; i < 500 && future.get(wheel) != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flingScrollsWithInertiaAndStopsOnAnItem() throws Exception {
        WheelView wheel = wheel(true, 3);
        fling(wheel, 200);
        settle(wheel);
        // Total scroll divided by the 120 px item height gives the items travelled; the scroll
        // must end on a whole item and cover more than one.
        float items = wheel.getTotalScrollY() / wheel.getItemHeight();
        assertTrue(items > 1);
        assertEquals(Math.round(items), items, 0f);
        // With looping, the index wraps: starting at 3 and scrolling 6 items gives (3 + 6) % 8 =
        // 1.
        assertEquals((3 + Math.round(items)) % 8, wheel.getCurrentItem());
    }

    @Test
    public void withoutLoopAFlingStopsAtTheFirstOrLastItem() throws Exception {
        WheelView wheel = wheel(false, 3);
        fling(wheel, 600);
        settle(wheel);
        // From item 3 an upward fling stops at the last item, 7, which is 4 items, or 480 px, of
        // scroll.
        assertEquals(7, wheel.getCurrentItem());
        assertEquals(4 * wheel.getItemHeight(), wheel.getTotalScrollY(), 0f);
        fling(wheel, -600);
        settle(wheel);
        assertEquals(0, wheel.getCurrentItem());
        // The downward fling stops at item 0; total scroll is counted from the start at item 3, so
        // it ends at −3 items, or −360 px.
        assertEquals(-3 * wheel.getItemHeight(), wheel.getTotalScrollY(), 0f);
    }

    /** Where a slide has moved its view at time ms, in a parent 1000 px high. */
    private static float slideY(Animation slide, long time) {
        // The parent height of 1000 is what the asserted 1000 px offsets of the bottom slide
        // equal.
        slide.initialize(100, 100, 100, 1000);
        // With a start time of 0, the time passed to getTransformation is the time elapsed since
        // the start.
        slide.setStartTime(0);
        Transformation transformation = new Transformation();
        slide.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_Y is the vertical translation in the animation's matrix.
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void bottomGravitySlidesAndOtherPositionsFade() {
        Context context = RuntimeEnvironment.getApplication();
        Animation in = PickerViewAnimateUtil.getAnimationResource(context, Gravity.BOTTOM, true);
        Animation out = PickerViewAnimateUtil.getAnimationResource(context, Gravity.BOTTOM, false);
        assertTrue(in instanceof TranslateAnimation && out instanceof TranslateAnimation);
        // Sliding in moves from 1000 px below to 0 by 250 ms; sliding out, checked next, goes the
        // other way.
        assertEquals(1000, slideY(in, 0), 0f);
        assertEquals(0, slideY(in, 250), 0f);
        assertEquals(0, slideY(out, 0), 0f);
        assertEquals(1000, slideY(out, 250), 0f);
        // Any gravity other than BOTTOM, such as CENTER here, gives a 100 ms fade.
        Animation fade = PickerViewAnimateUtil.getAnimationResource(context, Gravity.CENTER, true);
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(100, fade.getDuration());
    }
}
