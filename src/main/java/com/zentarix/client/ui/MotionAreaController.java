/*
 * Lets the user draw the motion detection area over the camera preview. onCreate reads the
 * camera's modified detector and finishes when the camera or server cannot be found. setupPreview
 * puts the detector's rectangle into the selection widget, then resizes the preview and the widget
 * once the preview bitmap loads. Saving builds a detector from the widget's corners, keeping the
 * enabled flag and sensitivity, stores it back and returns RESULT_OK; discarding returns
 * RESULT_CANCELED. isActive reports whether the rectangle changed.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cache.CacheEntry;
import app.preview.PreviewListener;
import app.preview.PreviewManager;
import com.zentarix.client.utility.ServerListCacheUpdater;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.ActiveStateProvider;
import com.zentarix.client.widget.MotionAreaSelection;
import com.zentarix.sdk.network.data.v5.MotionDetector;

import java.util.Locale;
import java.util.NoSuchElementException;

import locator.ServiceLocator;
import logging.Logger;

public class MotionAreaController extends ConfirmBackActivity implements ActiveStateProvider {

    /**
     * Detector as loaded. Its enabled flag and sensitivity are copied into every rebuilt detector,
     * and isActive compares against it.
     */
    private MotionDetector motionDetector;
    private final Logger logger = ServiceLocator.get(Logger.class);
    private MotionAreaSelection selectionWidget;

    /**
     * Turns the widget's two corners into an origin plus size. For example, corners (10,20) and
     * (110,70) give x 10, y 20, width 100 and height 50.
     */
    private MotionDetector buildDetectorFromSelection() {
        return new MotionDetector(
                motionDetector.isEnabled(),
                selectionWidget.getApiX1(),
                selectionWidget.getApiY1(),
                selectionWidget.getApiX2() - selectionWidget.getApiX1(),
                selectionWidget.getApiY2() - selectionWidget.getApiY1(),
                motionDetector.getSensitivity()
        );
    }

    private boolean loadMotionDetector() {
        try {
            // The result is unused, because the call only checks that camera and server exist.
            // NoSuchElementException means they do not, and onCreate then finishes.
            getDefaultCameraContext().getCameraAndServer(getCameraMapHolder());
        } catch (NoSuchElementException e) {
            logger.warning("null object in intent's extra data");
            return false;
        }
        MotionDetector origDetector = getDefaultCameraContext().getModifiedMotionDetector();
        motionDetector = origDetector;
        logger.debug("initial motion detector: " + motionDetector);
        return true;
    }

    @SuppressLint("NewApi")
    private void setupPreview() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();
        setTitle(R.string.vMotionArea_txtTitle);

        final ImageView preview = (ImageView) findViewById(R.id.imgPreview);
        preview.setImageResource(R.drawable.vector_preview_online);
        float rotation = getDefaultCameraContext().getCamera().getRotationAngle();
        preview.setRotation(rotation);

        selectionWidget = (MotionAreaSelection) findViewById(R.id.selectionWidget);
        selectionWidget.setDrawCorners(true);
        // The widget takes corners, so width and height are added to the origin, the reverse of
        // buildDetectorFromSelection.
        selectionWidget.setSelection(
                motionDetector.getX(), motionDetector.getY(),
                motionDetector.getX() + motionDetector.getWidth(), motionDetector.getY() + motionDetector.getHeight()
        );
        selectionWidget.setEnabled(true);
        // Gets the same rotation as the preview so the drawn area lines up with the rotated image.
        selectionWidget.setRotation(rotation);

        loadCameraPreview(getDefaultCameraContext().getCameraId(), new PreviewListener() {
            @Override
            public void onLoaded(CacheEntry result, String cameraId, LoadSource source) {
                Bitmap bitmap = result.getBitmap();
                logger.warning("requestCameraPreview, bitmap is valid: " + result.isValid() + ", from: " + source);
                if (bitmap == null) {
                    return;
                }
                preview.setImageBitmap(bitmap);
                Point displaySize = new Point();

                Display display = getWindowManager().getDefaultDisplay();
                display.getRealSize(displaySize);
                int dw = displaySize.x;
                int dh = displaySize.y;
                logger.debug(String.format(Locale.getDefault(), "Display: dw = %d, dh = %d", dw, dh));

                // Leave room for the toolbar and controls below the preview
                int mag = (int) Math.ceil(200 * getResources().getDisplayMetrics().density);
                int calculatedHeight = dh - mag;
                int calculatedWidth = dw;
                // coef is the bitmap's width-to-height ratio. If the available box is relatively
                // narrower, the width is kept and the height shrinks; otherwise the height is kept
                // and the width shrinks. Example: a 1080x1920 display at density 2 leaves 1920 -
                // 400 = 1520 height, and 1080/1520 ≈ 0.71 is below a 16:9 ratio of 1.78, so the
                // height becomes 1080/1.78 ≈ 607.
                double coef = bitmap.getWidth() / (double) bitmap.getHeight();
                if (((double) calculatedWidth / (double) calculatedHeight) < coef) {
                    calculatedHeight = (int) ((double) calculatedWidth / coef);
                } else {
                    calculatedWidth = (int) ((double) calculatedHeight * coef);
                }
                ViewGroup.LayoutParams params = preview.getLayoutParams();
                params.width = calculatedWidth;
                params.height = calculatedHeight;
                preview.setLayoutParams(params);
                preview.invalidate();

                // The widget receives the same params object as the preview, so it covers exactly
                // the scaled preview area.
                selectionWidget.setLayoutParams(params);
                selectionWidget.invalidate();

            }

            @Override
            public void onFailed(LoadSource source, String cameraId) {

            }

            @Override
            public void onStarted(LoadSource source, String cameraId) {

            }
        });
    }

    @Override
    public void finish() {
        // Overriding finish gives every exit the slide-left transition, including onSave,
        // onDiscard and the early exit in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug(null);

        // Exits before setContentView, because setupPreview reads motionDetector and would fail
        // without it.
        if (!loadMotionDetector()) {
            logger.warning("Not enough setup information supplied.");
            finish();
            return;
        }

        // Sets the slide-right animation used for entering this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.motion_area);

        setupPreview();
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
    protected void onStart() {
        super.onStart();
        logger.debug(null);
    }

    @Override
    protected void onStop() {
        logger.debug(null);
        super.onStop();
    }

    @Override
    public void onSave() {
        MotionDetector detector = buildDetectorFromSelection();
        logger.debug("region selected: " + detector);
        getDefaultCameraContext().setModifiedMotionDetector(detector);
        // Tells the caller the modified detector was updated before the screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /** Loads the camera's preview, from the cache while it is fresh. */
    private void loadCameraPreview(String cameraId, PreviewListener listener) {
        ServiceLocator.get(PreviewManager.class).loadPreview(cameraId, listener,
                ServiceLocator.get(ServerListCacheUpdater.class).getLastUpdateTime());
    }

    @Override
    public void onDiscard() {
        logger.debug("region selecting ignored");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isActive() {
        // Compares only position and size, since enabled and sensitivity are copied over unchanged
        // and so never differ.
        MotionDetector detector = buildDetectorFromSelection();
        return motionDetector.getX() != detector.getX()
                || motionDetector.getY() != detector.getY()
                || motionDetector.getWidth() != detector.getWidth()
                || motionDetector.getHeight() != detector.getHeight();
    }
}
