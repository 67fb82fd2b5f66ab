/*
 * Test helpers for Robolectric's paused main looper: until polls a condition for at most about 10
 * seconds, running the looper's queued messages on each pass, and advance moves the looper's clock
 * on so that delayed messages run.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the paused main looper until a condition holds, with a bounded wait. */
public final class Loop {
    private Loop() {
    }

    /** Idles the main looper (letting background threads post to it) until done() is true. */
    public static void until(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives background threads time to post to the looper before the next
                // idle, and done is checked again after every idle.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // The timeout and any AssertionError thrown by done reach the test unwrapped; only
            // other exceptions are wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
