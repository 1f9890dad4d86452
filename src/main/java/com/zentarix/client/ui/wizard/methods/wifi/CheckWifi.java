/*
 * Wi-Fi check step that reuses the QR step-zero screen, with next leading to NetworkChoose.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import com.zentarix.client.ui.wizard.methods.QrConnectStep0Base;

import app.wizard.flow.WizardNavigator;

public final class CheckWifi extends QrConnectStep0Base {

    @Override
    protected void onNextClicked() {
        WizardNavigator.startActivity(this, NetworkChoose.class);
    }

}
