/*
 * Runs a camera barcode scanner in one of two launch modes and turns each scanned code into the
 * next wizard screen. A scan result goes either to local serial decoding (serial mode, non-QR
 * code) or to a network recognition call, whose PREPARED, SUCCEEDED and FAILED statuses drive the
 * progress bar, hint and error text. A successful result reaches proceedWithSerial or
 * proceedWithDevice, which fill the shared wizard context and start the following activities.
 * setupContent reads launchMode and textProvider, so onCreate must set them first. The finder's
 * completed state pauses scanning while a result or error is shown, and hideError resumes it after
 * a delay.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ui.binding.ScanBarcodeBinding;
import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.DeviceModelMappingKt;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.barcode.BarcodeFormatLists;
import com.zentarix.client.ui.wizard.barcode.ScannedBarcodePreview;
import com.zentarix.client.ui.wizard.barcode.WhereIsBarcode;
import com.zentarix.client.ui.wizard.camerachoose.CameraVendorsController;
import com.zentarix.client.ui.wizard.methods.WizardInfoScanned;
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi;
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.client.utility.kt.UiHelper;
import com.zentarix.sdk.network.data.error.DeviceModelsError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.zentarix.sdk.network.data.v5.DeviceInfo;
import com.zentarix.sdk.network.data.v5.DeviceModel;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import theme.ThemeColorsKt;

import app.interop.ContextPermissionKt;

import org.koin.core.qualifier.StringQualifier;

import kotlin.Pair;

import args.ScanBarcodeArgs;

import serial.SerialNumberDecoder;

import locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScanBarcode extends BaseWizardActivity
		implements ZXingScannerView.ResultHandler {

	/**
	 * Picks the scan formats, label provider, help screen and routing. SCAN_SERIAL only needs a
	 * serial number; SCAN_FULL_INFO scans QR codes and routes by the recognized device model.
	 */
	public enum LaunchMode {
		SCAN_SERIAL,
		SCAN_FULL_INFO
	}

	/**
	 * Schedules hideError after an error is shown. showError and onDestroy clear it, so at most
	 * one hide is pending and none runs after destroy.
	 */
	private final Handler handler = new Handler();

	private ScanBarcodeBinding binding;
	private LaunchMode launchMode;
	/**
	 * Chosen in onCreate by launch mode; supplies the title, hint and help-button labels.
	 */
	private BarcodeFormatItem textProvider;
	/**
	 * Built in setupContent; onPause and onResume touch it only when contentReady is set.
	 */
	private ZentarixScannerView scannerView;
	private final SerialNumberDecoder serialNumberDecoder = ServiceLocator.get(SerialNumberDecoder.class);

	/**
	 * Linear scan that returns the first method whose id equals type, or null when none matches
	 * (an empty list gives null).
	 */
	@Nullable
	private AttachmentMethod findMethod(@NonNull List<AttachmentMethod> methods, @NonNull AttachmentMethodType type) {
		for (AttachmentMethod method : methods) {
			if (method.getId() == type) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The launch mode travels in the extras through ScanBarcodeArgs, and onCreate reads it back
	 * the same way.
	 */
	@NonNull
	public static Intent createFullInfoIntent(@NonNull Context context) {
		Intent intent = new Intent(context, ScanBarcode.class);
		intent.putExtras(new ScanBarcodeArgs(LaunchMode.SCAN_FULL_INFO).toBundle());
		return intent;
	}

	@NonNull
	public static Intent createSerialIntent(@NonNull Context context) {
		Intent intent = new Intent(context, ScanBarcode.class);
		intent.putExtras(new ScanBarcodeArgs(LaunchMode.SCAN_SERIAL).toBundle());
		return intent;
	}

	/**
	 * Receives every status of the recognition call started in handleResult; other statuses fall
	 * through the switch untouched.
	 */
	private void onRecognitionResult(
			@NonNull NetworkCall<DeviceModel> call,
			@NonNull CallStatusListener.CallStatus status,
			DeviceModel model,
			NetworkError e
			) {
		switch (status) {
		case PREPARED:
			binding.progressBar.setVisibility(View.VISIBLE);
			binding.hint.setText(R.string.wizard_sn_method_scan_barcode_scanned);
			break;

		case SUCCEEDED:
			// A SUCCEEDED status must carry a model; a null here throws NullPointerException
			// instead of failing later.
			Objects.requireNonNull(model);
			log.debug("QR_HUNT device recognition success: " + model);
			binding.progressBar.setVisibility(View.GONE);
			showScanHint();

			// Serial mode keeps only the recognized serial number; a device without one gets the
			// invalid-format error, and scanning resumes once the error hides.
			if (launchMode == LaunchMode.SCAN_SERIAL) {
				String serial = model.getDeviceInfo().getSerialNumber();
				if (serial == null) {
					showInvalidFormatError();
					return;
				}
				proceedWithSerial(serial);
			} else if (launchMode == LaunchMode.SCAN_FULL_INFO) {
				proceedWithDevice(model);
			}
			break;

		case FAILED:
			log.debug("QR_HUNT device recognition failure: " + e);
			binding.progressBar.setVisibility(View.GONE);
			showScanHint();

			String errorMessage;
			// Only the two recognition error subtypes get specific messages; any other error,
			// including a null e (instanceof is false for null), shows the network-unavailable
			// text.
			if (e instanceof DeviceModelsError.UnrecognizedFormat) {
				errorMessage = getString(R.string.scan_to_add_unrecognized_format);
			} else if (e instanceof DeviceModelsError.UnsupportedDevice) {
				errorMessage = getString(R.string.scan_to_add_unsupported_model);
			} else {
				errorMessage = getString(R.string.errNetwUnavailable);
			}
			showError(errorMessage);
			break;
		}
	}

	@Override
	protected void setupContent() {
		binding.openPermissionSettingsBtn.setOnClickListener(this::onHelpClick);

		// Full-info mode restricts the scanner to the QR list, while serial mode uses the scan
		// list, whose non-QR results handleResult decodes locally.
		final List<BarcodeFormat> formats;
		BarcodeFormatLists barcodeFormatLists = ServiceLocator.get(BarcodeFormatLists.class);
		if (launchMode == LaunchMode.SCAN_FULL_INFO) {
			formats = barcodeFormatLists.getQrFormats();
		} else {
			formats = barcodeFormatLists.getScanFormats();
		}
		scannerView = new ZentarixScannerView(this, formats);
		log.debug("QR_HUNT formats: " + formats);

		binding.scannerPlaceholder.addView(scannerView);

		// Visible by default only in full-info mode; the serial-mode block below shows it again
		// and replaces the click listener, so the last listener set wins.
		binding.helpToToFindBtn.setVisibility(launchMode == LaunchMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
		binding.helpToToFindBtn.setOnClickListener(this::onWhereToFindFullInfoClick);

		binding.manualAddLo.setVisibility(launchMode == LaunchMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
		binding.returnToManualBtn.setOnClickListener(this::onCancelClick);

		// Serial mode points the help button at the serial-location screen instead of the
		// full-info one.
		if (launchMode == LaunchMode.SCAN_SERIAL) {
			binding.helpToToFindBtn.setVisibility(launchMode == LaunchMode.SCAN_SERIAL ? View.VISIBLE : View.GONE);
			binding.helpToToFindBtn.setOnClickListener(this::onWhereToFindSerialClick);
		}
		binding.helpToToFindBtn.setText(textProvider.formatLabel(this, R.string.wizard_sn_method_scan_barcode_where_to_find));

		binding.errorText.setVisibility(View.GONE);
		showScanHint();
	}

	private void onHelpClick(@SuppressWarnings("unused") @NonNull View v) {
		PermissionRequester.Companion.openAppSettings(this);
	}

	private void onWhereToFindFullInfoClick(@SuppressWarnings("unused") @NonNull View v) {
		startActivity(WhereIsBarcode.createScanFullInfoIntent(this));
	}

	/**
	 * Brings the vendor list forward, then closes the scanner so back navigation does not return
	 * here.
	 */
	private void onCancelClick(@SuppressWarnings("unused") @NonNull View v) {
		openCameraVendors();
		finish();
	}

	private void onWhereToFindSerialClick(@SuppressWarnings("unused") @NonNull View v) {
		startActivity(WhereIsBarcode.createScanSerialIntent(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ScanBarcodeBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Must be read before the textProvider choice below and before setupContent, which both
		// branch on it.
		launchMode = ScanBarcodeArgs.fromBundle(getIntent().getExtras()).getLaunchMode();

		if (launchMode == LaunchMode.SCAN_SERIAL) {
			textProvider = ServiceLocator.get(BarcodeFormatItem.class);
		} else {
			// Full-info mode uses the binding registered under the "QrCodeFormatDisplaying"
			// qualifier; serial mode uses the unnamed one.
			textProvider = ServiceLocator.getNamed(BarcodeFormatItem.class, new StringQualifier("QrCodeFormatDisplaying"));
		}
		// The flag passed with the title is true only in full-info mode.
		startWizard(textProvider.formatLabel(this, R.string.wizard_sn_method_scan_barcode_title),
				launchMode == LaunchMode.SCAN_FULL_INFO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops a pending hideError so it cannot touch views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (contentReady) {
			// Stops the camera and detaches this result handler so no scan result arrives while
			// paused.
			scannerView.stopCamera();
			scannerView.setResultHandler(null);
			log.debug("QR_HUNT deinit - ok");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (contentReady) {
			// The result handler is attached before the camera starts; the finder is then reset to
			// not completed, which resumes scanning, and permission views are refreshed before
			// asking for the camera permission.
			scannerView.setResultHandler(this);
			scannerView.startCamera();
			log.debug("QR_HUNT init - ok");

			setScanCompleted(false);
			updatePermissionViews();
			requestCameraPermission();
		}
	}

	@Override
	public void handleResult(final Result rawResult) {
		log.debug(String.format("QR_HUNT [%s] %s", rawResult.getBarcodeFormat().toString(), rawResult.getText()));

		// in serial mode, non-QR barcodes are decoded locally
		if (launchMode == LaunchMode.SCAN_SERIAL && rawResult.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
			handleSerialFromBarcode(rawResult);
		} else {
			// Every QR code, and every code in full-info mode, is sent as raw text to the v5
			// recognition endpoint; enqueue reports each status to onRecognitionResult.
			NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service()
					.recognizeDeviceModel(rawResult.getText())
					.enqueue(this::onRecognitionResult);
		}
	}

	/**
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing vendor screen in the task to the front
	 * rather than stacking a new one; the extra sets qr_button_state to false.
	 */
	private void openCameraVendors() {
		Intent intent = new Intent(this, CameraVendorsController.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("qr_button_state", false);
		startActivity(intent);
	}

	private void proceedWithDevice(@NonNull DeviceModel model) {
		Pair<CameraVendor, CameraModel> vandorAndModel = DeviceModelMappingKt.toVendorAndModel(model);

		CameraVendor vendor = vandorAndModel.getFirst();
		CameraModel cameraModel = vandorAndModel.getSecond();

		// The camera is stored on the wizard context before routing, so every branch below,
		// including the error ones, leaves it set.
		getWizardContext().setCamera(vendor, cameraModel);

		// decide which attachment method to use and launch accordingly

		DeviceInfo deviceInfo = model.getDeviceInfo();
		@Nullable String serialNumber = deviceInfo.getSerialNumber();
		@Nullable String macAddress = deviceInfo.getMacAddress();
		List<AttachmentMethod> attachmentMethods = cameraModel.getAttachmentMethods();
		// Prefer qr over serial, serial over mac
		AttachmentMethod qrMethod = findMethod(attachmentMethods, AttachmentMethodType.QR_CODE);
		AttachmentMethod serialMethod = findMethod(attachmentMethods, AttachmentMethodType.SERIAL_NUMBER);
		AttachmentMethod macMethod = findMethod(attachmentMethods, AttachmentMethodType.MAC_ADDRESS);

		// Example: methods QR and SERIAL_NUMBER with serial "X" give the list [qr, serial],
		// attachment code "X", and the info screen; with only a MAC method and a MAC address, the
		// list becomes [qr, mac].
		if (qrMethod != null && (serialMethod != null || macMethod != null)) {
			List<AttachmentMethod> methods = new ArrayList<>();

			methods.add(qrMethod);
			@Nullable String deviceIdentification;
			if (serialNumber != null && serialMethod != null) {
				methods.add(serialMethod);
				deviceIdentification = serialNumber;
			} else if (macAddress != null && macMethod != null) {
				methods.add(macMethod);
				deviceIdentification = macAddress;
			} else {
				// The device offers a serial or MAC method but lacks the matching identifier, so
				// nothing is stored and the scanner stays open.
				showInvalidFormatError();
				return;
			}

			getWizardContext().setAttachmentCode(deviceIdentification);
			getWizardContext().setAttachmentMethods(methods);
			WizardNavigator.startActivity(this, WizardInfoScanned.class);
		} else if (qrMethod != null) {
			// A QR-only device goes straight to the Wi-Fi check step with no attachment code.
			getWizardContext().setAttachmentMethod(qrMethod);
			getWizardContext().setTargetActivity(Step0CheckWifi.class);
			WizardNavigator.startActivity(this, Step0CheckWifi.class);
		} else if (serialMethod != null || macMethod != null) {
			@Nullable AttachmentMethod method = null;
			@Nullable String deviceIdentification = null;

			// Serial is preferred when both serial and MAC methods exist and the device reports
			// both values.
			if (serialNumber != null && serialMethod != null) {
				method = serialMethod;
				deviceIdentification = serialNumber;
			} else if (macAddress != null && macMethod != null) {
				method = macMethod;
				deviceIdentification = macAddress;
			} else {
				showInvalidFormatError();
				return;
			}

			getWizardContext().setAttachmentMethod(method);
			getWizardContext().setTargetActivity(AttachmentCodeManualInput.class);
			getWizardContext().setScannedCode(deviceIdentification, scannerView.getBarcodePreview());
			// The manual-input screen starts first and the preview second, so the preview opens on
			// top of it with the scanned code already filled in.
			WizardNavigator.startActivity(this, AttachmentCodeManualInput.class);
			WizardNavigator.startActivity(this, ScannedBarcodePreview.class);
		} else {
			log.warn("QR_HUNT device does not provide method types supported by app, this should not happen");
			showError(getString(R.string.scan_to_add_unsupported_model));
			return;
		}

		// Reached only by the branches that started a next screen; every error path returns before
		// finishing.
		finish();
		setScanCompleted(true);
	}

	private void showInvalidFormatError() {
		showError(getString(R.string.scan_to_add_invalid_data_format));
	}

	/**
	 * Marks the finder completed with the theme's error color, which pauses scanning without
	 * resuming. Cancelling the previous hide gives each new message its full 1500 ms before
	 * hideError resumes scanning.
	 */
	private void showError(@NonNull String errorText) {
		Integer errorColor = ThemeColorsKt.resolveThemeColor(this, R.attr.colorError, ScanBarcode.class.getCanonicalName());
		updateFinderState(true, errorColor);

		handler.removeCallbacksAndMessages(null);
		binding.errorText.setText(errorText);
		binding.errorText.setVisibility(View.VISIBLE);
		handler.postDelayed(this::hideError, 1500);
	}

	private void hideError() {
		setScanCompleted(false);
		binding.errorText.setVisibility(View.GONE);
	}

	/**
	 * Stores the serial together with the scanner's barcode preview, opens the preview screen and
	 * marks the scan completed. Unlike proceedWithDevice, this activity stays open underneath.
	 */
	private void proceedWithSerial(@NonNull String serial) {
		getWizardContext().setScannedCode(serial, scannerView.getBarcodePreview());
		WizardNavigator.startActivity(this, ScannedBarcodePreview.class);
		UiHelper.vibrate(this);
		setScanCompleted(true);
	}

	private void handleSerialFromBarcode(@NonNull Result barcodeResult) {
        // The decoder returns null when the barcode carries no serial number, which leads to the
        // invalid-format error.
        String serialNumber = serialNumberDecoder.decode(barcodeResult);
        if (serialNumber != null) {
            log.debug("QR_HUNT got s/n");
            proceedWithSerial(serialNumber);
        } else {
            log.debug("QR_HUNT got barcode, but not s/n");
            showInvalidFormatError();
        }
	}

	private void requestCameraPermission() {
		if (!ContextPermissionKt.hasPermission(this, Manifest.permission.CAMERA)) {
			// Request code 119 identifies this camera request; once the request completes, the
			// callback refreshes the permission views.
			setPendingPermissionRequest(PermissionRequester.fromRequestCode(119));
			getPendingPermissionRequest().checkAndRequest(this, this::updatePermissionViews);
		}
	}

	private void showScanHint() {
		binding.hint.setText(textProvider.formatLabel(this, R.string.wizard_sn_method_scan_barcode_hint));
	}

	/**
	 * Passes no border color, so only the completed flag changes on the finder.
	 */
	private void setScanCompleted(boolean finished) {
		updateFinderState(finished, null);
	}

	/**
	 * In both modes the help button hides while a result or error is shown. Scanning resumes only
	 * when finished is false, so a true call keeps the scanner paused until a later false call.
	 */
	private void updateFinderState(boolean finished, @Nullable Integer finderBorderColor) {
		scannerView.getCustomFinderView().setCompleted(finished, finderBorderColor);
		if (launchMode == LaunchMode.SCAN_FULL_INFO) {
			binding.helpToToFindBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
		} else if (launchMode == LaunchMode.SCAN_SERIAL) {
			binding.helpToToFindBtn.setVisibility(finished ? View.GONE : View.VISIBLE);
		}

		if (!finished) {
			scannerView.resumeScanning();
		}
	}

	/**
	 * Without the camera permission, this shows the message and denied layout, hides the help
	 * button and paints the scanner area black; with it, the area is transparent and the help
	 * button shows.
	 */
	private void updatePermissionViews() {
		boolean hasCamera = ContextPermissionKt.hasPermission(this, Manifest.permission.CAMERA);
		binding.message.setVisibility(hasCamera ? View.GONE : View.VISIBLE);
		binding.permissionDeniedLo.setVisibility(hasCamera? View.GONE : View.VISIBLE);
		if (launchMode == LaunchMode.SCAN_FULL_INFO) {
			binding.helpToToFindBtn.setVisibility(hasCamera && launchMode == LaunchMode.SCAN_FULL_INFO ? View.VISIBLE : View.GONE);
		} else {
			binding.helpToToFindBtn.setVisibility(hasCamera && launchMode == LaunchMode.SCAN_SERIAL ? View.VISIBLE : View.GONE);
		}
		binding.scannerPlaceholder.setBackgroundColor(hasCamera ? Color.TRANSPARENT : ContextCompat.getColor(this, android.R.color.black));
	}
}
