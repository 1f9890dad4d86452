/*
 * Confirms a wired attachment, lets the user name the camera and shows Wi-Fi hints. setupContent
 * fills the name field and decides on the Wi-Fi hint. If no cached camera config is available, it
 * refreshes the camera and runs again from onCameraUpdated. The live button, Back and the Save
 * menu item all go through onNextClicked, which either finishes the wizard or renames the camera
 * first.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.widget.BottomNotification;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;

import kotlin.Unit;

import images.CameraImageHelper;

public class WiredCameraConnectionSucceeded extends BaseWizardActivity {

    private CameraImageHelper cameraImageHelper
            = new CameraImageHelper();
    private ScrollView scrollView;
    private EditText cameraNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.log(null);

        setContentView(R.layout.wizard2_wired_camera_connection_succeeded);
        setWizardTitleRes(R.string.wizard_sn_method_success_title);

        getStatusStore().reportScreen(
                this,
                "Добавить камеру - Камера добавлена"
        );
    }

    @Override
    protected void setupContent() {
        disableHomeAsUp();

        final WizardContext wizardContext = getWizardContext();

        final AppCompatImageView cameraImage
                = (AppCompatImageView) findViewById(R.id.camera_image);
        // Uses image index 4 for this screen; the connection steps use indexes 0 to 3.
        cameraImageHelper.showImage(cameraImage, wizardContext.getCameraModel().getFormFactor(), 4);

        scrollView = findViewById(R.id.scroll_view);
        cameraNameEdit = findViewById(R.id.camera_name_edit);

        final String camName = wizardContext.getCameraName();
        // An empty or null name in the wizard context falls back to the camera model's name.
        cameraNameEdit.setText(
                camName == null || camName.isEmpty()
                        ? wizardContext.getCameraModel().getName()
                        : camName
        );

        // Scrolls to the bottom whenever a layout pass happens while the keyboard is open, keeping
        // the name field and buttons in view.
        cameraNameEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardVisible(cameraNameEdit.getRootView())) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        findViewById(R.id.live_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNextClicked(true);
                    }
                }
        );

        final View connectViaWifiHint = findViewById(R.id.connectViaWifiHint);

        // When the camera already joined Wi-Fi successfully and the SSID is not blank, the
        // connect-via-Wi-Fi hint is hidden and a reconnect notice is shown instead.
        if (wizardContext.getConnectionStatus() == WizardContext.ConnectionStatus.SUCCESS
                && wizardContext.getWifiSsid() != null && !kotlin.text.StringsKt.isBlank(
                        wizardContext.getWifiSsid()
                )) {
            connectViaWifiHint.setVisibility(View.GONE);
            showReconnectNotification();
        } else {
            final Camera camera5 = getDefaultCameraContext().getApi5Camera();
            // The cached camera is used only when its raw config map is present; otherwise the
            // camera is refreshed and this method runs again from onCameraUpdated.
            if (camera5 != null && camera5.getRawConfigMap() != null) {
                final boolean isWifiSetupAvailable = CameraFeatures.getHasWifiSetupFeature(
                        camera5
                );
                // Stores the feature result in the wizard context and shows the hint only when
                // Wi-Fi setup is available.
                getWizardContext().setWifiSetupPlugin(isWifiSetupAvailable);
                connectViaWifiHint.setVisibility(
                        isWifiSetupAvailable ? View.VISIBLE : View.GONE
                );
            } else {
                getDefaultCameraContext().updateCameraWithUi(
                        this,
                        this::onCameraUpdated,
                        WiredCameraConnectionSucceeded::ignoreError
                );
            }
        }

        final TextView linkWifiSettings = findViewById(R.id.succeed_status);
        linkWifiSettings.setText(R.string.wizard_wired_method_success_connect_via_wifi_hint_settings);
    }

    private Unit onCameraUpdated(final Camera camera) {
        // The camera argument is not used; setupContent is run again so the hint decision reads
        // the camera context after the refresh.
        setupContent();
        return Unit.INSTANCE;
    }

    /**
     * Error callback for the camera refresh that returns false for every error.
     */
    private static Boolean ignoreError(NetworkError networkError) {
        return false;
    }

    private void onNextClicked(boolean showLive) {
        final WizardContext wizardContext = getWizardContext();
        String newCameraName = cameraNameEdit.getText().toString();
        // A blank name or one equal to the stored name finishes the wizard directly; otherwise the
        // camera is renamed. For example, with the stored name "Cam", an unchanged "Cam" finishes
        // and "Porch" renames.
        if (kotlin.text.StringsKt.isBlank(newCameraName)
                || newCameraName.equals(wizardContext.getCameraName())) {
            WizardNavigator.finishWizard(
                    this, showLive, getCameraMapHolder(), getWizardContext(), getSharedSettings()
            );
        } else {
            WizardNavigator.renameCamera(
                    this,
                    newCameraName,
                    showLive,
                    getCameraMapHolder(),
                    getSharedSettings(),
                    getWizardContext()
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves like the live button but with showLive false.
        onNextClicked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.wizard_success_page_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Save goes through onBackPressed, so it behaves exactly like Back: it saves without
            // opening live view.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showReconnectNotification() {
        final WizardContext wizardContext = getWizardContext();
        WizardContext.ConnectionStatus status = wizardContext.getConnectionStatus();
        String cameraWifiSsid = wizardContext.getWifiSsid();
        // Re-checks the same condition as setupContent, so the notice appears only with a SUCCESS
        // status and a non-blank SSID.
        if (status == WizardContext.ConnectionStatus.SUCCESS
                && cameraWifiSsid != null && !kotlin.text.StringsKt.isBlank(cameraWifiSsid)) {
            final String message = getString(
                    R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to,
                    cameraWifiSsid
            );
            // Shown at the bottom, aligned to the start, for 5000 ms, with the SSID put into the
            // message.
            new BottomNotification(
                    WiredCameraConnectionSucceeded.this,
                    R.id
                            .notifications_wrapper,
                    message,
                    null
            ).setPosition(BottomNotification.NotificationPosition.Bottom)
                    .setDuration(5000L)
                    .setGravity(Gravity.START)
                    .display();
        }
    }
}
