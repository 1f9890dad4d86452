/*
 * Tells the user the wired attachment failed and lets them retry or leave. The message depends on
 * whether the wizard context's attach stage is Timeout; any other stage shows the server-error
 * text. Retry starts the fallback flow, and Back finishes the wizard with false.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.camera.attach.CameraAttachment;
import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;

public final class WiredCameraConnectionError extends BaseWizardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.log(null);

        setContentView(R.layout.wizard2_wired_camera_connection_timeout);
        setWizardTitleRes(R.string.wizard_sn_method_timeout_header);
    }

    @Override
    protected void setupContent() {

        // Only the Timeout stage gets the timeout text; every other stage, including no stage,
        // shows the server-error text.
        final int message = getWizardContext().getAttachStage() == CameraAttachment.AttachState.Timeout ? R.string
                .wizard_sn_method_timeout_message
                : R.string.wizard_sn_method_server_error;

        final TextView messageBar = (TextView) findViewById(R.id.connection_error_message);
        messageBar.setText(message);

        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFallback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back ends the wizard with false instead of returning to the scanning step.
        WizardNavigator.finishWizard(this, false, getCameraMapHolder(), getWizardContext(),
                getSharedSettings()
        );
    }
}
