/*
 * Shows a QR code carrying the attachment token id and the chosen Wi-Fi name and key for the
 * camera to read. setupContent draws the code at full window brightness and shows a hint snackbar.
 * Next or a detected camera opens Step4CameraAttaching, while a failure or timeout opens
 * StepXError. onPause restores brightness and onResume applies it again.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zentarix.client.utility.QrBitmapEncoder;
import com.zentarix.client.utility.UiHelper;

import java.util.Locale;

import org.json.JSONObject;

import app.livedata.HtmlExtensionsKt;
import scan.ScanStepActivity;
import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

public final class Step3QrToScan extends ScanStepActivity {

  private Bitmap createQrBitmap() throws WriterException {
    final Point point = new Point();
    getWindowManager().getDefaultDisplay().getSize(point);
    log.debug(String.format(Locale.getDefault(), "Display: dw = %d, dh = %d", point.x, point.y));
    final WizardContext context = getWizardContext();
    // Each field passes through JSONObject.quote, which wraps it in quotes and escapes quotes and
    // backslashes. An SSID such as My "Net" therefore stays one element of the six-element JSON
    // array.
    final String text = String.format("[%s,%s,%s,%s,%s,%s]",
            JSONObject.quote(context.getAttachmentToken().getId()),
            JSONObject.quote(context.getWifiSsid()),
            JSONObject.quote(context.getWifiKey()),
            JSONObject.quote("C"),
            JSONObject.quote(""),
            JSONObject.quote(""));
    log.debug("Qr code generated");
    // The square bitmap uses the shorter display side so it fits in either orientation; on a 1080
    // by 2340 display it is 1080 pixels.
    final int size = Math.min(point.x, point.y);
    final QrBitmapEncoder encoder = new QrBitmapEncoder(text, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size);
    return encoder.encodeAsBitmap();
  }

  @Override
  public void onConnectionFailed() {
    WizardNavigator.startActivity(this, StepXError.class);
  }

  @Override
  protected void setupContent() {
    Step1TurnOnCamera.showPaginator(this, 4, 6);

    TextView nextButton = (TextView) findViewById(R.id.next);
    UiHelper.applyScaledTextShadow(this, nextButton);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WizardNavigator.startActivity(Step3QrToScan.this, Step4CameraAttaching.class);
      }
    });
    ImageView qrCode = (ImageView) findViewById(R.id.qr_code);
    // If encoding fails, the error is only logged; the image stays empty and the rest of the
    // screen is still set up.
    try {
      qrCode.setImageBitmap(createQrBitmap());
    } catch (WriterException e) {
      log.error("Error while generation QR");
    }
      setMaxBrightness();

      Snackbar.make(
              findViewById(android.R.id.content),
              HtmlExtensionsKt.parseHtml(getString(R.string.wizard_qr_method_step_3_brightness_hint)),
              Snackbar.LENGTH_LONG
      ).show();
  }

  @Override
  public void onConnectionTimeout() {
    WizardNavigator.startActivity(this, StepXError.class);
  }

  public void setMaxBrightness() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // BRIGHTNESS_OVERRIDE_FULL affects only this window's brightness, not the system setting.
    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    getWindow().setAttributes(params);
  }

  @Override
  public void onCameraDetected() {
    WizardNavigator.startActivity(this, Step4CameraAttaching.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    log.debug(null);
    setContentView(R.layout.wizard2_connect_qr_step_3);
    setWizardTitleRes(R.string.wizard_qr_method_step_3_qr_title);
    getStatusStore().trackScreen(this, "Добавить камеру - QR-код");
  }

  @Override
  protected void onPause() {
    // Brightness is restored before super.onPause so the full-brightness override does not outlast
    // the visible screen.
    restoreBrightness();
    super.onPause();
    log.debug("Activity paused");
  }

  @Override
  protected void onResume() {
    super.onResume();
    applyScreenBrightness();
    log.debug("Activity resumed");
  }
}
