package com.zentarix.client.ui.recordingschedule.fragments;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a Function0 action to Runnable; each run() calls invoke() once and drops its result.
 */
public final class ActionRunnable implements Runnable {
    final Function0<Unit> action;
    public final void run() {
        this.action.invoke();
    }
    public ActionRunnable(Function0<Unit> action) {
        this.action = action;
    }
}
