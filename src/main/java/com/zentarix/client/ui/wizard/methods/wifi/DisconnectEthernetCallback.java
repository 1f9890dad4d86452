/*
 * Completion listener that, once the Wi-Fi switch succeeds, asks the enclosing step to show its
 * disconnect-Ethernet dialog.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

class DisconnectEthernetCallback extends NetworkChoose.ConnectCallbackBase {

    final NetworkChoose outer;

    DisconnectEthernetCallback(final NetworkChoose outer) {
        // ConnectCallbackBase is an inner class, so its constructor must be bound to an enclosing
        // NetworkChoose instance.
        outer.super();
        this.outer = outer;
    }

    @Override
    protected void onSucceeded() {
        outer.showDisconnectEthernetDialog();
    }
}
