/*
 * Explains that the entered serial number was not found and offers ways forward. setupContent
 * shows the code from the wizard context in the header and fills the connect-to-PC message with
 * the store link. It also wires three links: retry, desktop help and the feedback screen. Retry
 * goes through startFallback, which first sets manual code input as the target activity.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.FeedbackController;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.PlaceholderStrings;

public class WiredCameraSerialNotFound extends BaseWizardActivity {

    /**
     * The connect-to-PC message is a formatted string with the store-link string inserted into its
     * placeholder.
     */
    private void setConnectPcMessage() {
        final String supportLink = getString(
                R.string.wizard_mac_wired_serial_not_found_connect_pc_link_to_store
        );
        ((TextView) findViewById(R.id.connect_to_pc_message)).setText(
                PlaceholderStrings.getFormattedString(
                        this,
                        R.string.wizard_mac_wired_serial_not_found_connect_pc_message,
                        supportLink
                )
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard2_serial_number_not_found);
        setWizardTitleRes(R.string.wizard_mac_wired_serial_not_found);
    }

    @Override
    public void startFallback() {
        // Sets the target before delegating, so the fallback started from this screen is aimed at
        // manual code input.
        getWizardContext().setTargetActivity(AttachmentCodeManualInput.class);
        super.startFallback();
    }

    @Override
    protected void setupContent() {
        setConnectPcMessage();

        // The code the user entered, read from the wizard context and shown in the header so they
        // can check it.
        final String checkSerialNumber = getWizardContext().getAttachmentCode();

        final String header = getString(
                R.string.wizard_mac_wired_serial_not_found_check_num_header,
                checkSerialNumber
        );

        ((TextView) findViewById(R.id.check_serial_header)).setText(header);

        findViewById(R.id.link_try_again).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry goes through the overridden startFallback, so it also aims at
                        // manual input.
                        startFallback();
                    }
                }
        );

        findViewById(R.id.link_open_instruction).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WizardNavigator.openDesktopHelp(
                                WiredCameraSerialNotFound.this,
                                getWizardContext()
                        );
                    }
                }
        );

        findViewById(R.id.link_support).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WizardNavigator.startActivity(
                                WiredCameraSerialNotFound.this,
                                FeedbackController.class
                        );
                    }
                }
        );
    }
}
