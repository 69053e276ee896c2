package com.samsung.vvm.testing;

import com.samsung.vvm.messaging.MessagingControllerThread;

import org.robolectric.util.ReflectionHelpers;

import java.util.Queue;

/**
 * Waits until the app's background work has settled: the command thread (thMessagingController)
 * has run every queued command and waits for the next one, no AsyncTask worker is running, and this
 * has held for a second (finished commands often queue follow-ups through callbacks). Tests that
 * start IMAP work call it before stopping the stand-in server, so nothing of theirs is left running
 * or retrying into the next test of the same JVM.
 */
public final class AppIdle {
    private AppIdle() {
    }

    public static void await() {
        Queue<?> queue = ReflectionHelpers.getStaticField(MessagingControllerThread.class, "commandQueue");
        long[] idleSince = {0};
        Poll.until("the app's background work to settle", 60000, () -> {
            if (!queue.isEmpty() || busy()) {
                idleSince[0] = 0;
                return false;
            }
            long now = System.currentTimeMillis();
            if (idleSince[0] == 0) idleSince[0] = now;
            return now - idleSince[0] >= 1000;
        });
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ("thMessagingController".equals(name) && thread.getState() != Thread.State.WAITING) return true;
            if (name.startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }
}
