package com.zentarix.client.ui.recordingschedule.fragments;

import gc.t_2;

import functions.a_2;

/**
 * Adapts an a_2 action to Runnable; each run() calls invoke() once and drops its result.
 */
public final class ActionTaskRunnable implements Runnable {
    final a_2<t_2> action;
    public final void run() {
        this.action.invoke();
    }
    public ActionTaskRunnable(a_2<t_2> action) {
        this.action = action;
    }
}
