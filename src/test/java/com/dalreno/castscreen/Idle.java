package com.dalreno.castscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feedback.AppUtils;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for work that answers from other threads; taps
 * and reads views as a user would.
 */
final class Idle {

    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * A tap after a pause: the last tap's time, kept from earlier tests while Robolectric's clock
     * starts anew, is forgotten first.
     */
    static void tap(View view) {
        try {
            java.lang.reflect.Field lastTap = AppUtils.class.getDeclaredField("lastTap");
            lastTap.setAccessible(true);
            lastTap.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }
}
