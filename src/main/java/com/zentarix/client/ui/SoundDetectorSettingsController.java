/*
 * Edits a camera's sound detector: an on/off switch and a sensitivity toggle with four levels. The
 * values come from one of two sources depending on the camera's cloud-config feature: the camera's
 * own sound detector config, or a separately fetched SoundDetector held by the default camera
 * context. onResume fetches whatever is missing, either the camera's config map or the detector
 * through live data, and loadSettings rebuilds the views when data arrives. onSave converts the
 * chosen level for the applicable source and pushSettings sends it. onSaveFinished closes the
 * screen on success and offers a retry on failure.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.SoundDetectorUpdateUtils;
import com.zentarix.client.utility.kt.ObservableCall;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.SoundDetector;
import com.zentarix.sdk.network.data.v5.SoundDetectorSensitivity;
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig;
import com.zentarix.sdk.network.data.v5.cameraconfig.PointInIntRangeConfig;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCallState;

import locator.ServiceLocator;
import kotlin.Unit;
import logging.Logger;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

public final class SoundDetectorSettingsController extends ConfirmBackActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private MultiStateToggleButton sensitivityToggle;

    /**
     * Created once and registered against this activity's lifecycle; the null check keeps repeated
     * onResume calls from adding duplicate observers.
     */
    private Observer<SoundDetector> detectorObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        setContentView(R.layout.sound_detector_settings);
        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Camera camera = getDefaultCameraContext().getApi5Camera();
        // Without a camera or its raw config, the camera is updated first and onCameraUpdated
        // reloads the views; ignoreError answers true for every error.
        if (camera == null || camera.getRawConfigMap() == null) {
            getDefaultCameraContext().updateCameraWithUi(this, this::onCameraUpdated, SoundDetectorSettingsController::ignoreError);
            return;
        }

        // A detector fetch is needed only for cameras that have the sound detector feature and
        // lack cloud config, where the settings are not in the camera config, and only while no
        // detector is held yet.
        if (CameraFeatures.getHasSoundDetectorFeature(camera) && !CameraFeatures.getHasCloudConfigFeature(camera) && getDefaultCameraContext().getSoundDetector() == null) {
            final ObservableCall<SoundDetector> soundDetectorObservableCall = getDefaultCameraContext().getSoundDetectorLiveData();
            // Shows a non-cancelable loading message while the detector live-data call runs.
            this.<SoundDetector>createRequest().setMessageRes(R.string.vEvents_msgLoading)
                    .cancelable(false)
                    .enqueueWithData(soundDetectorObservableCall, SoundDetectorSettingsController::noDetectorValue);
            soundDetectorObservableCall.cancel();

            if (detectorObserver == null) {
                SoundDetectorSettingsController v = this;
                this.detectorObserver = sensitivity -> {
                    v.onDetectorChanged(sensitivity);
                };
                getDefaultCameraContext().getSoundDetectorLiveData().getLiveData().observe(this, detectorObserver);
            }
        }
    }

    private static Unit noDetectorValue() {
        return null;
    }

    private static Boolean ignoreError(NetworkError networkError) {
        return true;
    }

    /**
     * Returns Unit so it can be passed as the Kotlin success callback of updateCameraWithUi.
     */
    private Unit onCameraUpdated(Camera camera) {
        loadSettings();
        return Unit.INSTANCE;
    }

    private void onDetectorChanged(SoundDetector detector) {
        // Null emissions are ignored, so the views keep their last state until a detector arrives.
        if (detector != null) {
            loadSettings();
        }
    }

    /**
     * Runs from onCreate and again after each camera or detector update, so it re-finds views and
     * re-attaches listeners every time.
     */
    private void loadSettings() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.vSoundDetectorSettings_txtTitle);

        final Camera camera = getDefaultCameraContext().getApi5Camera();
        // With no camera yet, only the toolbar is set and the controls keep their layout defaults
        // until a later reload.
        if (camera == null) {
            return;
        }

        final boolean isEnabled;
        // A missing enabled config or a missing detector counts as disabled.
        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            final CameraBooleanConfig soundDetectorEnabledConfig = camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig();
            isEnabled = soundDetectorEnabledConfig != null && soundDetectorEnabledConfig.isEnabled();
        } else {
            final SoundDetector soundDetector = getDefaultCameraContext().getSoundDetector();
            isEnabled = soundDetector != null && soundDetector.isEnabled();
        }

        final SettingsToggleItem itemOnOff = findViewById(R.id.itemOnOff);
        itemOnOff.setChecked(isEnabled);
        SoundDetectorSettingsController v = this;
        itemOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            v.onEnabledToggled(buttonView, isChecked);
        });

        updateSensitivityVisibility(isEnabled);

        sensitivityToggle = findViewById(R.id.multiButtonSensitivity);
        // Setting 0 then 1 leaves the toggle at 1 when no sensitivity source exists. Otherwise the
        // listener is attached before the real level is set, and hasSensitivityConfig guarantees
        // that lookup finds its source, so it does not return -1 here.
        sensitivityToggle.setValue(0);
        sensitivityToggle.setValue(1);
        if (hasSensitivityConfig()) {
            sensitivityToggle.setOnValueChangedListener(value -> {
                v.onSensitivityChanged(value);
            });
            sensitivityToggle.setValue(getCurrentSensitivityLevel());
        }
    }

    private void updateSensitivityVisibility(boolean isEnabled) {
        final SettingsGroup titleSensitivity = findViewById(R.id.titleSensitivity);
        final LinearLayout loutSensitivity = findViewById(R.id.loutSensitivity);
        // The sensitivity controls show only when detection is on and the camera exposes a
        // sensitivity source; either condition failing hides both views.
        if (!isEnabled || !hasSensitivityConfig()) {
            titleSensitivity.setVisibility(View.GONE);
            loutSensitivity.setVisibility(View.GONE);
        } else {
            titleSensitivity.setVisibility(View.VISIBLE);
            loutSensitivity.setVisibility(View.VISIBLE);
        }
    }

    private void onEnabledToggled(CompoundButton buttonView, boolean isChecked) {
        // Only visibility follows the switch; nothing is sent until onSave.
        updateSensitivityVisibility(isChecked);
    }

    private void onSensitivityChanged(int value) {
        final SettingsGroup txtSensitivityDesc = findViewById(R.id.txtSensitivityVariantDescription);
        // Toggle values 0 to 3 pick the four description strings; any other value falls back to
        // the first.
        switch (value) {
            case 1:
                txtSensitivityDesc.setText(getString(R.string.vSoundDetectorSettings_txtSensitivity2));
                break;
            case 2:
                txtSensitivityDesc.setText(getString(R.string.vSoundDetectorSettings_txtSensitivity3));
                break;
            case 3:
                txtSensitivityDesc.setText(getString(R.string.vSoundDetectorSettings_txtSensitivity4));
                break;
            case 0:
            default:
                txtSensitivityDesc.setText(getString(R.string.vSoundDetectorSettings_txtSensitivity1));
                break;
        }
    }

    private int getCurrentSensitivityLevel() {
        final Camera camera = getDefaultCameraContext().getApi5Camera();
        if (camera == null) {
            // -1 means no level is known: no camera, no range config, no detector or no
            // sensitivity.
            return -1;
        }

        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            final PointInIntRangeConfig soundDetectorRangeConfig = camera.getSoundDetectorConfig().getSoundDetectorRangeConfig();
            if (soundDetectorRangeConfig == null) {
                return -1;
            }
            final int minSensitivity = soundDetectorRangeConfig.getRange().getFirst();
            final int maxSensitivity = soundDetectorRangeConfig.getRange().getLast();
            // The chosen point is divided by the sum of the range ends, e.g. range 0..100 with
            // point 60 gives 0.6 and level 2, and range 1..10 with point 5 gives 5 / 11 = 0.45 and
            // level 1.
            float percent = (float) soundDetectorRangeConfig.getChosenPoint() / (minSensitivity + maxSensitivity);
            if (percent <= 0.25f) {
                return 0;
            } else if (percent <= 0.5f && percent > 0.25f) {
                return 1;
            } else if (percent <= 0.75f && percent > 0.5f) {
                return 2;
            } else {
                return 3;
            }
        } else {
            final SoundDetector soundDetector = getDefaultCameraContext().getSoundDetector();
            if (soundDetector == null) {
                return -1;
            }
            final SoundDetectorSensitivity sensitivity = soundDetector.getSensitivity();
            if (sensitivity == null) {
                return -1;
            }

            // Detector sensitivities are one higher than toggle values, so sensitivity 1 selects
            // toggle 0.
            return sensitivity.getValue() - 1;
        }
    }

    private boolean hasSensitivityConfig() {
        final Camera camera = getDefaultCameraContext().getApi5Camera();
        if (camera == null) {
            return false;
        }

        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            return camera.getSoundDetectorConfig().getSoundDetectorRangeConfig() != null;
        } else {
            final SoundDetector soundDetector = getDefaultCameraContext().getSoundDetector();
            return soundDetector != null && soundDetector.getSensitivity() != null;
        }
    }

    @Override
    public void onSave() {
        final SettingsToggleItem itemOnOff = findViewById(R.id.itemOnOff);
        final int sensitivityValue = sensitivityToggle.getValue();

        final int level;
        final Camera camera = getDefaultCameraContext().getApi5Camera();
        if (camera == null) {
            // With no camera nothing is pushed and the screen stays open.
            return;
        }
        if (CameraFeatures.getHasCloudConfigFeature(camera)) {
            // maps the selected level 1..4 onto the camera's sensitivity range
            final PointInIntRangeConfig rangeConfig = camera.getSoundDetectorConfig()
                    .getSoundDetectorRangeConfig();
            if (rangeConfig != null) {
                final int maxPossibleSensitivity = 4;
                final int minPossibleSensitivity = 1;

                final int minSensitivity = rangeConfig.getRange().getFirst();
                final int maxSensitivity = rangeConfig.getRange().getLast();
                // Worked numbers: range 0..100 gives step 25, so toggle 2 sends (2 + 1) * 25 = 75
                // and toggle 3 sends 100. Range 1..10 gives step 2.75, so toggle 3 yields
                // floor(11) = 11, which min caps to 10.
                final float step = (float) (minSensitivity + maxSensitivity) / maxPossibleSensitivity;
                level = Math.min((int) Math.floor((sensitivityValue + minPossibleSensitivity) * step), maxSensitivity);
            } else {
                // Without a range config the level sent is 0.
                level = 0;
            }
        } else {
            // The detector side uses levels one above the toggle value, so toggle 0 sends 1.
            level = sensitivityValue + 1;
        }

        pushSettings(itemOnOff.isChecked(), level);
    }

    private void pushSettings(final boolean isEnabled, final int sensitivity) {
        SoundDetectorSettingsController v = this;
        logger.debug("doSaveSoundDetectorSettings isOn = " + isEnabled + " sensitivity = " + sensitivity);

        // Shown before the save starts; onSaveFinished cancels it once the operation completes.
        final Dialog progressDialog = DialogHelper.showCancellableDialog(
                this,
                0,
                getString(R.string.vProgress_txtWaitNote),
                null
        );
        progressDialog.show();

        // Each state of the save operation goes to onSaveFinished together with the dialog and the
        // sent values, which are kept so a retry can resend them unchanged.
        SoundDetectorUpdateUtils.doSaveSoundDetectorSettings(getLifecycle(), getDefaultCameraContext().getApi5Camera(), NetworkSdkLookupKt.getNetworkSdk(this)
                        .getApi5Service(), isEnabled, sensitivity, state -> {
                    return v.onSaveFinished(progressDialog, isEnabled, sensitivity, state);
                }
        );
    }

    private Unit onSaveFinished(Dialog progressDialog, boolean isEnabled, int sensitivity, NetworkCallState state) {
        SoundDetectorSettingsController v = this;
        final CallStatusListener.CallStatus callStatus = state.getStatus();
        // The progress dialog is cancelled on any completed status, success or failure, before the
        // outcome is handled.
        if (callStatus.isCompleted()) {
            progressDialog.cancel();
        }

        if (callStatus == CallStatusListener.CallStatus.FAILED) {
            DialogHelper.showNetworkErrorDialog(this, state.getE(),
                    null, R.string.vSettings_msgPushSoundDetectorSettingsError,
                    new DialogHelper.DialogListenerAdapter() {
                        @Override
                        public void onRetry() {
                            // Retry resends the same enabled flag and level, which opens a new
                            // progress dialog.
                            v.pushSettings(isEnabled, sensitivity);
                        }
                    }, 0, 0);
        } else if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
            // On success it cancels the call behind the changed source: the camera feed for
            // cloud-config cameras, the detector live data otherwise.
            if (CameraFeatures.getHasCloudConfigFeature(getDefaultCameraContext().getApi5Camera())) {
                getDefaultCameraContext().getCameraFeed().cancel();
            } else {
                getDefaultCameraContext().getSoundDetectorLiveData().cancel();
            }
            // Success closes the screen through onDiscard.
            onDiscard();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onDiscard() {
        // Discard only finishes; anything not already pushed is dropped.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save menu item routes to onSave; every other item goes to the base class.
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
