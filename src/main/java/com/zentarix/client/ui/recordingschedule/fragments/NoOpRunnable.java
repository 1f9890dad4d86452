/*
 * Shared Runnable whose run() does nothing; use INSTANCE instead of creating new copies.
 */
package com.zentarix.client.ui.recordingschedule.fragments;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE;
    public final void run() {
    }

    static {
        NoOpRunnable noOpRunnable = new NoOpRunnable();
        INSTANCE = noOpRunnable;
    }
}
