/*
 * Shows where the barcode sits on the camera, worded and illustrated for one of two scanner
 * formats chosen by the launch_mode extra. The factory methods put the mode into the intent.
 * onCreate picks the matching BarcodeFormatItem from ServiceLocator, titles the page with it and
 * builds the page without the empty-context check. setupContent then fills the message and image
 * from the same item.
 */
package com.zentarix.client.ui.wizard.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.binding.ConnectSnWhereIsBarcodeBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeFormatItem;

import org.koin.core.qualifier.StringQualifier;

import locator.ServiceLocator;

public final class WhereIsBarcode extends BaseWizardActivity {

    private ConnectSnWhereIsBarcodeBinding binding;
    private enum LaunchMode {
        /** prompt for the serial number barcode */
        SCAN_SERIAL_PROMPT,
        /** full info QR scanner mode */
        SCAN_FULL_INFO_PROMPT,
    }

    public static Intent createScanFullInfoIntent(Activity activity) {
        Intent intent = new Intent(activity, WhereIsBarcode.class);
        intent.putExtra("launch_mode", LaunchMode.SCAN_FULL_INFO_PROMPT);
        return intent;
    }

    public static Intent createScanSerialIntent(Activity activity) {
        Intent intent = new Intent(activity, WhereIsBarcode.class);
        intent.putExtra("launch_mode", LaunchMode.SCAN_SERIAL_PROMPT);
        return intent;
    }

    private BarcodeFormatItem scanner;

    @Override
    protected void setupContent() {
        binding.messageTextView.setText(scanner.formatLabel(this, R.string.wizard_sn_method_where_is_barcode_message));
        // The illustration is picked from the array resource according to the scanner's format.
        int visualization = scanner.getDrawableResId(this, R.array.barcode_format_scheme_barcode_on_camera);
        binding.barcodeOnCamera.setImageResource(visualization);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        binding = ConnectSnWhereIsBarcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        // Any value other than SCAN_SERIAL_PROMPT, including a missing extra, falls to the QR
        // scanner branch.
        LaunchMode launchMode = (WhereIsBarcode.LaunchMode) getIntent().getSerializableExtra("launch_mode");

        if (launchMode == LaunchMode.SCAN_SERIAL_PROMPT) {
            scanner = ServiceLocator.get(BarcodeFormatItem.class);
        } else {
            // full info QR scanner is special case
            scanner = ServiceLocator.getWithTag(BarcodeFormatItem.class, new StringQualifier("QrCodeFormatDisplaying"));
        }

        // The scanner must be set before startWizard, because setupContent reads it; passing true
        // skips the empty-context restart.
        String message = scanner.formatLabel(this, R.string.wizard_sn_method_where_is_barcode_title);
        startWizard(message, true);
    }
}
