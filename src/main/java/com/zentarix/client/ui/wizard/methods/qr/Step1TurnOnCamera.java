/*
 * Second QR wizard page, marked step 2 of 6. It shows the camera picture with the expected LED
 * colour and a matching instruction, and Next opens Step2WirelessNetworkChoose. onCreate installs
 * the layout that setupContent then searches, and the static showPaginator is also used by
 * Step3QrToScan.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.custom.WizardQRCameraView;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.UiHelper;

import app.wizard.flow.WizardNavigator;

public final class Step1TurnOnCamera extends BaseWizardActivity {
    /**
     * Looks the paginator up by id in the given activity's current layout, so that layout must
     * already be set and must contain wizard2_paginator_layout.
     */
    public static void showPaginator(Activity context, int selected, int count) {
        final LinearLayout paginatorLayout = (LinearLayout) context.findViewById(R.id.wizard2_paginator_layout);
        UiHelper.updateWizardPaginator(paginatorLayout, selected, count);
    }

    @Override
    protected void setupContent() {
        showPaginator(this, 2, 6);
        TextView nextButton = (TextView) findViewById(R.id.next);
        UiHelper.applyScaledTextShadow(this, nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardNavigator.startActivity(Step1TurnOnCamera.this, Step2WirelessNetworkChoose.class);
            }
        });
        final WizardQRCameraView cameraView = (WizardQRCameraView) findViewById(R.id.camera_image);
        cameraView.setLedColor(getLedColor());
        TextView step1Message2TextView = (TextView) findViewById(R.id.wizard_qr_method_step_1_message_2);
        // An index of -1 means there is no known colour, so the message without a colour name is
        // shown; any other index is turned into a colour name for the formatted message.
        final int colorIndex = getLedColorIndex();
        step1Message2TextView.setText(
                colorIndex == -1 ?
                        getString(R.string.wizard_qr_method_step_1_message_2_no_color) :
                        getString(R.string.wizard_qr_method_step_1_message_2, getLedColorName(colorIndex)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        setContentView(R.layout.wizard2_connect_qr_step_1);
        setWizardTitleRes(R.string.wizard_qr_method_step_1_title);
        getStatusStore().trackScreen(this, "Добавить камеру - Подключите камеру");
    }
}
