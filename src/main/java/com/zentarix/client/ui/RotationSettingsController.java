/*
 * Edits whether a camera's picture is shown upside down. onCreate resolves the camera from the
 * intent and finishes if that fails. Otherwise setupViews loads a preview bitmap, wires an angle
 * toggle whose value rotates the preview by value times 180 degrees, and seeds the toggle from the
 * camera's current upside-down flag. Saving sends the flag through the v5 API and closes the
 * screen on success. bitmapWidth and bitmapHeight, filled when the preview loads, feed the height
 * calculation in applyScaleType, and the toggle is re-applied after focus and configuration
 * changes.
 */
package com.zentarix.client.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.NoSuchElementException;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

import app.cache.CacheEntry;

import locator.ServiceLocator;
import logging.Logger;

import app.preview.PreviewListener;
import app.preview.PreviewManager;
import com.zentarix.client.utility.ServerListCacheUpdater;

public final class RotationSettingsController extends ConfirmBackActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private ImageView previewImage;

    /**
     * Size of the loaded preview bitmap; both stay 0 until onLoaded runs, which keeps
     * applyScaleType from resizing before an image exists.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private MultiStateToggleButton angleToggle;
    private ToggleButton.OnValueChangedListener angleChangeListener;

    /**
     * Created with the looper of the constructing thread; used only to post the delayed toggle
     * redraw after a configuration change.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);				//get screen dimensions

        // Without a camera the screen cannot work, so it finishes before inflating any layout, and
        // the return keeps setupViews from running on a finishing activity.
        if(!loadCameraFromIntent()) {
            logger.warn("Not enough setup information supplied.");
            finish();
            return;
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        setContentView(R.layout.rotation_settings);
        setupViews();
    }

    private boolean loadCameraFromIntent() {
        try {
            // Resolves camera and server into the default camera context; a NoSuchElementException
            // means the intent lacked them and is turned into false.
            getDefaultCameraContext().getCameraAndServer(getCameraMapHolder());
        } catch(NoSuchElementException ex) {
            logger.warn("null object in intent's extra data");
            return false;
        }
        return true;
    }

    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.vRotationSettings_txtTitle);

        previewImage = findViewById(R.id.imgRotationPreview);
        // Placeholder drawable shown until the preview listener delivers a bitmap; a failed load
        // leaves it in place.
        previewImage.setImageResource(R.drawable.vector_preview_online);
        loadCameraPreview(getDefaultCameraContext().getCameraId(), new PreviewListener() {
            @Override
            public void onStarted(PreviewListener.LoadSource loadSource, String cameraId) {}

            @Override
            public void onLoaded(CacheEntry entry, String cameraId, PreviewListener.LoadSource loadSource) {
                // Records the bitmap size before refreshing so applyScaleType can derive the view
                // height from its aspect ratio.
                Bitmap bitmap = entry.getBitmap();
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                previewImage.setImageBitmap(bitmap);
                refreshPreviewLayout();
            }

            @Override
            public void onFailed(PreviewListener.LoadSource loadSource, String cameraId) { }
        });

        RotationSettingsController v = this;
        // Forwards to onAngleSelected; besides the toggle itself, it is called directly below and
        // from onWindowFocusChanged.
        angleChangeListener = angleInt -> {
            v.onAngleSelected(angleInt);
        };

        angleToggle = findViewById(R.id.multiButtonAngle);
        angleToggle.setOnValueChangedListener(angleChangeListener);

        // Calling it with 1 then 0 runs onAngleSelected twice, leaving the preview at 0 degrees
        // before the toggle value is set from the camera below.
        angleChangeListener.onValueChanged(1);
        angleChangeListener.onValueChanged(0);

        final com.zentarix.sdk.network.data.v5.Camera api5Camera = getDefaultCameraContext().getApi5Camera();
        // A missing camera and a null flag both count as not upside down and give 0.
        final Boolean upsideDown = api5Camera == null ? null : api5Camera.isUpsideDown();
        final int upsideDownInt = upsideDown != null && upsideDown ? 1 : 0;
        angleToggle.setValue(upsideDownInt);
    }

    private void animatePreviewRotation(ImageView previewImage, float angleTo, float angleFrom) {
        startRotationAnimation(previewImage, angleTo, angleFrom);
    }

    private void startRotationAnimation(ImageView previewImage, float angleTo, float angleFrom) {
        // Pivots at the image centre, half of its own width and height on both axes.
        RotateAnimation anim = new RotateAnimation(angleFrom, angleTo,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Zero duration with fillAfter makes the turn instant and keeps the final angle after the
        // animation ends, so the preview stays rotated.
        anim.setFillAfter(true);
        anim.setDuration(0);
        previewImage.startAnimation(anim);
    }

    private void onAngleSelected(int angleInt) {
        // Worked numbers: value 1 gives angleTo 180 and angleFrom 179; value 0 gives angleTo 0 and
        // angleFrom abs(-1) = 1. With zero duration only angleTo is seen.
        final float angleTo = angleInt * 180.0f;
        final float angleFrom = Math.abs(angleTo - 1.0f);
        animatePreviewRotation(previewImage, angleTo, angleFrom);
        refreshPreviewLayout();
    }

    /**
     * Always passes false, so applyScaleType takes its portrait branch that resizes the height.
     */
    private void refreshPreviewLayout() {
        applyScaleType(previewImage, false);
    }

    private void applyScaleType(ImageView previewImage, boolean landscapeOrientation)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();

        int imgPreviewWidth = previewImage.getWidth();

        // Sizing waits until the view has been laid out and a bitmap is known, which also keeps
        // the ratio from dividing by a zero height.
        if(imgPreviewWidth > 0 && bitmapWidth > 0 && bitmapHeight > 0) {
            float precalcRatio = (float) bitmapWidth/bitmapHeight;

            if (landscapeOrientation) {
                previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // Height follows the bitmap's aspect ratio: a 1280x720 bitmap gives a ratio of
                // about 1.778, so a 1080-pixel-wide view gets 1080 / 1.778 = 607 after the int
                // cast.
                lp.height = (int) (imgPreviewWidth / precalcRatio);
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        // Applied even when nothing changed; setLayoutParams requests a new layout pass.
        previewImage.setLayoutParams(lp);
    }

    /** Loads the camera's preview, from the cache while it is fresh. */
    private void loadCameraPreview(String cameraId, PreviewListener listener) {
        ServiceLocator.get(PreviewManager.class).loadPreview(cameraId, listener,
                ServiceLocator.get(ServerListCacheUpdater.class).getLastUpdateTime());
    }

    @Override
    public void onSave() {
        // Any non-zero toggle value is sent as upside down.
        final boolean upsideDown = angleToggle.getValue() != 0;
        NetworkCall<Void> setUpsideDownCall = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service().setUpsideDown(
                getDefaultCameraContext().getCameraId(), upsideDown);

        RotationSettingsController v = this;
        CallStatusListener<Void> callStatusListener = (call, status, res, err) -> {
            v.onSetUpsideDownFinished(call, status, res, err);
        };

        // The request wrapper carries the loading and push-error message resources; the listener
        // only receives the outcome.
        this.<Void>createRequest()
                .setMessageRes(R.string.vEvents_msgLoading)
                .setErrorMessageRes(R.string.vRotationSettings_txtPushError)
                .listener(callStatusListener)
                .enqueue(setUpsideDownCall);
    }

    private void onSetUpsideDownFinished(NetworkCall<Void> call, CallStatusListener.CallStatus status, Void res,
                                         NetworkError error) {
        // Only success is acted on; on failure the screen stays open with the toggle unchanged so
        // the user can save again.
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            getCameraMapHolder().subscribeServers(null);
            finish();
        }
    }

    @Override
    public void onDiscard() {
        // Discard closes the screen without sending anything.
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

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-sends the current value as 0 or 1 so the rotation and preview height are recomputed;
        // the height step only takes effect once the view has a non-zero width.
        angleChangeListener.onValueChanged(angleToggle.getValue() != 0 ? 1 : 0);
    }

    // re-applies the current value so the toggle redraws its state
    public void restoreToggleState() {
        int prevValue = angleToggle.getValue();
        // Stepping through 0 and 1 before restoring the previous value makes the value change
        // whichever one was current.
        angleToggle.setValue(0);
        angleToggle.setValue(1);
        angleToggle.setValue(prevValue);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs 200 ms later on the handler's thread, so the redraw happens after
        // super.onConfigurationChanged below has completed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreToggleState();
            }
        }, 200);
        super.onConfigurationChanged(newConfig);
    }
}
