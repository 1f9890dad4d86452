/*
 * Screen for picking a video quality index with a multi-state toggle, opened with the current
 * value as the int extra "VALUE_KEY". Each toggle change shows the matching hint text. Saving
 * returns the toggle value under the same key with RESULT_OK, records it in the status store and
 * finishes; discarding returns RESULT_CANCELED. Back goes through ConfirmBackActivity, which asks
 * first only when ShownViewGuard reports an active view.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.TopSettingsLabel;

import locator.ServiceLocator;
import logging.Logger;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

public final class VideoQualityAppSettingsController extends ConfirmBackActivity {

    private final Logger logger = ServiceLocator.get(Logger.class);

    private MultiStateToggleButton qualityToggle;


    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        initDefaultToolbar();
        setTitle(R.string.vPopupCameraSettings_txtVideoQuality);

        // A missing extra defaults to 3. The value indexes videoQualitiesHints, so it must lie
        // within that array.
        int qualityVariant = getIntent().getIntExtra("VALUE_KEY", 3);

        qualityToggle = (MultiStateToggleButton) findViewById(R.id.multiButtonQuality);
        String[] descriptionStrings = getResources().getStringArray(R.array.videoQualitiesHints);
        final String rawHint = descriptionStrings[qualityVariant];

        final TopSettingsLabel description = (TopSettingsLabel) findViewById(R.id.txtQualitiesVariantDescription);


        description.setText(rawHint);
        qualityToggle.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int i) {
                // -1 means that no value is selected
                if (i != -1) {
                    // Re-reads the hints on each change so the description follows the selected
                    // index.
                    String[] descriptionStrings = getResources().getStringArray(R.array.videoQualitiesHints);
                    String temp = descriptionStrings[i];
                    description.setText(temp);
                }
            }
        });

        qualityToggle.setValue(0);
        qualityToggle.setValue(1);

        int quality = qualityVariant;
        // The incoming value is applied last, so the toggle ends on it whatever the two earlier
        // calls set.
        qualityToggle.setValue(quality);

        logger.log("Quality value: " + quality);
    }


    @Override
    public void onDiscard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSave() {
        // The value is passed to getQualityName, which throws for anything outside 0 to 3,
        // including -1 for no selection.
        int value = qualityToggle.getValue();

        Intent data = new Intent();
        data.putExtra("VALUE_KEY", value);
        setResult(Activity.RESULT_OK, data);
        getStatusStore().setSectionValue(
                "Настройки аккаунта",
                "Качество видео выбрано",
                VideoQualitySettings.getQualityName(value)
        );
        finish();
    }

    @Override
    public void finish() {
        // Applies the slide-out animation for this exit; onSave and onDiscard both end here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // The layout must be set before setupViews, because setupViews looks up its views by id.
        setContentView(R.layout.app_settings_quality);
        setupViews();

        getStatusStore().setSection("Настройки аккаунта", "Качество видео");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar save action saves the same way as confirming on back.
        if (i == R.id.action_save) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }
}
