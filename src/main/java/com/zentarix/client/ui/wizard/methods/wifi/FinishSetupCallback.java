/*
 * Completion listener that reports the final connection as succeeded to the enclosing step.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

class FinishSetupCallback extends NetworkChoose.ConnectCallbackBase {

    final NetworkChoose outer;

    FinishSetupCallback(final NetworkChoose outer) {
        // Binds the inner superclass to the given NetworkChoose instance.
        outer.super();
        this.outer = outer;
    }

    @Override
    protected void onSucceeded() {
        outer.onConnectionSucceeded();
    }
}
