/*
 * Legal screen whose terms and privacy rows open the matching web page in WebViewController, with
 * the page URL built from the app version. The third-party row is hidden. Leaving by back finishes
 * the activity with a slide-left transition.
 */
package com.zentarix.client.ui;

import android.os.Bundle;
import android.view.View;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.WebUrlBuilder;

import locator.ServiceLocator;
import logging.Logger;

public class LegalController extends BaseToolbarActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private void closeScreen() {
        finish();
        // Called after finish so the given animations replace the default exit transition of this
        // screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();
        setTitle(R.string.vHelp_txtLegal);

        findViewById(R.id.itemTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time, so it uses whatever app version the holder
                // reports then, and the second argument is the title shown.
                WebViewController.start(LegalController.this, WebUrlBuilder.getTosUrl(LegalController.this, getAppVersionHolder().getValue()), R.string.vHelp_txtTerms);
            }
        });

        findViewById(R.id.itemPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewController.start(LegalController.this, WebUrlBuilder.getPrivacyUrl(LegalController.this, getAppVersionHolder().getValue()), R.string.vHelp_txtPrivacy);
            }
        });

        // Hidden rather than removed, so the layout keeps the view but nothing can click it.
        findViewById(R.id.item3rdParty).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Sends back through closeScreen so it plays the same slide animation as any other exit
        // that uses it.
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug(null);

        setContentView(R.layout.help_legal);
        setupViews();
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
