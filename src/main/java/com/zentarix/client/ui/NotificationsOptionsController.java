/*
 * Shows a camera's notification settings as toggles for four event types and for push and email
 * delivery, and sends every change to the server straight away. The camera id arrives as an intent
 * extra. Settings come from a repository whose live data this screen observes, and each new value
 * is applied to the toggles again. A click on any toggle schedules a save of all current switch
 * states through restrictSettings; once that call completes, the repository is asked to reload,
 * which feeds back into the toggles. The updating flag is raised while settings are written to the
 * toggles, and clicks seen during that time start no save.
 */
package com.zentarix.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.livedata.AsyncLiveData;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.NotificationSettingsKt;
import com.zentarix.client.widget.SettingsToggleNoIconItem;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.notificationsettings.ChannelSwitches;
import com.zentarix.sdk.network.data.v5.notificationsettings.EventTypeSwitches;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import kotlin.Unit;

import locator.ServiceLocator;

import logging.Logger;

import settings.NotificationSettingsInteractor;

public final class NotificationsOptionsController extends BaseToolbarActivity {
    /**
     * Intent extra key for the camera id, written by start and read by readCameraIdExtra.
     */
    private static final String CAMERA_ID_TAG = "com.zentarix.client.ui.NotificationsOptionsController.CAMERA_ID_TAG";

    @NonNull
    private final Logger log = ServiceLocator.get(Logger.class);

    /**
     * All six toggles are bound in bindViews. The save and apply code reads them without null
     * checks, so both must run only after binding.
     */
    @Nullable
    private SettingsToggleNoIconItem motionEventsToggle;
    @Nullable
    private SettingsToggleNoIconItem soundEventsToggle;
    @Nullable
    private SettingsToggleNoIconItem onlineEventsToggle;
    @Nullable
    private SettingsToggleNoIconItem doorbellEventsToggle;
    @Nullable
    private SettingsToggleNoIconItem pushToggle;
    @Nullable
    private SettingsToggleNoIconItem emailToggle;

    /**
     * True only while applySettingsToViews is writing into the toggles; onToggleClicked checks it.
     */
    private volatile boolean updating = false;

    /**
     * Supplies the cached settings for each camera and takes reload requests. It is taken from the
     * service locator when the activity object is constructed.
     */
    @NonNull
    private NotificationSettingsInteractor cameraSettingsRepository;

    @Nullable
    private String cameraId;

    /**
     * Shared by all six toggles, so a click on any of them leads to one save of the whole set.
     */
    View.OnClickListener itemClickListener = v -> onToggleClicked(v);

    public NotificationsOptionsController() {
        cameraSettingsRepository = ServiceLocator.get(NotificationSettingsInteractor.class);
    }

    /**
     * Returns false when the intent has no camera id, and onCreate then closes the screen.
     */
    private boolean readCameraIdExtra() {
        cameraId = getIntent().getStringExtra(CAMERA_ID_TAG);
        return cameraId != null;
    }

    @Nullable
    private NotificationSettings getCameraNotificationSettings() {
        return cameraSettingsRepository.getCameraNotificationSettingsOrDefault(cameraId).getLiveData().getValue();
    }

    private void onToggleClicked(View v) {
        if (!updating) {
            // The save is posted to the view's message queue instead of running inside the click,
            // so it runs on a later main-thread pass after the click has been handled.
            v.post(() -> saveSettings());
        }
    }

    private void onSaveCompleted(@SuppressWarnings("unused") NetworkCall<Unit> call,
                                 CallStatusListener.CallStatus status,
                                 @SuppressWarnings("unused") Unit additionalParameter,
                                 @SuppressWarnings("unused") NetworkError error) {
        // Once the call has completed, a reload is requested; the observer then applies the
        // refreshed value to the toggles.
        if (status.isCompleted()) {
            cameraSettingsRepository.requestUpdate(cameraId);
        }
    }

    /**
     * The passed value is not used; applySettingsToViews reads the repository's current value
     * itself.
     */
    private void onSettingsLoaded(NotificationSettings notificationSettings) {
        applySettingsToViews();
    }

    private void saveSettings() {
        NotificationSettings notificationSettings = getCameraNotificationSettings();
        // Does nothing until settings have loaded.
        if (notificationSettings == null) {
            return;
        }

        // Argument order matters here. ChannelSwitches takes email then push, and
        // EventTypeSwitches takes sound, motion, online and doorbell.
        NotificationSettings newNotificationSettings = NotificationSettingsKt.restrictSettings(notificationSettings,
                new ChannelSwitches(emailToggle.isChecked(), pushToggle.isChecked()),
                new EventTypeSwitches(soundEventsToggle.isChecked(), motionEventsToggle.isChecked(), onlineEventsToggle.isChecked(),
                        doorbellEventsToggle.isChecked()));

        NetworkCall<Unit> call = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service()
                .setNotificationSettings(newNotificationSettings);
        // Shows a saving message while the call runs and sends the result to onSaveCompleted.
        this.<Unit>createRequest()
                .setMessageRes(R.string.NotificationsOptions_txtSavingEntry)
                .listener((CallStatusListener<Unit>) (call1, status, additionalParameter, error) ->
                        onSaveCompleted(call1, status, additionalParameter, error)
                )
                .enqueue(call);
    }

    public static void start(Context context, String cameraId) {
        final Intent intent = new Intent(context, NotificationsOptionsController.class);
        intent.putExtra(CAMERA_ID_TAG, cameraId);
        // Under standard Android rules, CLEAR_TOP with SINGLE_TOP clears any activities above an
        // existing instance of this screen and reuses that instance when it is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.NotificationsOptions_title);

        motionEventsToggle = findViewById(R.id.toggle_motion_events);
        soundEventsToggle = findViewById(R.id.toggle_sound_events);
        onlineEventsToggle = findViewById(R.id.toggle_online_events);
        doorbellEventsToggle = findViewById(R.id.toggle_doorbell_events);
        pushToggle = findViewById(R.id.toggle_push);
        pushToggle.setMidBorder(true);
        emailToggle = findViewById(R.id.toggle_email);

        motionEventsToggle.setOnClickListener(itemClickListener);
        soundEventsToggle.setOnClickListener(itemClickListener);
        onlineEventsToggle.setOnClickListener(itemClickListener);
        doorbellEventsToggle.setOnClickListener(itemClickListener);
        pushToggle.setOnClickListener(itemClickListener);
        emailToggle.setOnClickListener(itemClickListener);

        AsyncLiveData<NotificationSettings> library = cameraSettingsRepository.getCameraNotificationSettingsOrDefault(cameraId);
        // The observer is tied to this activity's lifecycle. A reload is requested here only when
        // nothing is cached yet.
        library.getLiveData().observe(this, (this::onSettingsLoaded));
        if (library.getLiveData().getValue() == null) {
            cameraSettingsRepository.requestUpdate(cameraId);
        }
    }

    @Nullable
    private SettingsToggleNoIconItem bindToggle(SettingsToggleNoIconItem toggle, Boolean availableForCamera, Boolean state) {
        if (availableForCamera) {
            toggle.setChecked(state);
            toggle.setVisibility(View.VISIBLE);
            toggle.setMidBorder(true);
            return toggle;
        } else {
            toggle.setVisibility(View.GONE);
            return null;
        }
    }

    private void applySettingsToViews() {
        NotificationSettings notificationSettings = getCameraNotificationSettings();
        if (notificationSettings == null) {
            return;
        }
        // Raised before any setChecked call and lowered at the end, so clicks during this pass
        // start no save.
        updating = true;
        // Switches and restrictions are read from the result of withDefaultSwitches, not from the
        // raw cached value.
        NotificationSettings smartSettings = NotificationSettingsKt.withDefaultSwitches(notificationSettings);
        EventTypeSwitches availableEventsType = smartSettings.getRestrictions().getAvailableEventTypes();
        EventTypeSwitches eventTypesSwitches = smartSettings.getEventTypes();
        ChannelSwitches channelSwitches = smartSettings.getChannelSwitches();

        // The event toggles are bound in display order, and the last visible one has its mid
        // border removed. For example, with doorbell unavailable, the online toggle ends the list
        // and loses its border.
        SettingsToggleNoIconItem lastToggle = null;
        SettingsToggleNoIconItem visiableToggle;
        visiableToggle = bindToggle(motionEventsToggle, availableEventsType.getMotion(),
                eventTypesSwitches.getMotion());
        if (visiableToggle != null) {
            lastToggle = visiableToggle;
        }
        visiableToggle = bindToggle(soundEventsToggle, availableEventsType.getSound(),
                eventTypesSwitches.getSound());
        if (visiableToggle != null) {
            lastToggle = visiableToggle;
        }
        visiableToggle = bindToggle(onlineEventsToggle, availableEventsType.getStatus(),
                eventTypesSwitches.getStatus());
        if (visiableToggle != null) {
            lastToggle = visiableToggle;
        }
        visiableToggle = bindToggle(doorbellEventsToggle, availableEventsType.getDoorbellCall(),
                eventTypesSwitches.getDoorbellCall());
        if (visiableToggle != null) {
            lastToggle = visiableToggle;
        }

        if (lastToggle != null) {
            lastToggle.setMidBorder(false);
        }

        // Push, Email
        pushToggle.setChecked(channelSwitches.getPush());
        emailToggle.setChecked(channelSwitches.getEmail());
        updating = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug(null);
        // Without a camera id there is nothing to load, so the screen closes before its layout is
        // set.
        if (!readCameraIdExtra()) {
            log.error("Not enough setup information supplied.");
            finish();
            return;
        }

        setContentView(R.layout.notifications_options);
        bindViews();

        // Asks for fresh settings each time the screen is created, even when bindViews found a
        // cached value.
        cameraSettingsRepository.requestUpdate(cameraId);
    }
}
