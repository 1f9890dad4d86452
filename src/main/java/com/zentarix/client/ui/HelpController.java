/*
 * Help screen that hides the FAQ and legal rows and opens the feedback screen from the contact
 * row. Each opening is reported to the status store under a fixed screen name.
 */
package com.zentarix.client.ui;

import android.os.Bundle;
import android.view.View;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;

import locator.ServiceLocator;
import logging.Logger;

public class HelpController extends BaseToolbarActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private void closeScreen() {
        finish();
    }

    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();
        setTitle(R.string.vSlidingMenu_helpItem);

        View faq = findViewById(R.id.itemFaq);
        faq.setVisibility(View.GONE);
        View legal = findViewById(R.id.itemLegal);
        legal.setVisibility(View.GONE);
        findViewById(R.id.itemContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackController.Companion.launch(HelpController.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each lifecycle step logs with a null message through the logger, which is taken from the
        // service locator when the object is constructed.
        logger.debug(null);

        setContentView(R.layout.help);
        setupViews();
        // The screen is reported after the views are set up, once per onCreate, so a recreated
        // activity reports it again.
        getStatusStore().trackScreen(this, "Помощь");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug(null);
    }

    @Override
    protected void onStop() {
        logger.debug(null);
        super.onStop();
    }
}
