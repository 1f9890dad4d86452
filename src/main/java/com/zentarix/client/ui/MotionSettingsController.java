/*
 * Lets the user switch a camera's motion detector on or off, pick its sensitivity and view or
 * change its detection area, then sends the result to the server. onCreate first resolves the
 * camera into the default camera context, then setupViews fills the toggle, the sensitivity
 * buttons and the area widget from the stored detector and starts loading a preview image to show
 * behind the area. The area is edited in MotionAreaController; when that screen returns OK, only
 * the area is saved at once and this screen stays open. The save menu action saves every setting
 * and, on success, stores the new detector in the camera context and closes the screen.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheEntry;
import app.preview.PreviewListener;
import app.preview.PreviewManager;
import com.zentarix.client.utility.ServerListCacheUpdater;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.MotionAreaSelection;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.MotionDetector;
import com.zentarix.sdk.network.data.v5.MotionDetectorSensitivity;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v5.Api5Service;

import camera.CameraId;

import locator.ServiceLocator;

import java.util.NoSuchElementException;

import logging.Logger;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

/**
 * A controller to select motion detection parameters
 */
public final class MotionSettingsController extends BaseSettingsActivity {
    @NonNull
    private final Logger log = ServiceLocator.get(Logger.class);

    /**
     * Set in setupViews; getSelectedSensitivity reads it without a null check, so it may only run
     * after the views are bound.
     */
    @Nullable
    private MultiStateToggleButton sensitivityToggle;

    /**
     * Image behind the area selection; showPreviewBitmap replaces its placeholder drawable once a
     * preview arrives.
     */
    @Nullable
    private ImageView areaPreview;
    /**
     * Camera rotation in degrees, applied to both the preview image and the selection widget;
     * showPreviewBitmap compares it with the bitmap's shape.
     */
    private int cameraRotation;

    /**
     * Shows or hides all the sensitivity and area controls together, so with detection off none of
     * them is visible.
     */
    private void setAreaControlsVisible(boolean visible) {
        SettingsGroup sensitivityTitle = findViewById(R.id.titleSensitivity);
        LinearLayout loutSensitivity = findViewById(R.id.loutSensitivity);
        SettingsGroup areaTitle = findViewById(R.id.titleArea);
        LinearLayout loutArea = findViewById(R.id.loutArea);
        View separatorButtonTop = findViewById(R.id.sepSelectAreaButton);
        View separatorButtonBottom = findViewById(R.id.sepSelectAreaButton2);
        View buttonArea = findViewById(R.id.btnSelectArea);

        int visibility = visible ? View.VISIBLE : View.GONE;
        sensitivityTitle.setVisibility(visibility);
        loutSensitivity.setVisibility(visibility);
        areaTitle.setVisibility(visibility);
        loutArea.setVisibility(visibility);
        separatorButtonTop.setVisibility(visibility);
        separatorButtonBottom.setVisibility(visibility);
        buttonArea.setVisibility(visibility);
    }

    /**
     * Maps the toggle index to a sensitivity: 0 is LOW, 1 is MEDIUM, and any other value is HIGH.
     */
    @NonNull
    private MotionDetectorSensitivity getSelectedSensitivity() {
        MotionDetectorSensitivity result;
        switch (sensitivityToggle.getValue()) {
            case 0:
                result = MotionDetectorSensitivity.LOW;
                break;
            case 1:
                result = MotionDetectorSensitivity.MEDIUM;
                break;
            default:
                result = MotionDetectorSensitivity.HIGH;
                break;
        }
        return result;
    }

    private void showPreviewBitmap(@Nullable Bitmap bitmap) {
        // A null bitmap is ignored, which leaves the placeholder drawable in place.
        if (bitmap == null) {
            return;
        }
        areaPreview.setImageBitmap(bitmap);
        // When the rotation turns the image sideways relative to its shape, the container is fixed
        // at 130dp high. For example, at 90 degrees a 640x360 frame is wider than tall and
        // matches, and at density 2.0 the height becomes 260 pixels. In every other case the
        // layout keeps its own height.
        if (((cameraRotation == 90 || cameraRotation == 270) && bitmap.getWidth() > bitmap.getHeight())
                || ((cameraRotation == 0 || cameraRotation == 180) && bitmap.getWidth() < bitmap.getHeight())) {
            RelativeLayout loutDetectionAreaPreview = findViewById(R.id.loutDetectionAreaPreview);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams loutImagePreviewParams = (LinearLayout.LayoutParams) loutDetectionAreaPreview.getLayoutParams();
            loutImagePreviewParams.height = height;
            loutDetectionAreaPreview.setLayoutParams(loutImagePreviewParams);
            loutDetectionAreaPreview.invalidate();
        }
    }

    /**
     * Result handler for saveMotionDetector. Any status other than SUCCEEDED leaves all state
     * untouched and the screen open.
     */
    private void onMotionDetectorSaved(boolean areaOnly, final MotionDetector mdTosave,
                                       @SuppressWarnings("unused") NetworkCall<Void> call, CallStatusListener.CallStatus status,
                                       @SuppressWarnings("unused") Void additionalParameter, NetworkError error) {
        if (status != CallStatusListener.CallStatus.SUCCEEDED) {
            return;
        }
        // On success, the context's pending motion detector request is cancelled, for area-only
        // and full saves alike.
        getDefaultCameraContext().getMotionDetectorLiveData().cancel();
        // An area-only save keeps the screen open. Only a full save stores the sent detector in
        // the context and closes the screen.
        if (areaOnly)
            return;
        getDefaultCameraContext().setMotionDetector(mdTosave);
        onDiscard();
    }

    private void onOnOffChanged(@SuppressWarnings("unused") CompoundButton button, boolean isChecked) {
        setAreaControlsVisible(isChecked);
    }

    /**
     * Chooses the medium text for index 1 and the high text for index 2; any other index falls
     * back to the low text, so indexes 0 to 2 match getSelectedSensitivity.
     */
    private void updateSensitivityDescription(int value) {
        final int res;
        SettingsGroup txtSensitivityVariantDescription = findViewById(R.id.txtSensitivityVariantDescription);
        switch (value) {
            case 1:
                res = R.string.vMotionSettings_txtSensitivityMedium;
                break;
            case 2:
                res = R.string.vMotionSettings_txtSensitivityHigh;
                break;
            default:
                res = R.string.vMotionSettings_txtSensitivityLow;
                break;
        }

        txtSensitivityVariantDescription.setText(getString(res));
    }

    private void onSelectAreaClicked(@SuppressWarnings("unused") View view) {
        openAreaSelection();
    }

    /**
     * Resolves the camera and its server into the camera context. A NoSuchElementException from
     * that lookup returns false, and onCreate then closes the screen.
     */
    private boolean loadCameraArguments() {
        try {
            getDefaultCameraContext().getCameraAndServer(getCameraMapHolder());
        } catch (NoSuchElementException e) {
            log.error("null object in intent's extra data");
            return false;
        }

        return true;
    }

    /**
     * Builds the detector to send from the stored one (md) and the edited one (mdNew), and does
     * nothing if either is missing.
     */
    private void saveMotionDetector(boolean saveAreaOnly) {
        MotionDetector md = getDefaultCameraContext().getActualMotionDetector();
        MotionDetector mdNew = getDefaultCameraContext().getModifiedMotionDetector();
        if (md == null || mdNew == null) {
            return;
        }

        final SettingsToggleItem onOff = findViewById(R.id.itemOnOff);

        // An area-only save keeps the stored enabled flag and sensitivity and takes only the area
        // from mdNew. A full save takes the enabled flag and sensitivity from the on-screen
        // controls.
        boolean isOnOff = saveAreaOnly ? md.isEnabled() : onOff.isChecked();
        final MotionDetector mdTosave = new MotionDetector(isOnOff,
                mdNew.getX(), mdNew.getY(), mdNew.getWidth(), mdNew.getHeight(),
                saveAreaOnly ? md.getSensitivity() : getSelectedSensitivity());


        Api5Service api5Service = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service();
        // The endpoint follows the toggle's current state in both modes. Checked sends the whole
        // detector as an update; unchecked only asks the server to disable the plugin for this
        // camera.
        NetworkCall<Void> call = onOff.isChecked() ? api5Service.updateMotionDetectorPlugin(
                getDefaultCameraContext().getCameraId(), mdTosave)
                : api5Service.disableMotionDetectorPlugin(getDefaultCameraContext().getCameraId());
        // The request shows a loading message while it runs and carries a save error message. Its
        // outcome goes to onMotionDetectorSaved together with the same mode and detector.
        this.<Void>createRequest()
                .setMessageRes(R.string.vEvents_msgLoading)
                .setErrorMessageRes(R.string.vSettings_msgPushMotionSettingsError)
                .listener((CallStatusListener<Void>)
                        (call1, status, additionalParameter, error) -> onMotionDetectorSaved(saveAreaOnly, mdTosave, call1, status, additionalParameter, error)
                )
                .enqueue(call);


    }

    /**
     * Request code 1 is the value onActivityResult checks to recognise the area editor's result.
     */
    private void openAreaSelection() {
        final Intent intent = new Intent(this, MotionAreaController.class);
        startActivityForResult(intent, 1);
    }

    @SuppressLint("NewApi")
    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.vMotionSettings_txtTitle);

        // With no stored detector, the toggle starts off and the sensitivity index starts at 0.
        MotionDetector md = getDefaultCameraContext().getActualMotionDetector();
        boolean isOnOff = md != null && md.isEnabled();
        final SettingsToggleItem onOff = findViewById(R.id.itemOnOff);
        onOff.setChecked(isOnOff);
        onOff.setOnCheckedChangeListener(this::onOnOffChanged);
        setAreaControlsVisible(isOnOff);

        // sensitivity
        sensitivityToggle = findViewById(R.id.multiButtonSensitivity);
        // The listener is attached before any value is set, so the description text can follow the
        // values set below.
        sensitivityToggle.setOnValueChangedListener(this::updateSensitivityDescription);
        // The stored sensitivity's ordinal becomes the toggle index, using the same numbering that
        // getSelectedSensitivity reads back.
        int sensitivity = md != null ? md.getSensitivity().ordinal() : 0;
        sensitivityToggle.setValue(0);
        sensitivityToggle.setValue(1);
        sensitivityToggle.setValue(sensitivity);

        // area
        findViewById(R.id.btnSelectArea).setOnClickListener(this::onSelectAreaClicked);
        areaPreview = findViewById(R.id.imgDetectionAreaPreview);
        areaPreview.setImageResource(R.drawable.vector_preview_online);
        // The same rotation is applied to the preview image and to the selection overlay, so the
        // area rectangle turns with the picture.
        cameraRotation = getDefaultCameraContext().getCamera().getRotationAngle();
        areaPreview.setRotation(cameraRotation);
        MotionAreaSelection motionArea = findViewById(R.id.selectionWidget);
        motionArea.setRotation(cameraRotation);
        // Only a successful load changes the view; a start or a failure keeps the placeholder
        // image.
        PreviewListener previewListener = new PreviewListener() {
            @Override
            public void onLoaded(@NonNull CacheEntry entry, @NonNull String cameraId, @NonNull PreviewListener.LoadSource source) {
                showPreviewBitmap(entry.getBitmap());
            }

            @Override
            public void onStarted(@NonNull PreviewListener.LoadSource source, @NonNull String cameraId) {
                // no operation
            }

            @Override
            public void onFailed(@NonNull PreviewListener.LoadSource source, @NonNull String cameraId) {
                // no operation
            }
        };
        CameraId cameraId = CameraId.parse(getDefaultCameraContext().getCameraId());
        // The preview is keyed by the camera id after a parse and re-serialise through CameraId,
        // and is checked against the server list's last update time.
        getPreviewCache().loadPreview(cameraId.toString(), previewListener, getAppConfig().getLastUpdateTime());
        // Draws the area from the edited detector once all views exist.
        updateAreaDescription();
    }

    private PreviewManager getPreviewCache() {
        return ServiceLocator.get(PreviewManager.class);
    }

    /** Holds the roster's last update time, which the preview is checked against. */
    private ServerListCacheUpdater getAppConfig() {
        return ServiceLocator.get(ServerListCacheUpdater.class);
    }

    /**
     * Shows the edited detector's area as a read-only rectangle and picks the full or partial
     * text. Nothing changes when there is no edited detector.
     */
    private void updateAreaDescription() {
        MotionDetector mdNew = getDefaultCameraContext().getModifiedMotionDetector();
        if (mdNew == null) {
            return;
        }

        MotionAreaSelection areaSelection = findViewById(R.id.selectionWidget);
        // The widget takes corners, not a size: x=2, y=1, width=4, height=3 becomes left 2, top 1,
        // right 6, bottom 4.
        areaSelection.setSelection(mdNew.getX(), mdNew.getY(), mdNew.getX() + mdNew.getWidth(),
                mdNew.getY() + mdNew.getHeight());
        // Disabled so the widget here only displays the area; the area is changed through the
        // select-area button.
        areaSelection.setEnabled(false);

        TextView txtDetectionArea = findViewById(R.id.txtDetectionArea);
        TextView txtDetectionAreaDescription = findViewById(R.id.txtDetectionAreaDescription);
        // Only an area exactly 12 wide and 8 high counts as full. Any other size, such as 12 by 7,
        // shows the partial text.
        if (mdNew.getWidth() == 12 && mdNew.getHeight() == 8) {
            // full area is selected
            txtDetectionArea.setText(getString(R.string.vMotionSettings_txtDetectionAreaFull));
            txtDetectionAreaDescription.setText(getString(R.string.vMotionSettings_txtDetectionAreaFullDescr));
        } else {
            // a part of area is selected
            txtDetectionArea.setText(getString(R.string.vMotionSettings_txtDetectionAreaPartial));
            txtDetectionAreaDescription.setText(getString(R.string.vMotionSettings_txtDetectionAreaPartialDescr));
        }
    }

    @Override
    public void onDiscard() {
        finish();
    }

    @Override
    public void onSave() {
        // A full save sends the on/off state, the sensitivity and the area.
        saveMotionDetector(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only code 1, from openAreaSelection, is handled, and only with RESULT_OK. The
        // description is redrawn first, then the area is sent while the enabled flag and
        // sensitivity stay as stored.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    updateAreaDescription();
                    saveMotionDetector(true);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug(null);
        // The camera lookup must succeed before the layout is set, because setupViews reads the
        // camera and its detector from the context.
        if (!loadCameraArguments()) {
            log.error("Not enough setup information supplied.");
            finish();
            return;
        }

        setContentView(R.layout.motion_settings);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item from settings_menu triggers a full save; all other items go to the base
        // class.
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
