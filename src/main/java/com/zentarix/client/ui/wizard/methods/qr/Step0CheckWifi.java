/*
 * First page of the QR wizard: the paginator marks step 1 of 6 and Next opens Step1TurnOnCamera.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.view.View;
import android.view.ViewGroup;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.methods.QrConnectStep0Base;
import com.zentarix.client.utility.UiHelper;

import app.wizard.flow.WizardNavigator;

public final class Step0CheckWifi extends QrConnectStep0Base {
    @Override
    protected void setupPaginatorLayout(ViewGroup container) {
        // With a non-null root, inflate attaches the layout and returns the container itself.
        final View paginator = getLayoutInflater().inflate(R.layout.wizard2_paginator, container);
        UiHelper.updateWizardPaginator(paginator, 1, 6);
    }

    @Override
    protected void onNextClicked() {
        WizardNavigator.startActivity(this, Step1TurnOnCamera.class);
    }
}
