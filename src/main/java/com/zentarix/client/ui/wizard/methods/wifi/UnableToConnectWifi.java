/*
 * Failure screen shown after a Wi-Fi connection attempt fails. Its next action picks the
 * destination from the secondary method and the connection status set by NetworkChoose. A
 * debuggable build can go to the Ethernet cable step, and every other case, like back, opens
 * camera settings.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;

import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardContext.ConnectionStatus;
import app.wizard.flow.WizardNavigator;

public final class UnableToConnectWifi extends WifiWizardStep {

    @Override
    protected void setupContent() {
        super.setupContent();
        // Shows a close icon in the action bar.
        setActionBarCustomView(R.drawable.vector_close);
    }

    @Override
    protected int getHeaderText() {
        return R.string.wizard_wifi_connect_ethernet_title;
    }

    @Override
    protected int getMessageText() {
        return R.string.wizard_wifi_connect_ethernet_message;
    }

    @Override
    protected void onNextClicked() {
        final WizardContext wizardContext = getWizardContext();
        // Example: with WIFI_WIFI and FAILED_CONNECTION_RESTORED, camera settings open; with
        // FAILED_CONNECTION_LOST in a debuggable build, the Ethernet cable step opens instead.
        switch (wizardContext.getSecondaryMethod()) {
            case ETHERNET_WIFI:
                if (AppUtils.isDebuggable(this)) {
                    WizardNavigator.startActivity(this, ConnectEthernetCable.class);
                } else {
                    WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                            getSharedSettings(), getCameraMapHolder(), getWizardContext());
                }
                break;
            case RECONNECT:
            case WIFI_WIFI:
                if (wizardContext.getConnectionStatus() == ConnectionStatus.FAILED_CONNECTION_LOST) {
                    if (AppUtils.isDebuggable(this)) {
                        WizardNavigator.startActivity(this, ConnectEthernetCable.class);
                    } else {
                        WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                                getSharedSettings(), getCameraMapHolder(), getWizardContext());
                    }
                } else {
                    WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                            getSharedSettings(), getCameraMapHolder(), getWizardContext());
                }
                break;
            default:
                // Any other method ends in an exception rather than a silent no-op.
                throw new IllegalArgumentException("Unknown change connection method");
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to camera settings rather than to the previous wizard step.
        WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                getSharedSettings(), getCameraMapHolder(), getWizardContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen under a fixed name to the status store.
        getStatusStore().reportScreen(
                this,
                "Подключение WiFi – не удалось подключиться");
    }

    @Override
    protected int getDialogTitle() {
        return R.string.wizard_wifi_reconnect_to_wifi_err_dialog_title;
    }
}
