/*
 * Screen for app-wide settings, built in `onCreate` from the `app_settings` layout and then wired
 * by `setupViews`. A video-preview switch appears only when the current user has the event-clips
 * feature. Turning that switch on or off applies the choice to all cameras; on success it asks for
 * a fresh user, and on failure it flips back. The WebRTC switch writes straight to `AppSettings`.
 * Video quality is chosen in another screen whose result comes back through `onActivityResult`
 * under `PICK_QUALITY_CODE`. `onResume` refreshes the quality picker and the passcode row, so
 * changes made in screens opened from here show up on return.
 */
package com.zentarix.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.extcam.cameraviewer.R;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.ui.events.EventsAdCardsHelper;
import com.zentarix.client.ui.settings.EnterPasscodeController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.kt.UiHelper;
import com.zentarix.client.widget.CheckedChangeListener;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.client.widget.TopSettingsLabel;
import com.zentarix.sdk.network.data.v4.User;

import locator.ServiceLocator;
import logging.Logger;

public class AppSettingsController extends BaseToolbarActivity {

    private final Logger analytics = ServiceLocator.get(Logger.class);

    private SettingsToggleItem videoPreviewToggle;
    private SettingsItem videoQualityItem;
    private VideoQualitySettings qualityPicker;

    /**
     * Shows the passcode row only when the passcode feature is on, and labels it "on" or "off"
     * from `isPasscodeRequired`. Because `onResume` calls this again, the label updates after the
     * user returns from the passcode screen. The click listener is set again on each call, which
     * replaces the earlier one.
     */
    private void updatePasscodeItem() {
        View wrapper = findViewById(R.id.passcodeItemWrapper);
        if (isPasscodeEnabled()) {
            wrapper.setVisibility(View.VISIBLE);
            final SettingsItem passcodeItem = (SettingsItem) findViewById(R.id.passcodeItem);
            if (isPasscodeRequired()) {
                passcodeItem.setAltText(R.string.on);
            } else {
                passcodeItem.setAltText(R.string.off);
            }
            wrapper.setOnClickListener(this::onPasscodeClicked);
        } else {
            // The row is hidden with `GONE`, so it takes no space.
            wrapper.setVisibility(View.GONE);
        }
    }

    private void onPasscodeClicked(View view) {
        openPasscodeScreen();
    }

    private void openPasscodeScreen() {
        Intent intent = new Intent(this, EnterPasscodeController.class);
        startActivity(intent);
    }

    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        // The toolbar is set up before `setTitle` so the title has a toolbar to show in.
        initDefaultToolbar();
        setTitle(R.string.appSettings_title);

        videoQualityItem = findViewById(R.id.videoQuality);

        // If there is no user, or the user lacks the event-clips feature, the whole video-preview
        // block stays hidden and `videoPreviewToggle` stays null.
        User user = getCameraFilter().getUserOrNull();
        if (user != null && user.isEventClipsFeatureAvailable()) {
            findViewById(R.id.videoPreviewLayout).setVisibility(View.VISIBLE);
            ((TopSettingsLabel) findViewById(R.id.appSettings_videopreviewDescripton_hint)).setText(
                PlaceholderStrings.getFormattedString(this, R.string.appSettings_videopreviewDescripton)
            );

            videoPreviewToggle = findViewById(R.id.videoPreviewSwitch);
            // The starting state is set before the listener is attached below, so setting it
            // cannot start a server update.
            videoPreviewToggle.setCheckedSilently(UiHelper.isEventClipsEnabledForAll(getCameraFilter(), getCameraMapHolder()));
            videoPreviewToggle.setOnCheckedChangeListener(new CheckedChangeListener() {
                @Override
                public void onCheckChanged(CompoundButton buttonView, final boolean isChecked) {
                    Runnable onSuccessRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // On success the user is fetched again so the stored user matches the
                            // new event-clips setting.
                            getCameraFilter().requestUserUpdate();
                        }
                    };
                    Runnable onFailRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // On failure the switch goes back to its previous value without firing
                            // the listener, so it does not send a second request.
                            videoPreviewToggle.setCheckedSilently(!isChecked);
                        }
                    };
                    EventsAdCardsHelper.setEventClipsForAll(
                        isChecked,
                        AppSettingsController.this,
                        getCameraFilter(),
                        getCameraMapHolder(), onSuccessRunnable, onFailRunnable,
                        true
                    );
                }
            });
        } else {
            findViewById(R.id.videoPreviewLayout).setVisibility(View.GONE);
        }

        SettingsToggleItem useWebrtcPlayer = findViewById(R.id.useWebrtcSwitch);
        // The saved value is loaded before the listener is attached, so loading it does not write
        // it back.
        useWebrtcPlayer.setCheckedSilently(AppSettings.getUseWebrtcPlayer(this));
        useWebrtcPlayer.setOnCheckedChangeListener(new CheckedChangeListener() {
            @Override
            public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
                // The change is stored at once; nothing on this screen needs a save step.
                AppSettings.setUseWebrtcPlayer(AppSettingsController.this, isChecked);
            }
        });

        // The picker starts the quality screen with `PICK_QUALITY_CODE`; `onActivityResult` sends
        // results with that code back to `handleResult`.
        qualityPicker = new VideoQualitySettings(
            this,
            videoQualityItem,
            PICK_QUALITY_CODE
        );
        // Sets up the passcode row once here; `onResume` does it again on every return to the
        // screen.
        updatePasscodeItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only `PICK_QUALITY_CODE` is handled here; any other code goes to the base activity.
        switch (requestCode) {

            case PICK_QUALITY_CODE:
                qualityPicker.handleResult(resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.log(null);

        // The layout must be set before `setupViews`, because every `findViewById` there needs
        // these views.
        setContentView(R.layout.app_settings);

        setupViews();

        //region Сбор статистики
        getStatusStore().trackScreen(this, "Настройки");
        //endregion
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `qualityPicker` is assigned only in `setupViews`; this check keeps a resume without it
        // from failing.
        if (qualityPicker != null) {
            qualityPicker.refresh();
        }
        updatePasscodeItem();
    }

    /**
     * Request code 0, shared by `setupViews` and `onActivityResult`; another request from this
     * activity must use a different code.
     */
    private static final int PICK_QUALITY_CODE = 0;
}
