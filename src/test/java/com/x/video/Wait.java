package com.x.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Test helpers: the stand-in servers, and waiting for worker threads while the main looper runs. */
public class Wait {

    public static void stub() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        poll(condition, true);
    }

    /** Waits, without running the main looper, until a worker thread has queued message what. */
    public static void queued(Handler handler, int what) {
        poll(() -> handler.hasMessages(what), false);
    }

    private static void poll(BooleanSupplier condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
