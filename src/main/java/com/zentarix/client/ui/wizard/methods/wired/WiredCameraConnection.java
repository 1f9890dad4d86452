/*
 * Walks the user through the wired connection steps while scanning for the camera, one activity
 * instance per step. The step and page numbers travel in the starting intent: each Next starts a
 * new instance with both numbers increased by one, and step 3 is the last one. The step selects
 * the title, image and message. Scanning runs between onResume and onPause. The scan callbacks
 * move to the error screen, the Wi-Fi offer or the success screen on the UI thread.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.wizard.flow.SecondaryMethod;
import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.methods.wifi.CameraSupportsWifi;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.CameraFeatures;

import images.CameraImageHelper;

import scan.ScanStepActivity;

import kotlin.Unit;

public final class WiredCameraConnection extends ScanStepActivity {

    // Camera image shown at each step
    private static final int[] IMAGE_INDEXES = new int[] {
            2,
            3,
            1,
            0,
    };
    private static final String STEP_KEY = "STEP_KEY";
    private static final String PAGE_INDEX = "PAGE_INDEX";
    /**
     * Step read from the intent (default 0); it indexes the title array, the message array and
     * IMAGE_INDEXES.
     */
    private int step;
    /**
     * Number of paginator segments to mark as done; it advances together with step on each Next.
     */
    private int pageIndex;
    private CameraImageHelper cameraImageHelper
            = new CameraImageHelper();

    /**
     * Bundle carrying only the page index; the step extra is absent, so a screen opened with these
     * arguments starts at step 0.
     */
    public static Bundle createArguments(int pageIndex) {
        Bundle arguments = new Bundle();
        arguments.putInt(PAGE_INDEX, pageIndex);
        return arguments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.log(null);

        step = getIntent().getIntExtra(STEP_KEY, 0);
        pageIndex = getIntent().getIntExtra(PAGE_INDEX, 0);

        setContentView(R.layout.wizard2_wired_camera_connection);

        setWizardTitle(
                getResources().getStringArray(R.array.wizard_sn_method_steps_titles)[step]
        );
    }

    @Override
    protected void onResume() {
        // Scanning runs only while the screen is in the foreground; onPause stops it before
        // calling super.
        super.onResume();
        startScanning();
    }

    @Override
    protected void onPause() {
        stopScanning();
        super.onPause();
    }

    @Override
    protected void setupContent() {
        // Paginator
        final LinearLayout paginator = (LinearLayout) findViewById(R.id
                .wizard2_paginator_layout);
        // Colors the first pageIndex segments as done: with pageIndex 2, children 0 and 1 get the
        // success color and the rest keep their look.
        for (int num = 0; num < paginator.getChildCount(); num++) {
            final View child = paginator.getChildAt(num);
            if (num < pageIndex) {
                child.setBackgroundColor(ContextCompat.getColor(this, R.color.success));
            }
        }

        final WizardContext wizardContext = getWizardContext();

        // Image
        final AppCompatImageView cameraImage
                = (AppCompatImageView) findViewById(R.id.camera_image);
        cameraImageHelper.showImage(cameraImage, wizardContext.getCameraModel().getFormFactor(),
                IMAGE_INDEXES[step]);

        final String[] messages
                = PlaceholderStrings.getStringArray2(this, R.array
                .wizard_sn_method_steps_messages);
        CharSequence message = messages[step];

        // Only the last step's message has placeholders replaced before it is shown.
        if (step == 3) {
            message = PlaceholderStrings.replacePlaceholders(message);
        }
        // Message bar
        final TextView messageBar = (TextView) findViewById(R.id.message);
        messageBar.setText(message);

        final View nextButton = findViewById(R.id.next);

        // The last step waits for detection: it shows a progress bar, hides Next and offers
        // cancel, which starts the fallback flow; earlier steps hide cancel and advance with Next.
        if (step == 3) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startFallback();
                        }
                    }
            );
            nextButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a new instance for the next step rather than updating this one; from
                    // step 2 the new step is 3, the waiting step.
                    final int newStep = step + 1;
                    final int newPageIndex = pageIndex + 1;
                    final Intent intent = new Intent(
                            WiredCameraConnection.this, WiredCameraConnection.class
                    );
                    intent.putExtra(STEP_KEY, newStep);
                    intent.putExtra(PAGE_INDEX, newPageIndex);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onConnectionFailed() {
        // Navigation is posted to the UI thread because it starts an activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WizardNavigator.startActivity(
                        WiredCameraConnection.this,
                        WiredCameraConnectionError.class
                );
            }
        });
    }

    @Override
    public void onConnectionTimeout() {
        // A timeout leads to the same error screen as a failure; that screen picks its message
        // from the wizard context's attach stage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WizardNavigator.startActivity(
                        WiredCameraConnection.this,
                        WiredCameraConnectionError.class
                );
            }
        });
    }

    @Override
    public void onCameraDetected() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              final WizardContext wizardContext = getWizardContext();

                              // Stores the detected server and camera ids in shared settings
                              // before refreshing the camera, so the refresh works on the camera
                              // just found.
                              getSharedSettings().setCamera(
                                      wizardContext.getServerId(),
                                      wizardContext.getCameraId()
                              );

                              getDefaultCameraContext().updateCameraWithUi(
                                      WiredCameraConnection.this,
                                      (camera) -> {
                                          // A camera with the Wi-Fi setup feature sets the status
                                          // to NA and the secondary method to ETHERNET_WIFI, then
                                          // offers Wi-Fi setup; a null camera or one without the
                                          // feature goes to the success screen.
                                          if (camera != null && CameraFeatures.getHasWifiSetupFeature(camera)) {
                                              wizardContext.setConnectionStatus(WizardContext.ConnectionStatus.NA);
                                              wizardContext.setSecondaryMethod(SecondaryMethod.ETHERNET_WIFI);
                                              WizardNavigator.startActivity(
                                                      WiredCameraConnection.this,
                                                      CameraSupportsWifi.class
                                              );
                                          } else {
                                              WizardNavigator.startActivity(
                                                      WiredCameraConnection.this,
                                                      WiredCameraConnectionSucceeded.class
                                              );
                                          }
                                          return Unit.INSTANCE;
                                      },
                                      WiredCameraConnection::ignoreError
                              );
                          }
                      }
        );
    }

    /**
     * Error callback for the camera refresh: it returns FALSE for every error and does nothing
     * else.
     */
    private static Boolean ignoreError(NetworkError networkError) {
        return Boolean.FALSE;
    }
}
