/*
 * Polls a condition between idles of the Robolectric main looper, so a test can wait for work done
 * on other threads that posts its result back to the main thread.
 */
package com.app.coffindancer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until background work has answered, for at most a minute. */
public final class Wait {
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle delivers results posted during the last sleep before the condition is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
