/*
 * Polls a condition while running the main looper, so callbacks that request threads post to it
 * are handled between checks; it also checks that the last toast reports a Volley timeout.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's requests go to the service on their own threads. */
public class Ui {

    public static void waitFor(BooleanSupplier condition) {
        waitFor(15000, condition);
    }

    /** As waitFor, for up to the given milliseconds (a request that times out takes its policy's timeout). */
    public static void waitFor(long millis, BooleanSupplier condition) {
        // The looper is idled before each check and the deadline is tested after it, so a
        // condition that holds at the deadline still passes. The 20 ms sleep is real time, which
        // lets request threads progress.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits up to the given milliseconds for a toast, which must tell that the request timed out. */
    public static void timeoutIsTold(long millis) {
        waitFor(millis, () -> ShadowToast.getLatestToast() != null);
        assertEquals("com.android.volley.TimeoutError", ShadowToast.getTextOfLatestToast());
    }
}
