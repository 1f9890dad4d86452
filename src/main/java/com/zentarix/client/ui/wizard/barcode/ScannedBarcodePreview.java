/*
 * Shows the barcode image and number captured by the scanner, both read from the shared
 * WizardContext, so the user can confirm them or switch to manual entry. setupContent draws the
 * image inside a rounded frame, sets the number and a title matching the attachment method, then
 * clears the stored barcode from the context. Confirming submits the number through
 * WizardNavigator. Manual entry marks the context pending, sets AttachmentCodeManualInput as the
 * fallback target and finishes, so screens below finish on resume until that screen is reached.
 */
package com.zentarix.client.ui.wizard.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.methods.qr.Step1TurnOnCamera;
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;

import app.ui.binding.ScannedBarcodePreviewBinding;

import app.wizard.flow.WizardNavigator;

public final class ScannedBarcodePreview extends BaseWizardActivity {

    private ScannedBarcodePreviewBinding binding;

    /**
     * Draws the scanned barcode image with a rounded frame around it.
     */
    private void drawFramedBarcode() {
        Bitmap barcodePreview = getWizardContext().getBarcodePreview();

        // Corner radius of 4 dp and frame width of 2 dp converted to pixels; at density 2.0 these
        // are 8 and 4.
        int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        paint.setStrokeWidth(2);

        // The image is placed this far inside the new bitmap; a 4 px frame gives an offset of 6,
        // so a 200x100 barcode yields a 212x112 framed bitmap.
        int linesOffset = frameWidth + 2;

        Bitmap barcodePreviewFramed =
                Bitmap.createBitmap(
                        barcodePreview.getWidth() + linesOffset * 2,
                        barcodePreview.getHeight() + linesOffset * 2,
                        Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(barcodePreviewFramed);

        RectF rect = new RectF(0, 0, barcodePreviewFramed.getWidth(), barcodePreviewFramed.getHeight());

        // The outline traces the new bitmap's own edges, and the barcode is then drawn on top of
        // it.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        canvas.drawBitmap(barcodePreview, linesOffset, linesOffset, paint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), barcodePreviewFramed);

        drawable.setBounds(0,0, barcodePreviewFramed.getWidth(), barcodePreviewFramed.getHeight());

        binding.scannedBarcodeImageView.setImageDrawable(drawable);

    }

    private void openManualInput(View v) {
        getWizardContext().setPending(true);
        // Finishing starts the walk back: BaseWizardActivity.onResume on each screen below
        // finishes it until an AttachmentCodeManualInput instance resumes.
        getWizardContext().setFallbackActivity(AttachmentCodeManualInput.class);
        finish();
    }

    private void confirmSerial(String serial, View v) {
        WizardNavigator.submitAttachmentCode(this, serial, getWizardContext());
    }

    @Override
    protected void setupContent() {
        Step1TurnOnCamera.showPaginator(this, 2, 7);

        // Read into a final local before the context's barcode is cleared below, so the next
        // button still submits it.
        final String barcodeNumber = getWizardContext().getBarcodeNumber();

        // Must run before setBarcode clears the stored preview image.
        drawFramedBarcode();

        binding.scannedBarcodeTextView.setText(barcodeNumber);

        binding.manualEnterLinkButton.setOnClickListener(this::openManualInput);

        binding.nextButton.setOnClickListener((v) -> confirmSerial(barcodeNumber, v));

        AttachmentMethod attachmentMethod = getWizardContext().getAttachmentMethod();

        // Any other method id keeps the layout's default title.
        switch(attachmentMethod.getId()) {
            case MAC_ADDRESS:
                binding.scannedTitle.setText(R.string.wizard_entered_mac_title);
                break;
            case SERIAL_NUMBER:
                binding.scannedTitle.setText(R.string.wizard_entered_serial_title);
                break;
        }

        // release the stored barcode images
        getWizardContext().setBarcode(null, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);

        // Inflated before setWizardTitleRes, because that call builds the page and setupContent
        // uses the binding.
        binding = ScannedBarcodePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setWizardTitleRes(R.string.wizard_sn_method_scanned_barcode_preview_title);
    }

}
