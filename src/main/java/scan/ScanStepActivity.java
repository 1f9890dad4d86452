/*
 * Base for wizard steps that scan for a camera. Subclasses call startScanning and stopScanning
 * around the scan and implement the three outcome callbacks, which a private Lifecycle object
 * passes on from the wizard context. It can also raise the window to full brightness and later put
 * back the earlier level; savedBrightness is the only state the two brightness methods share.
 */
package scan;

import android.view.WindowManager;

import com.zentarix.client.ui.wizard.BaseWizardActivity;

import app.camera.attach.Lifecycle;

/**
 * A wizard step that waits for the camera being attached: while it scans it is the view of the
 * wizard context, which reports the attachment's end as one of the three callbacks (Timeout,
 * Error or Complete). The callbacks may come from any thread. The view is an object of its own:
 * Lifecycle's onStart/onStop would otherwise stand for the activity's own.
 */
public abstract class ScanStepActivity extends BaseWizardActivity {

    /** The window brightness before applyScreenBrightness, restored by restoreBrightness. */
    private Float savedBrightness;

    /** The attachment did not end in time. */
    public abstract void onConnectionTimeout();

    /** The attachment failed. */
    public abstract void onConnectionFailed();

    /** The camera is attached and bound to the account. */
    public abstract void onCameraDetected();

    /**
     * Attaches this screen to the wizard context; a stage already reached is reported at once.
     */
    protected void startScanning() {
        getWizardContext().subscribe(attachView);
    }

    protected void stopScanning() {
        getWizardContext().unsubscribe();
    }

    /**
     * A final field, so every startScanning call hands the wizard context the same object.
     */
    private final Lifecycle attachView = new Lifecycle() {
        @Override
        public void onStart() {
            onConnectionTimeout();
        }

        @Override
        public void onStop() {
            onConnectionFailed();
        }

        @Override
        public void onRelease() {
            onCameraDetected();
        }
    };

    /** Full screen brightness, so that the camera reads what the screen shows. */
    protected void applyScreenBrightness() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The level is saved only once, so a second apply before a restore keeps the level from
        // before the first apply, not full brightness.
        if (savedBrightness == null) {
            savedBrightness = params.screenBrightness;
        }
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }

    protected void restoreBrightness() {
        // With no earlier apply there is nothing to put back, and the window is left as it is.
        if (savedBrightness == null) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = savedBrightness;
        getWindow().setAttributes(params);
        // Cleared so the next apply saves whatever level is current then. For example, a window at
        // BRIGHTNESS_OVERRIDE_NONE (-1) goes back to -1 and follows the system setting again.
        savedBrightness = null;
    }
}
