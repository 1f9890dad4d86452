/*
 * Screen that either continues the Wi-Fi setup to CheckWifi or, through back or the bottom link,
 * resets the wizard's connection status to NA, clears the secondary method and opens
 * WiredCameraConnectionSucceeded.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.view.View;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded;

import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

public final class CameraSupportsWifi extends WifiWizardStep {

    @Override
    protected void setupContent() {
        super.setupContent();
        disableHomeAsUp();
    }

    @Override
    protected void setBottomLinkLayout(int id) {
        // The link is made visible here and routed to onBackPressed, so it performs the same reset
        // as the back button.
        View layout = findViewById(id);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onNextClicked() {
        WizardNavigator.startActivity(this, CheckWifi.class);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it clears the Wi-Fi progress in the shared
        // wizard context before opening the wired success screen.
        WizardContext context = getWizardContext();
        context.setConnectionStatus(WizardContext.ConnectionStatus.NA);
        context.setSecondaryMethod(null);
        WizardNavigator.startActivity(this, WiredCameraConnectionSucceeded.class);
    }

    @Override
    protected int getHeaderText() {
        return R.string.wizard_wifi_connect_first_connection_n_title;
    }

    @Override
    protected int getMessageText() {
        return R.string.wizard_wifi_connect_first_connection_message;
    }

    @Override
    protected int getNextButtonText() {
        return R.string.wizard_wifi_connect_to_wifi_button;
    }

    @Override
    protected int getDialogTitle() {
        return R.string.wizard_wifi_connect_camera_to_wifi_title;
    }

    /**
     * Returning true makes the base step use the layout that has a next button.
     */
    @Override
    protected boolean isNextButtonLayout() {
        return true;
    }
}
