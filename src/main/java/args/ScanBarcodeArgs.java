/*
 * Carries ScanBarcode's launch mode to and from a Bundle, as the enum constant's name under the
 * key launchMode.
 */
package args;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode;

/**
 * The extras of ScanBarcode: the launch mode, which is required.
 */
public final class ScanBarcodeArgs {

    private static final String LAUNCH_MODE = "launchMode";

    @NonNull
    private final ScanBarcode.LaunchMode launchMode;

    public ScanBarcodeArgs(@NonNull ScanBarcode.LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

    @NonNull
    public ScanBarcode.LaunchMode getLaunchMode() {
        return launchMode;
    }

    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Stored by name, so renaming a LaunchMode constant makes bundles saved under the old name
        // fail to read.
        bundle.putString(LAUNCH_MODE, launchMode.name());
        return bundle;
    }

    @NonNull
    public static ScanBarcodeArgs fromBundle(Bundle bundle) {
        String mode = bundle == null ? null : bundle.getString(LAUNCH_MODE);
        if (mode == null) {
            // A null bundle and a missing key both fail here with the same message.
            throw new IllegalArgumentException("Required argument \"" + LAUNCH_MODE + "\" is missing");
        }
        // valueOf throws IllegalArgumentException for a name that matches no LaunchMode constant.
        return new ScanBarcodeArgs(ScanBarcode.LaunchMode.valueOf(mode));
    }
}
