/*
 * Base for the manual Wi-Fi change screens, which share one layout. It shows a header, a message
 * and a next button, and subclasses supply the texts, the title and the next action. onCreate sets
 * the layout and title, and setupContent fills the views.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.UiHelper;

/**
 * Abstract parent for the steps used to manually change the server's
 * Wi-Fi connection.
 */
public abstract class WifiWizardStep extends BaseWizardActivity {

    protected abstract int getDialogTitle();

    protected abstract int getHeaderText();

    protected int getLayoutId() {
        return R.layout.wifi_connect_ethernet_cable;
    }

    protected abstract int getMessageText();

    protected int getNextButtonText() {
        return R.string.vSetup1_btnNext;
    }

    /**
     * A hook that does nothing here; subclasses may override it to fill the bottom link area.
     */
    protected void setBottomLinkLayout(final int layoutId) {
        // Do nothing
    }

    protected boolean isNextButtonLayout() {
        return false;
    }

    protected abstract void onNextClicked();

    private void setupNextButton() {
        // The button id depends on isNextButtonLayout, so the chosen layout must contain that view
        // or the cast result is null.
        final TextView resendButton = (TextView) findViewById(isNextButtonLayout() ? R.id.next_button : R.id.next_text);
        resendButton.setText(getNextButtonText());
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        // The scaled text shadow is applied only to the next_button variant.
        if (isNextButtonLayout()) {
            UiHelper.applyScaledTextShadow(this, resendButton);
        }
        // The button is made visible here; the layout may have it hidden.
        resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupContent() {
        setupNextButton();
        setBottomLinkLayout(R.id.bottom_link_wrapper);

        ((TextView) findViewById(R.id.header)).setText(getHeaderText());
        ((TextView) findViewById(R.id.message)).setText(getMessageText());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace(null);
        // The layout must be set before any findViewById, including those in setupContent.
        setContentView(getLayoutId());
        setWizardTitleRes(getDialogTitle());
    }
}
