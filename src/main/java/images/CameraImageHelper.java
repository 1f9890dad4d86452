/*
 * Maps an image index to a drawable. Indexes inside STEPS go through the sticker background lookup
 * for the form factor and the matching wiring stage. Every higher index gives the large camera
 * preview. showImage only sets that drawable on an ImageView.
 */
package images;

import android.widget.ImageView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.methods.wired.WiredConnectionStep;
import com.zentarix.sdk.network.data.v4.CameraFormFactor;

import resources.StickerBackgroundsKt;

/**
 * Shows the picture of a wired connection stage for a camera form factor. Image indexes: 0 the
 * camera connecting, 1 the power switched on, 2 the power switched off, 3 the Ethernet cable
 * plugged in, 4 the connected camera.
 */
public final class CameraImageHelper {

    /**
     * An entry's position in this array is its image index, so reordering the entries changes
     * which picture each index shows.
     */
    private static final WiredConnectionStep[] STEPS = new WiredConnectionStep[] {
            WiredConnectionStep.CONNECTING,
            WiredConnectionStep.TURN_ON_POWER,
            WiredConnectionStep.TURN_OFF_POWER,
            WiredConnectionStep.CONNECT_ETHERNET,
    };

    public void showImage(ImageView imageView, CameraFormFactor formFactor, int imageIndex) {
        imageView.setImageResource(imageResource(formFactor, imageIndex));
    }

    public static int imageResource(CameraFormFactor formFactor, int imageIndex) {
        // A negative index passes this check and throws ArrayIndexOutOfBoundsException; an index
        // of 4 or more falls through to the preview picture.
        if (imageIndex < STEPS.length) {
            return StickerBackgroundsKt.getStickerBackgroundFor(formFactor, STEPS[imageIndex]);
        }
        return R.drawable.vector_preview_camera_large;
    }
}
