/*
 * Step asking for an Ethernet cable: next opens camera settings when the wizard's connection
 * status is failed and otherwise continues to CheckWifi, and back behaves as next unless the
 * wizard is reconnecting without a failure.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;

import com.extcam.cameraviewer.R;

import app.wizard.flow.SecondaryMethod;
import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

public final class ConnectEthernetCable extends WifiWizardStep {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getStatusStore().setStatus(this, "Подключение WiFi – подключите Ethernet-кабель");
    }

    @Override
    protected void onNextClicked() {
        WizardContext wizardContext = getWizardContext();
        // A failed status skips the Wi-Fi check and goes straight to camera settings.
        if (WizardContext.ConnectionStatus.isFailed(wizardContext.getConnectionStatus())) {
            WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                    getSharedSettings(), getCameraMapHolder(), getWizardContext());
        } else {
            WizardNavigator.startActivity(this, CheckWifi.class);
        }
    }

    @Override
    public void onBackPressed() {
        WizardContext wizardContext = getWizardContext();
        // Only a reconnect with a status that is not failed uses normal back; every other case
        // runs onNextClicked instead.
        if (wizardContext.getSecondaryMethod() == SecondaryMethod.RECONNECT
                && !WizardContext.ConnectionStatus.isFailed(wizardContext.getConnectionStatus())) {
            super.onBackPressed();
        } else {
            onNextClicked();
        }
    }

    @Override
    protected int getHeaderText() {
        return R.string.wizard_wifi_connect_cable_title;
    }

    @Override
    protected int getMessageText() {
        return R.string.wizard_wifi_connect_cable_message;
    }

    @Override
    protected int getDialogTitle() {
        return R.string.wizard_wifi_connect_cable_toolbar_title;
    }
}
