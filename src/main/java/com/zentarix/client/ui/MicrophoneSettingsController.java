/*
 * Edits a camera's microphone settings with a sound toggle and a sensitivity seekbar, each shown
 * only when the camera reports that feature. setupViews fills the controls from the default camera
 * and runs again when the camera loads or a sensitivity value arrives. onResume starts those loads
 * when data is missing. The sensitivity section follows the toggle and is hidden while it is
 * unchecked. Saving sends a value only for active controls, then cancels the matching cached call
 * and closes.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.ObservableCall;
import com.zentarix.client.widget.SettingsSeekbarItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.cameraconfig.PointInIntRangeConfig;

import kotlin.Unit;
import locator.ServiceLocator;
import logging.Logger;

public final class MicrophoneSettingsController extends ConfirmBackActivity {

    /**
     * Kept so the live data observer is registered at most once across repeated onResume calls.
     */
    private Observer<Integer> sensitivityObserver;

    private View sensLayout;
    private SettingsToggleItem onOffToggle;

    /**
     * Sensitivity placed on the seekbar when the views were built, or 0 when no value is known.
     */
    private int micSensitivity;
    private SettingsSeekbarItem sensitivitySeekbar;
    private final Logger logger = ServiceLocator.get(Logger.class);

    @SuppressWarnings("deprecation")
    private boolean hasSensitivityFeature(Camera camera) {
        return CameraFeatures.getHasMicrophoneSensitivityFeature(camera)
                || camera.getMicrophoneConfig().getMicrophoneSensitivityConfig() != null;
    }

    @SuppressWarnings("deprecation")
    private boolean hasMuteFeature(Camera camera) {
        return CameraFeatures.getHasMuteSoundFeature(camera)
                || camera.getMicrophoneConfig().getMicrophoneEnabledConfig() != null;
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, MicrophoneSettingsController.class);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();
        setTitle(R.string.microphone_Title);

        sensLayout = findViewById(R.id.sens_layout);

        View onOffLayout = findViewById(R.id.onoff_layout);
        onOffToggle = (SettingsToggleItem) findViewById(R.id.itemOnOff);

        // With no camera the controls stay as inflated. onResume then loads the camera, and
        // onCameraUpdated runs setupViews again.
        Camera cam = getDefaultCameraContext().getApi5Camera();
        if (cam == null) {
            return;
        }

        boolean muteFeatureAvailable = hasMuteFeature(cam);
        boolean sensitivityFeatureAvailable = hasSensitivityFeature(cam);

        if (muteFeatureAvailable) {
            onOffToggle.setChecked(cam.isSoundEnabled());
            // Checking or unchecking the toggle shows or hides the sensitivity section straight
            // away, but only if sensitivity is supported.
            onOffToggle.setOnCheckedChangeListener((c, v) -> updateSensLayoutVisibility(sensitivityFeatureAvailable, c, v));
            logger.debug("MicrophoneSettings, sound mute: " + !cam.isSoundEnabled());
        } else {
            onOffLayout.setVisibility(View.GONE);
            logger.debug("MicrophoneSettings, sound mute n/a");
        }

        sensitivitySeekbar = (SettingsSeekbarItem) findViewById(R.id.sensitivity);
        if (sensitivityFeatureAvailable) {
            int maxValue = 0;
            // Cloud-config cameras take both value and range from the config, and the max stays 0
            // when that config is absent. Other cameras use the separately loaded value with a
            // fixed max of 20.
            if (CameraFeatures.getHasCloudConfigFeature(cam)) {

                if (cam.getMicrophoneConfig().getMicrophoneSensitivityConfig() == null) {
                    micSensitivity = 0;
                } else {
                    PointInIntRangeConfig config = cam.getMicrophoneConfig().getMicrophoneSensitivityConfig();
                    micSensitivity = config.getChosenPoint();
                    // getLast is the top of the range, so a range of 0..10 gives a seekbar max of
                    // 10.
                    maxValue = config.getRange().getLast();
                }

            } else {
                Integer sensitivity = getDefaultCameraContext().getMicSensitivity();
                if (sensitivity == null) {
                    micSensitivity = 0;
                } else {
                    micSensitivity = sensitivity;
                }
                maxValue = 20;
            }
            sensitivitySeekbar.setProgress(micSensitivity);
            sensitivitySeekbar.setMax(maxValue);
        }

        // The sensitivity section stays visible only when the feature exists and the toggle is
        // checked.
        if (sensitivityFeatureAvailable && (onOffToggle == null || onOffToggle.isChecked())) {
            logger.debug("MicrophoneSettings, mic sens: " + micSensitivity);
        } else {
            sensLayout.setVisibility(View.GONE);
            logger.debug("MicrophoneSettings, mic sens n/a");
        }
    }

    private void updateSensLayoutVisibility(boolean sensitivityFeatureAvailable, CompoundButton button, boolean isChecked) {
        if (isChecked && sensitivityFeatureAvailable) {
            sensLayout.setVisibility(View.VISIBLE);
        } else {
            sensLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDiscard() {
        finish();
        logger.debug("MicrophoneSettings finished");
    }

    @Override
    public void onSave() {
        Camera cam = getDefaultCameraContext().getApi5Camera();
        if (cam == null) {
            return;
        }

        boolean muteFeatureAvailable = hasMuteFeature(cam);
        boolean sensitivityFeatureAvailable = hasSensitivityFeature(cam);

        // A null value means the setting is not sent. That happens when the feature is missing or
        // the control reports it is not active. Otherwise the value sent for the toggle is the
        // inverse of its checked state.
        Boolean enabled = muteFeatureAvailable && onOffToggle.isActive() ? !onOffToggle.isChecked() : null;
        Integer sensitivity = sensitivityFeatureAvailable && sensitivitySeekbar.isActive() ? sensitivitySeekbar.getProgress() : null;

        // The camera read here is captured for onCameraLoaded, which the save helper is given as
        // its callback.
        CameraFeedBinder.saveCameraSettingsWithUi(this, getDefaultCameraContext().getCameraFeed(), enabled, sensitivity, () -> onCameraLoaded(cam));
    }

    private Unit onCameraLoaded(Camera camera) {
        // Cancels the cloud config feed for config-based cameras, or the separate sensitivity call
        // for the others, then closes through onDiscard.
        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            getDefaultCameraContext().getCameraFeed().cancel();
        } else {
            getDefaultCameraContext().getMicSensitivityLiveData().cancel();
        }
        onDiscard();
        return Unit.INSTANCE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug(null);

        setContentView(R.layout.microphone_settings);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Camera camera = getDefaultCameraContext().getApi5Camera();
        // A missing camera or config map starts a load with progress UI. On success
        // onCameraUpdated rebuilds the views, and every error goes to ignoreError.
        if (camera == null || camera.getRawConfigMap() == null) {
            getDefaultCameraContext().updateCameraWithUi(this, this::onCameraUpdated, MicrophoneSettingsController::ignoreError);
        } else {

            // Only cameras with the sensitivity flag and no cloud config read sensitivity from
            // their own call, and only while no value is cached yet.
            if (CameraFeatures.getHasMicrophoneSensitivityFeature(camera) && !CameraFeatures.getHasCloudConfigFeature(camera)) {
                if (getDefaultCameraContext().getMicSensitivity() == null) {
                    ObservableCall<Integer> call = getDefaultCameraContext().getMicSensitivityLiveData();
                    this.<Integer>createRequest()
                            .setMessageRes(R.string.vEvents_msgLoading)
                            .cancelable(false)
                            .enqueueWithData(call, () -> null);
                    call.cancel();

                    // The observer is tied to this activity's lifecycle and reruns setupViews on
                    // each non-null value.
                    if (sensitivityObserver == null) {
                        sensitivityObserver = (v) -> onSensitivityChanged(v);
                        getDefaultCameraContext().getMicSensitivityLiveData().getLiveData().observe(this, sensitivityObserver);
                    }
                }
            }
        }
    }

    private Unit onCameraUpdated(Camera camera) {
        setupViews();
        return Unit.INSTANCE;
    }

    /**
     * Returns true for every error, whatever its kind.
     */
    private static Boolean ignoreError(NetworkError networkError) {
        return true;
    }


    private void onSensitivityChanged(Integer value) {
        if (value != null) {
            setupViews();
        }
    }

}
