/*
 * Shows the wizard's connection error screen, whose retry button calls startFallback and whose 5
 * GHz hint appears only when the camera model lacks 5 GHz Wi-Fi.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.os.Bundle;
import android.view.View;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;

import app.wizard.flow.WizardNavigator;

public class StepXError extends BaseWizardActivity {

    @Override
    public void onBackPressed() {
        // After the base back handling, the wizard is finished with toPlayer false, so leaving
        // this screen by back does not open the player.
        super.onBackPressed();
        WizardNavigator.finishWizard(this, false, getCameraMapHolder(),
                getWizardContext(), getSharedSettings());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.write(null);
        setContentView(R.layout.wizard2_connect_qr_step_x_error);
        setWizardTitleRes(R.string.wizard_qr_method_step_error_title);
    }

    @Override
    protected void setupContent() {
        View tryAgainButton = findViewById(R.id.retry_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFallback();
            }
        });
        View hint5ghzView = findViewById(R.id.layout_hint_5ghz);
        hint5ghzView.setVisibility(getWizardContext().getCameraModel().is5ghzWifiAvailable() ? View.GONE : View.VISIBLE);
    }
}
