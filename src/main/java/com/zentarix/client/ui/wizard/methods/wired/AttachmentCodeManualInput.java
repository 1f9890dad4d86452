/*
 * Collects a camera attachment code typed by the user, either a serial number or a MAC address,
 * and hands it to the wizard navigator. onCreate builds an InputConfig from the wizard context's
 * attachment method and closes the screen for any other method. setupContent then wires input
 * filters, a text watcher, buttons and a layout listener that all read that config. The watchers
 * and the focus handler share setNextEnabled, which gates the Next button. onResume copies a code
 * left in the wizard context (for example by the barcode scanner) into the field and then clears
 * it.
 */
package com.zentarix.client.ui.wizard.methods.wired;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;

import app.ui.binding.WizardAttachmentCodeManualInputBinding;
import app.wizard.flow.WizardNavigator;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.barcode.WhereIsBarcode;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.BarcodeFormatItem;
import com.zentarix.client.ui.wizard.methods.qr.Step1TurnOnCamera;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.client.utility.kt.ViewTextUtilsKt;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;

import java.util.Locale;
import java.util.regex.Pattern;

import locator.ServiceLocator;

import logging.Logger;

public final class AttachmentCodeManualInput extends BaseWizardActivity {

    private static final Logger log
            = ServiceLocator.get(Logger.class);

    /**
     * Matches one or more hex digits of either case. Callers pair it with an exact length check,
     * so a valid MAC is exactly 12 hex digits with no separators.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]+");

    /**
     * Hard cap applied by an InputFilter to serial input; the minimum length comes from
     * InputConfig.serialLength.
     */
    private static final int MAX_SERIAL_LENGTH = 256;
    private static final int MAX_MAC_ADDRESS_LENGTH = 12;

    private WizardAttachmentCodeManualInputBinding binding;
    /**
     * Built by prepareInputConfig in onCreate and read by setupContent, the focus handler and the
     * serial watcher; it is only set when the method is SERIAL_NUMBER or MAC_ADDRESS.
     */
    private InputConfig inputConfig;
    private final BarcodeFormatItem barcodeScanner = ServiceLocator.get(BarcodeFormatItem.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.log(null);

        binding = WizardAttachmentCodeManualInputBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing or unsupported attachment method leaves inputConfig unset, so the activity
        // finishes before the title or anything else reads it.
        if (!prepareInputConfig()) {
            finish();
            return;
        }

        setWizardTitleRes(inputConfig.titleRes);
    }

    private boolean prepareInputConfig() {
        final AttachmentMethod am = getWizardContext().getAttachmentMethod();
        if (am == null) {
            return false;
        }

        final AttachmentMethodType wizardFlow = am.getId();

        inputConfig = new InputConfig();

        switch (wizardFlow) {
            case SERIAL_NUMBER: {
                inputConfig.titleRes = R.string.wizard_sn_method_manaul_input_title;
                inputConfig.hintRes = R.string.wizard_sn_method_manaul_input_hint;
                inputConfig.showScanButton = true;
                // Minimum length that enables Next for a serial: "A" keeps it disabled, "AB"
                // enables it.
                inputConfig.serialLength = 2;
                break;
            }

            case MAC_ADDRESS: {
                inputConfig.titleRes = R.string.wizard_mac_method_manaul_input_title;
                inputConfig.hintRes = R.string.wizard_mac_method_manaul_input_hint;
                inputConfig.showScanButton = true;
                // Used as the LengthFilter limit, so a MAC field can never hold more than 12
                // characters.
                inputConfig.macLength = MAX_MAC_ADDRESS_LENGTH;
                break;
            }

            default: {
                log.log("Unexpected method: " + am);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when the inherited contentReady flag is true, so binding and listeners from
        // setupContent are in place before text is set.
        if (contentReady) {
            String cameraSerial = getWizardContext().getAttachmentCode();
            if (cameraSerial != null && !kotlin.text.StringsKt.isBlank(cameraSerial)) {
                binding.attachmentCodeEditText.setText(cameraSerial);
                EditText serialEdit = binding.attachmentCodeEditText;
                // Puts the cursor after the restored code, so further typing appends rather than
                // inserting at the start.
                serialEdit.setSelection(serialEdit.getText().length());
            }

            // Cleared after use so the same code is not written into the field again on a later
            // resume.
            getWizardContext().setAttachmentCode(null);

            // The pending flag opens the keyboard on the field once; it is reset here, so later
            // resumes take the hidden-keyboard branch.
            if (getWizardContext().isPending()) {
                binding.attachmentCodeEditText.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getWizardContext().setPending(false);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    protected void setupContent() {
        Step1TurnOnCamera.showPaginator(this, 1, 7);

        final AttachmentMethodType wizardFlow = getWizardContext().getAttachmentMethod().getId();

        InputFilter[] filter;
        TextWatcher textWatcher;

        // MAC input gets a 12-character limit plus a DigitsKeyListener used as a filter that drops
        // any character outside 0-9, A-F and a-f; serial input is only capped at 256 characters.
        if (wizardFlow == AttachmentMethodType.MAC_ADDRESS) {
            filter = new InputFilter[]{
                    new InputFilter.LengthFilter(inputConfig.macLength),
                    DigitsKeyListener.getInstance("0123456789ABCDEFabcdef"),
            };
            textWatcher = new MacAddressTextWatcher();
        } else {
            filter = new InputFilter[]{
                    new InputFilter.LengthFilter(MAX_SERIAL_LENGTH),
            };
            textWatcher = new SerialNumberTextWatcher();
        }

        binding.attachmentCodeEditText.setFilters(filter);
        // Each change re-runs validation through the chosen watcher, which enables or disables
        // Next.
        binding.attachmentCodeEditText.addTextChangedListener(textWatcher);

        binding.nextButton.setOnClickListener(this::onSubmitClicked);
        binding.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        binding.manualHintTextView.setText(inputConfig.hintRes);
        binding.scanWithCameraHintTextView.setText(inputConfig.hintRes);

        binding.scanButton.setOnClickListener(this::onScanBarcodeClicked);
        // InputConfig sets showScanButton to true for both supported methods, so the button is
        // visible whenever this screen stays open.
        binding.scanButton.setVisibility(inputConfig.showScanButton ? View.VISIBLE : View.GONE);
        binding.scanButton.setImageResource(
                barcodeScanner.getDrawableResId(
                        this,
                        R.array.barcode_format_ic_barcode
                )
        );
        binding.scanWithCameraTitleTextView.setText(
                barcodeScanner.formatLabel(
                        this,
                        R.string.wizard_sn_method_scan_with_camera_title
                )
        );

        binding.whereToFindCodeLinkButton.setText(
                barcodeScanner.formatLabel(
                        this,
                        R.string.wizard_sn_method_scan_barcode_where_to_find
                )
        );
        binding.whereToFindCodeLinkButton.setOnClickListener(this::onWhereToFindClicked);

        binding.attachmentCodeEditText.setOnFocusChangeListener(this::onInputFocusChanged);
    }

    private void onWhereToFindClicked(View view) {
        startActivity(WhereIsBarcode.createScanSerialIntent(this));
    }

    /**
     * Gaining focus re-runs the same checks as the watchers, so Next reflects text that was set
     * before any edit, such as a code restored in onResume.
     */
    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            final AttachmentMethodType wizardFlow = getWizardContext().getAttachmentMethod().getId();
            // The hint layout holding the counter is shown only for MAC input.
            binding.hintLayout.setVisibility(wizardFlow == AttachmentMethodType.MAC_ADDRESS ? View.VISIBLE : View.GONE);
            binding.counter.setText(
                    String.format(Locale.US, "%d/%d",
                            ViewTextUtilsKt.safeLength(binding.attachmentCodeEditText.getText()),
                            MAX_MAC_ADDRESS_LENGTH)
            );
            final String text = String.valueOf(binding.attachmentCodeEditText.getText());
            final int len = ViewTextUtilsKt.safeLength(binding.attachmentCodeEditText.getText());
            // For a MAC, "a1b2c3d4e5f6" has 12 hex digits and enables Next, while "a1b2c3" or a
            // 12-character string containing "g" does not; for a serial, only the minimum length
            // is checked.
            setNextEnabled(wizardFlow == AttachmentMethodType.MAC_ADDRESS
                    ? len == MAX_MAC_ADDRESS_LENGTH && HEX_PATTERN.matcher(text).matches()
                    : len >= inputConfig.serialLength);
        }
    }

    private void onSubmitClicked(View view) {
        final String attachmentCode = binding.attachmentCodeEditText.getText().toString();

        final AttachmentMethodType wizardFlow = getWizardContext().getAttachmentMethod().getId();

        // Both supported methods submit the raw field text through the same call; any other method
        // throws, although onCreate already finishes for such methods.
        switch (wizardFlow) {
            case SERIAL_NUMBER:
            case MAC_ADDRESS:
                WizardNavigator.submitAttachmentCode(
                        this,
                        attachmentCode,
                        getWizardContext()
                );
                break;
            default:
                throw new RuntimeException("Unexpected Attachment method: " + wizardFlow);
        }
    }

    private void openCameraScanner() {
        WizardNavigator.openBarcodeScanner(this);
    }

    private void onScanBarcodeClicked(View view) {
        // The pending request is stored on the activity before checking, and the scanner opens
        // only through the callback passed to checkAndRequest.
        setPendingPermissionRequest(PermissionRequester.fromRequestCode(115));

        getPendingPermissionRequest().checkAndRequest(
                this,
                this::openCameraScanner
        );
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        adjustScrollOnLayout();
    };

    // Keeps the input and the next button visible when the keyboard changes the layout.
    private void adjustScrollOnLayout() {
        // Keyboard visibility is read now, before the scroll is posted, so scrollToEnd acts on the
        // state seen at this layout pass.
        final boolean kbdVisible = isKeyboardVisible(binding.attachmentCodeEditText.getRootView());

        View child = binding.scrollViewLayout.getChildAt(0);
        int padding = binding.scrollViewLayout.getPaddingBottom() + binding.scrollViewLayout.getPaddingTop();
        int visibleHeight = binding.scrollViewLayout.getHeight() - padding;
        // Largest scroll offset: with a 1000 px child, an 800 px scroll view and 40 px of vertical
        // padding, visibleHeight is 760 and bottom is 240; a child shorter than the visible area
        // gives 0.
        int bottom = Math.max(0, (child.getHeight() - visibleHeight));
        int scrollPosition = binding.scrollViewLayout.getScrollY();
        // Already at or past the bottom, for example scrollY 240 against bottom 240, so no scroll
        // is needed.
        if (scrollPosition >= bottom) {
            return;
        }

        // Posted so the scroll runs after the current layout pass has finished.
        binding.scrollViewLayout.post(() -> scrollToEnd(kbdVisible));
    }

    /**
     * Scrolls only when the keyboard was visible, and re-shows Next only while the code field
     * holds focus.
     */
    private void scrollToEnd(boolean kbdVisible) {
        if (kbdVisible) {
            binding.scrollViewLayout.fullScroll(View.FOCUS_DOWN);
            if (binding.attachmentCodeEditText.isFocused()) {
                binding.nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every validation result also makes Next visible, so only its enabled state changes with the
     * input.
     */
    private void setNextEnabled(boolean enabled) {
        binding.nextButton.setEnabled(enabled);
        binding.nextButton.setVisibility(View.VISIBLE);
    }

    private class MacAddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable counts as empty text with length 0, so the counter shows "0/12" and
            // Next is disabled.
            String text = s == null ? "" : s.toString();
            int len = s == null ? 0 : s.length();

            binding.counter.setText(
                    String.format(Locale.US, "%d/%d", len, MAX_MAC_ADDRESS_LENGTH)
            );

            boolean validMac = len == MAX_MAC_ADDRESS_LENGTH
                    && HEX_PATTERN.matcher(text).matches();
            // Next is enabled only when the text is exactly 12 characters and all of them are hex
            // digits.
            setNextEnabled(validMac);
        }
    }

    private class SerialNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Compares against InputConfig.serialLength, so with the value 2 any input of two or
            // more characters enables Next.
            boolean serialValid = s.length() >= inputConfig.serialLength;
            setNextEnabled(serialValid);
        }
    }

    /**
     * Per-method settings filled once in prepareInputConfig; serialLength is set only for serial
     * input and macLength only for MAC input, and the unset one stays 0.
     */
    private static class InputConfig {
        int titleRes;
        int hintRes;
        boolean showScanButton;
        int serialLength;
        int macLength;
    }
}
