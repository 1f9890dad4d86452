/*
 * Runs the settings screen for the camera the shared camera context points at. The static
 * openCameraSettings selects that camera, fetches it when the provider lacks it, then starts the
 * activity with a "caller" extra that onCreate and onBackPressed compare with class names.
 * onCreate either bootstraps from a "camera-settings" link or finishes when no camera is present;
 * updateUi then sets each row's visibility and listeners from ownership, permissions, payment,
 * online state and features. updateUi reruns on resume, after camera loading ends, after a
 * bootstrap and after the server list reloads, while the alertsUpdating and onlineUpdating flags
 * keep programmatic toggle writes from opening the parameter dialog.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleKt;

import player.analytics.PlayerAnalytics;

import app.archive.ServiceState;

import bootstrap.CameraBootstrap;

import app.cache.CacheEntry;

import com.zentarix.client.model.data.CloudInfoRepository;

import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.common.model.RecordingMode;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.GroupSharedCameraDeleteUnavailable;
import com.zentarix.client.model.PermissionGrantHelper;
import com.zentarix.client.model.cache.userdata.CamerasLocalCache;
import com.zentarix.client.ui.archiverecording.ArchiveRecordingSettingsActivity;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.MotionDetectorActivity;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity;
import com.zentarix.client.ui.debug.DebugSettingsController;
import com.zentarix.client.ui.events.EventsAdCardsHelper;
import com.zentarix.client.ui.osd.OsdSettingsActivity;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.ui.recordingschedule.RecordingScheduleActivity;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.methods.wifi.CheckWifi;
import com.zentarix.client.ui.wizard.methods.wifi.ConnectEthernetCable;
import com.zentarix.client.ui.wizard.methods.wifi.NetworkChoose;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.client.utility.CameraExtensionsKt;
import com.zentarix.client.utility.CameraStreamConfigKt;
import com.zentarix.client.utility.LedUpdateUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.cameras.CameraDialogs;
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutorKt;
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor;
import com.zentarix.client.utility.kt.DebouncedClickListener;
import com.zentarix.client.utility.kt.ObservableCall;
import com.zentarix.client.widget.CheckedChangeListener;
import com.zentarix.client.widget.NotifyStatusView.NotifyState;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsLabel;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.client.widget.TopSettingsLabel;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.OperationRestrictedError;
import com.zentarix.sdk.network.data.error.SharedFolderGrantError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerConnectionType;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v4.camera.WifiInfo;
import com.zentarix.sdk.network.data.v5.Camera;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.Folder;
import com.zentarix.sdk.network.data.v5.Led;
import com.zentarix.sdk.network.data.v5.MotionDetector;
import com.zentarix.sdk.network.data.v5.SoundDetector;
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import locator.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import kotlinx.coroutines.CoroutineScope;

import app.livedata.LiveDataExtensionsKt;

import logging.Logger;

import app.preview.PreviewListener;
import app.preview.PreviewManager;
import app.device.AppStateHolder;
import com.zentarix.client.utility.ServerListCacheUpdater;

import sensors.SensorType;

import settings.ArchiveRecordingModeRepository;
import settings.NotificationSettingsInteractor;

import kotlin.Unit;

import app.wizard.flow.SecondaryMethod;
import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

/**
 * Extends CameraParamsActivity parameterised by the request executor that onCreate installs before
 * any other work; inherited members supply the camera context accessors, request builders and the
 * setNotificationsEnabled and setPowerEnabled calls used by the label taps.
 */
public class CameraSettingsController extends CameraParamsActivity<CameraParamsRequestExecutor> {

	// Analytics

	public interface ActionCallback {
		void onAction(PlayerAnalytics playerAnalytics);
	}

	/**
	 * Runs the callback only when a player has registered its analytics in the AppStateHolder;
	 * otherwise every settings-item event from this screen is dropped without logging.
	 */
	private void logAction(ActionCallback action) {
		PlayerAnalytics playerAnalytics = getPlayerAnalytics();
		if (playerAnalytics != null) {
			action.onAction(playerAnalytics);
		}
	}

	// Logging
	private static final Logger LOG = ServiceLocator.get(Logger.class);

	/** The analytics of the open player, or null while no player has registered one. */
	@SuppressWarnings("unchecked")
	private PlayerAnalytics getPlayerAnalytics() {
		// The holder is looked up as a raw AppStateHolder and cast to the PlayerAnalytics type,
		// hence the suppressed warning; a null return is what makes logAction skip.
		return ((AppStateHolder<PlayerAnalytics>) ServiceLocator.get(AppStateHolder.class)).get();
	}

	/** The current camera's context, which the player and the wizard open with. */
	private CameraContextProvider getSharedSettings() {
		return ServiceLocator.get(CameraContextProvider.class);
	}

	// Common
	private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
	/**
	 * Set only while a link bootstrap runs; dismissProgress clears it so a second completion does
	 * not dismiss the dialog twice.
	 */
	private MaterialDialog bootstrapDialog;
	/**
	 * Replaced on every loading change; the previous instance is always cancelled first, and
	 * onDestroy cancels whatever is left so no dialog outlives the activity.
	 */
	private MaterialDialog loadingDialog;
	private Observer<Boolean> cameraFeedObserver;

	// Rename feature
	private boolean cameraRenamed = false;

	/**
	 * Holds the name sent by the latest renameCamera call until onRenameResult copies it into the
	 * in-memory camera; a second rename before the first returns overwrites it.
	 */
	private String pendingName = "";

	// Sensors
	private SettingsItem lastSensorItem = null;

	// Alerts and online
	private SettingsToggleItem ledToggle;
	/**
	 * The "don't turn on" labels show the until time of a temporary offline or mute; each is
	 * hidden at the start of its update method and shown only in that case.
	 */
	private SettingsLabel onlineOffLabel;
	private SettingsToggleItem onlineToggle;
	private SettingsLabel alertsOffLabel;
	private SettingsToggleItem alertsToggle;
	/**
	 * Registered at most once, on the first updateUi run that finds a camera without cloud config
	 * whose LED value is still unknown.
	 */
	private Observer<Led> ledObserver;

	// Initial data
	private String caller;

	// Alerts
	private boolean alertsUpdating = false;
	/**
	 * Both flags are true only inside updateAlertsUi and updateOnlineModeUi; the toggle listeners
	 * check them so that state written by those methods does not open the parameter dialog.
	 */
	private boolean onlineUpdating = false;
	/**
	 * One SensorInfo per sensor type, created on first use and reused by later updateUi runs, so
	 * the feed observers each one adds in its constructor are registered once per type.
	 */
	private HashMap<SensorType, SensorInfo> sensorInfos = new HashMap<>();
	/**
	 * Starts true and is set false by the first SensorInfo.init with state true; no shown code
	 * sets it back, so once a sensor row has appeared the sensors group stays eligible for
	 * display.
	 */
	private boolean sensorsHidden = true;
	/**
	 * Used only to delay the loading-dialog update by 32 ms after a camera feed progress change.
	 */
	private Handler handler = new Handler();
	/**
	 * Resolved in the constructor; asked to reload notification settings whenever they are still
	 * null when the alerts UI or the options row needs them.
	 */
	private NotificationSettingsInteractor cameraUpdater;

	// Common UI
	private SettingsGroup nameGroup;

	// Wifi
	private SettingsItem wifiItem;
	private SettingsItem microphoneItem;

	// Archive
	private SettingsItem archiveItem;
	private SettingsItem archiveScheduleItem;
	/**
	 * Filled by updateUi or, if an archive state arrives first, looked up by onArchiveModeChanged.
	 */
	private SettingsGroup archiveGroup;

	/**
	 * The interactor is fetched at construction, before onCreate, so it is already set when any
	 * observer callback runs.
	 */
	public CameraSettingsController() {
		super();
		this.cameraUpdater = ServiceLocator.get(NotificationSettingsInteractor.class);
	}

	/**
	 * Each of these static helpers sends one fixed item key to logCameraSettingsItem and is passed
	 * as a method reference through logAction, so nothing is logged when no player analytics
	 * exist.
	 */
	private static void logShare(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("share");
	}

	private static void logDelete(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("delete");
	}

	private static void logRename(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("rename");
	}

	private static void logWifi(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("wifi");
	}

	private static void logWifiIgnored(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("wifi_ignored");
	}

	private static void logWifiIgnoredNoEthernet(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("wifi_ignored_no_ethernet");
	}

	private static void logWifiIgnoredError(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("wifi_ignored_error");
	}

	private static void logMicrophone(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("microphone");
	}

	private static void logFirmwareUpdate(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("firmware_update");
	}

	private static void logIrLed(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("ir_led");
	}

	private static void logRotation(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("rotation");
	}

	private static void logCameraDoNotTurnOn(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("camera_do_not_turn_on");
	}

	private static void logAlertsDoNotTurnOn(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("alerts_do_not_turn_on");
	}

	private static void logTestNotification(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("test_notification");
	}

	private static void logArchive(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("archive");
	}

	private static void logNotificationsSettings(PlayerAnalytics playerAnalytics) {
		playerAnalytics.logCameraSettingsItem("notifications_settings");
	}

	/**
	 * Syncs the alerts toggle, its subtitle and the "don't turn on" label with the loaded
	 * notification settings and returns true only when alerts are temporarily muted and that label
	 * is shown. Every other outcome returns false: settings still loading, settings not loaded
	 * yet, alerts on, alerts off without a temporary mute, or an exception. updateUi uses the
	 * result to decide whether the label or the whole alerts group is the last visible block.
	 */
	private boolean updateAlertsUi() {
		final NotificationSettings notificationSettings = this.getDefaultCameraContext().getNotificationSettings().getLiveData().getValue();
		/**
		 * Extract Boolean to primitive boolean, that explicitly dereferences null checking
		 */
		Boolean isNotificationSettingsLoading = this.getDefaultCameraContext().getNotificationSettings().getInProgress().getValue();
		// A progress LiveData with no value yet is treated as not loading.
		if (isNotificationSettingsLoading == null) {
			isNotificationSettingsLoading = false;
		}

		boolean calledUpdate = true;
		// Raised before any check changes so that refreshAlertsToggle ignores the ones made here.
		alertsUpdating = true;
		try {
			alertsOffLabel.setVisibility(View.GONE);

			if (isNotificationSettingsLoading) {
				alertsToggle.setSubtitle(null);
				alertsToggle.setWaitStatus(true);
				calledUpdate = false;
			} else {
				alertsToggle.setWaitStatus(false);

				if (notificationSettings == null) {
					// Settings not loaded: an update is requested and the method leaves early, so
					// it resets the flag itself rather than at the common exit.
					cameraUpdater.requestUpdate(getDefaultCameraContext().getCameraId());
					alertsUpdating = false;
					return false;
				}

				// The toggle reads as on only when alerts are not muted and at least one
				// notification channel is enabled; muted alerts or all channels off both show it
				// off.
				if (!notificationSettings.isAlertsMuted() && notificationSettings.getAnyNotificationChannelTurnedOn()) {
					alertsToggle.setCheckedSilently(true);
					alertsToggle.setSubtitle(null);
					calledUpdate = false;
				} else {
					alertsToggle.setCheckedSilently(false);

					if (notificationSettings.isAlertsTemporaryMuted()) {
						alertsToggle.setSubtitle(AppUtils.getMuteText(notificationSettings, this));

						alertsOffLabel.setVisibility(View.VISIBLE);

						// getMuteUntil is in seconds and formatTimestamp takes milliseconds, so 90
						// becomes 90000; a null mute time is passed as 0.
						long timestamp = (notificationSettings.getMuteUntil() != null ? notificationSettings.getMuteUntil() * 1000L : 0);
						String muteUntilStr = AppUtils.formatTimestamp(this, timestamp, false, true);
						alertsOffLabel.setText(getString(R.string.DontTurnOnAt_alerts, muteUntilStr));
						alertsOffLabel.applyLabelStyle();
					} else {
						alertsToggle.setSubtitle(null);
						calledUpdate = false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while writing the views is logged and reported as false; the flag is
			// still cleared after the catch.
			LOG.error("error updating alerts UI: " + e);
			calledUpdate = false;
		}
		alertsUpdating = false;
		return calledUpdate;
	}

	private void updateLedSwitch(@Nullable Led ledPluginModel) {
		// Only Led.ON checks the switch; any other value, null included, leaves it unchecked.
		ledToggle.setCheckedSilently(ledPluginModel == Led.ON);
	}

	private boolean hasWifiSetup(Server server) {
		com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
		// The Wi-Fi row needs the server to be owned by the user, a loaded API 5 camera and the
		// Wi-Fi setup feature.
		return server.isOwner() && camera != null && CameraFeatures.getHasWifiSetupFeature(camera) && getConnectionType(server) != null;
	}

	/**
	 * Never returns null. A reported type other than DISCONNECTED wins. Otherwise a disconnected
	 * server gives DISCONNECTED, and a connected one is classified by its SSID. Example: reported
	 * DISCONNECTED, server connected and no Wi-Fi info gives WIRED; a non-null SSID that is
	 * not blank gives WIFI.
	 */
	private ServerConnectionType getConnectionType(Server server) {
		ServerInfo serverInfo = server.getServerInfo();
		ServerConnectionType connectionType = (serverInfo != null ? serverInfo.getConnectionType() : null);
		if ((connectionType != null) && (connectionType != ServerConnectionType.DISCONNECTED)) {
			return connectionType;
		}
		if (!server.isConnected()) {
			return ServerConnectionType.DISCONNECTED;
		}

		WifiInfo wifiInfo = (serverInfo != null ? serverInfo.getWifiInfo() : null);
		// A blank SSID such as "  " counts as no Wi-Fi, so a connected server with it is reported
		// as WIRED.
		if ((wifiInfo != null) && (wifiInfo.getSsid() != null) && !kotlin.text.StringsKt.isBlank(wifiInfo.getSsid())) {
			return ServerConnectionType.WIFI;
		}

		return ServerConnectionType.WIRED;
	}

	/**
	 * Drives one sensor row, motion or sound: it shows the detector's on, off, wait or error state
	 * and opens the matching settings screen on tap. A tap made while the camera or detector is
	 * still loading is remembered in pendingRetry and replayed by updateView once an enabled value
	 * is known.
	 */
	class SensorInfo {
		private final SensorType type;
		private final SettingsItem item;
		private Observer<Boolean> stateObserver;
		private Observer<Object> valueObserver;
		/**
		 * Set by a tap during loading and cleared at the start of toggleSensor, so each remembered
		 * tap is replayed at most once.
		 */
		private boolean pendingRetry = false;

		SensorInfo(SensorType type, SettingsItem item) {
			this.type = type;
			this.item = item;
			// Both camera-feed observers use the activity as owner, so LiveData drops them when
			// the activity is destroyed; progress turning true shows the wait state and any
			// non-null camera triggers updateView.
			getDefaultCameraContext().getCameraFeed().getInProgress().observe(CameraSettingsController.this, createConnectionObserver());
			getDefaultCameraContext().getCameraFeed().getLiveData().observe(CameraSettingsController.this, createValueObserver());
		}

		private Observer<Boolean> createConnectionObserver() {
			return this::onConnectionChanged;
		}

		/**
		 * Generic so the same method reference fits both the camera feed and the detector
		 * LiveData.
		 */
		private <T> Observer<T> createValueObserver() {
			return this::onValueChanged;
		}

		/**
		 * Only motion and sound detectors have a LiveData here; any other type throws.
		 */
		private ObservableCall<?> getDetectorLiveData() {
			if (type == SensorType.MOTION_DETECTOR) {
				return getDefaultCameraContext().getMotionDetectorLiveData();
			} else if (type == SensorType.SOUND_DETECTOR) {
				return getDefaultCameraContext().getSoundDetectorLiveData();
			} else {
				throw new RuntimeException("unknown type " + type);
			}
		}

		private LiveData<Boolean> getDetectorStatus() {
			return getDetectorLiveData().getInProgress();
		}

		/**
		 * Motion: nothing happens until the camera config is loaded; a camera with a motion
		 * detector config opens MotionDetectorActivity directly, otherwise openMotionSettings
		 * loads a preview first. Sound always opens the sound detector screen.
		 */
		void openSensorSettings() {
			com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
			switch (type) {
				case MOTION_DETECTOR:
					if (!CameraExtensionsKt.hasLoadedConfig(camera)) {
						return;
					}
					if (CameraExtensionsKt.hasMotionDetectorConfig(camera)) {
						Intent intent = new Intent(CameraSettingsController.this, MotionDetectorActivity.class);
						startActivity(intent);
						break;
					}
					openMotionSettings();
					break;
				case SOUND_DETECTOR:
					openSoundDetectorSettings();
					break;
				default:
					LOG.warn("unknown type: " + type);
					break;
			}
		}

		/**
		 * With state true the row gets a 300 ms debounced click, shows its current setting and
		 * becomes lastSensorItem; since updateUi inits motion before sound, a visible sound row
		 * ends up last. With state false the row is only hidden.
		 */
		public void init(boolean state) {
			LOG.debug("SensorInfo with type " + type + " init with state " + state);

			if (state) {
				item.setOnClickListener(new DebouncedClickListener(300L, this::onSensorClicked));
				applySetting();
				sensorsHidden = false;

				lastSensorItem = item;
				item.setVisibility(View.VISIBLE);
			} else {
				item.setVisibility(View.GONE);
			}
		}

		/**
		 * Reports whether data is still arriving: with no camera, only while the camera feed
		 * loads; with cloud config, the same; without cloud config, also while the detector's own
		 * progress LiveData is true. Example: no cloud config, feed idle, detector progress true
		 * gives true; progress null or false gives false.
		 */
		private boolean isDetectorAvailable() {
			com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
			boolean loadingCamera = LiveDataExtensionsKt.isLoading(getDefaultCameraContext().getCameraFeed());
			if (camera == null) {
				return loadingCamera;
			}

			if (!CameraFeatures.getHasCloudConfigFeature(camera)) {
				if (!loadingCamera && (getDetectorStatus().getValue() == null || !getDetectorStatus().getValue())) {
					return false;
				}
				return true;
			} else {
				return loadingCamera;
			}
		}

		private void onSensorClicked(View v) {
			// While data is still arriving the tap is only remembered; updateView replays it
			// through toggleSensor once the value is known.
			if (isDetectorAvailable()) {
				pendingRetry = true;
			} else {
				toggleSensor();
				logAction(SensorInfo.this::logSensorAction);
			}
		}

		private void logSensorAction(PlayerAnalytics playerAnalytics) {
			playerAnalytics.logCameraSettingsItem("sensor_" + type.toString().toLowerCase());
		}

		/**
		 * With no camera and no load in progress, the camera feed's cancel is called before the
		 * detector is observed.
		 */
		private void requestState() {
			if (getDefaultCameraContext().getApi5Camera() == null && !LiveDataExtensionsKt.isLoading(getDefaultCameraContext().getCameraFeed())) {
				getDefaultCameraContext().getCameraFeed().cancel();
			}

			observeDetector();
		}

		/**
		 * Null and false are ignored; true posts the wait state to the row's message queue so it
		 * is applied on the UI thread after the current callback.
		 */
		private void onConnectionChanged(Boolean connected) {
			if (connected == null) {
				return;
			}
			if (connected) {
				item.post(this::showWaitState);
			}
		}

		private void showWaitState() {
			item.getAltTextHolder().setState(NotifyState.Wait);
		}

		/**
		 * Null values are skipped; any other value, from either feed, only schedules updateView,
		 * which rereads the state from the camera context rather than using this value.
		 */
		private void onValueChanged(Object o) {
			if (o == null) {
				return;
			}
			item.post(this::updateView);
		}

		/**
		 * pendingRetry is cleared first so the updateView that follows a later value does not
		 * replay the same tap again; with the enabled state unknown the tap only requests it
		 * instead of opening settings.
		 */
		void toggleSensor() {
			pendingRetry = false;
			if (getDetectorEnabled() == null) {
				requestState();
			} else {
				openSensorSettings();
			}
		}

		/**
		 * Returns null while the state is unknown. Motion reads the camera's motion config when it
		 * is loaded and present, otherwise the context's MotionDetector; sound reads the sound
		 * config for cloud-config cameras, otherwise the context's SoundDetector. Example: a
		 * cloud-config camera without a sound enabled entry gives null.
		 */
		Boolean getDetectorEnabled() {
			Boolean enabled = null;
			CameraContext cameraContext = getDefaultCameraContext();
			com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
			if (camera == null) {
				return null;
			}

			boolean hasCloudConfig = CameraFeatures.getHasCloudConfigFeature(camera);

			switch (type) {
				case MOTION_DETECTOR:
					if (CameraExtensionsKt.hasLoadedConfig(camera) && CameraExtensionsKt.hasMotionDetectorConfig(camera)) {
						enabled = camera.getMotionDetectorConfig().getMotionDetectorMainConfig().isEnabled();
					} else {
						MotionDetector md = cameraContext.getMotionDetector();
						if (md != null) {
							enabled = md.isEnabled();
						}
					}
					break;
				case SOUND_DETECTOR:
					if (hasCloudConfig) {
						CameraBooleanConfig soundSettings = camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig();
						if (soundSettings != null) {
							enabled = soundSettings.isEnabled();
						}
					} else {
						SoundDetector sd = cameraContext.getSoundDetector();
						if (sd != null) {
							enabled = sd.isEnabled();
						}
					}
					break;
				default:
					throw new RuntimeException("unknown sensor type " + type);
			}

			return enabled;
		}

		/**
		 * Returns early when the state comes from the camera itself: motion with a loaded motion
		 * config, or sound with cloud config or without the sound feature. Otherwise it attaches
		 * the detector's progress and value observers once, guarded by the null checks, and calls
		 * the detector's cancel when the state is still unknown and nothing is loading.
		 */
		private void observeDetector() {
			com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
			if (camera == null) {
				return;
			}

			if (type == SensorType.MOTION_DETECTOR) {
				if (CameraExtensionsKt.hasLoadedConfig(camera) && CameraExtensionsKt.hasMotionDetectorConfig(camera)) {
					return;
				}
			} else if (type == SensorType.SOUND_DETECTOR) {
				if (CameraFeatures.getHasCloudConfigFeature(camera) || !CameraFeatures.getHasSoundDetectorFeature(camera)) {
					return;
				}
			}

			if (stateObserver == null) {
				stateObserver = createConnectionObserver();
				getDetectorStatus().observe(CameraSettingsController.this, stateObserver);
			}
			if (valueObserver == null) {
				valueObserver = createValueObserver();
				getDetectorLiveData().getLiveData().observe(CameraSettingsController.this, valueObserver);
			}

			if (getDetectorEnabled() == null && !isDetectorAvailable()) {
				getDetectorLiveData().cancel();
			}
		}

		/**
		 * A known value sets the row on or off and replays a remembered tap; an unknown value
		 * after loading has stopped sets the error state, and the error dialog appears only if the
		 * user had tapped.
		 */
		void updateView() {
			Boolean enabled = getDetectorEnabled();

			LOG.debug("Sensor update view " + enabled + ", type: " + type);

			if (enabled != null) {
				LOG.debug("onLoadPluginSettingsSuccess: " + enabled + "; type: " + type);
				item.getAltTextHolder().setNotifyOn(enabled);
				if (pendingRetry) {
					toggleSensor();
				}
			} else {
				if (!isDetectorAvailable()) {
					item.getAltTextHolder().setState(NotifyState.Error);
					if (pendingRetry) {
						showSensorError();
					}
				}
			}
		}

		private void showSensorError() {
			switch (type) {
				case MOTION_DETECTOR:
					showMessageDialog(getString(R.string.errTitleUnknownError), getString(R.string.vSettings_msgGetMotionSettingsError));
					break;
				case SOUND_DETECTOR:
					showMessageDialog(getString(R.string.errTitleUnknownError), getString(R.string.vSettings_msgGetSoundDetectorSettingsError));
					break;
				default:
					LOG.warn("unknown type: " + type);
					break;
			}
		}

		/**
		 * Used by init: a known value is shown at once; otherwise the row shows the wait state and
		 * requestState starts observing.
		 */
		private void applySetting() {
			Boolean enabledSetting = getDetectorEnabled();

			if (enabledSetting != null) {
				LOG.debug("SensorInfo apply setting without request " + type);
				item.getAltTextHolder().setNotifyOn(enabledSetting);
			} else {
				LOG.debug("SensorInfo apply setting requesting actual state " + type);

				item.getAltTextHolder().setState(NotifyState.Wait);
				requestState();
			}
		}
	}

	/**
	 * Used as one outcome of the parameter dialog: the toggle ends checked whatever the user did.
	 */
	private static void enableToggleSilently(SettingsToggleItem wifiToggle) {
		wifiToggle.setCheckedSilently(true);
	}

	private void onModeChanged(int mode, boolean current) {
		setToggleSilently(mode, current);
	}

	/**
	 * Writes the opposite of the given value, so ModeRunnable(TOGGLE_ALERTS, false) checks the
	 * alerts toggle; an unknown mode is only logged.
	 */
	private void setToggleSilently(final int mode, final boolean current) {
		switch (mode) {
			case TOGGLE_ONLINE:
				onlineToggle.setCheckedSilently(!current);
				break;
			case TOGGLE_ALERTS:
				alertsToggle.setCheckedSilently(!current);
				break;
			default:
				LOG.warn("wrong mode: " + mode);
				break;
		}
	}

	/**
	 * Defers setToggleSilently with fixed arguments, for the label taps that hand it to
	 * setNotificationsEnabled and setPowerEnabled.
	 */
	private class ModeRunnable implements Runnable {
		private final int mode;
		private final boolean value;

		private ModeRunnable(int mode, boolean current) {
			this.mode = mode;
			this.value = current;
		}

		@Override
		public void run() {
			setToggleSilently(mode, value);
		}
	}

	/**
	 * Reads the toggle after the user's change and opens the camera parameter dialog for that
	 * mode. CameraDialogs decides which callback runs: the first leaves the toggle checked, the
	 * second restores the state it had before the tap.
	 */
	private void refreshToggle(final int toggleMode, final SettingsToggleItem toggle, final Server server,
	                           final com.zentarix.sdk.network.data.v4.camera.Camera api4Camera) {
		final boolean current = toggle.isChecked();
		CameraDialogs.showCameraParamDialog(this, this, toggleMode, current, server, api4Camera, () -> enableToggleSilently(toggle), () -> onModeChanged(toggleMode, current));
	}

	/**
	 * Selects the camera in the shared context first so the new activity's default context refers
	 * to it. A camera the provider already holds opens immediately; otherwise the camera feed is
	 * fetched with authentication and the activity opens only after a successful result has been
	 * added to the provider. A failed or empty fetch opens nothing.
	 */
	public static void openCameraSettings(final BaseActivity src, final String camera, final Class<?> referrer,
	                                      final CameraContextProvider cameraContextHandler,
	                                      final CamerasProvider camerasProvider) {
		LOG.debug("openCameraSettings start open: " + camera);

		cameraContextHandler.setCameraById(camera);

		final Runnable openCameraRunnable = () -> openCameraSettingsActivity(camera, src, referrer);

		ObservableCall<com.zentarix.sdk.network.data.v5.Camera> cameraFeed = cameraContextHandler.
				getCameraContext("openCameraSettings").
				getCameraFeed();
		if (camerasProvider.getCamera(camera) != null) {
			LOG.debug("openCameraSettings got from cache: " + camera);
			openCameraRunnable.run();
		} else {
			CallStatusListener<com.zentarix.sdk.network.data.v5.Camera> callback = (call, status, result, error) -> onCameraUpdated(camera, cameraFeed, camerasProvider, openCameraRunnable, call, status, result, error);
			src.<com.zentarix.sdk.network.data.v5.Camera>createRequest().
					listener(callback).
					enqueueAuthAsyncCall(cameraFeed);
			LOG.debug("openCameraSettings update started: " + camera);
		}
	}

	/**
	 * Only a succeeded call with a camera counts; the result is first forwarded to the feed's own
	 * status listener so observers of that feed see it, and addCamera then runs the opening
	 * runnable.
	 */
	private static void onCameraUpdated(String tag, ObservableCall<com.zentarix.sdk.network.data.v5.Camera> cameraFeed, CamerasProvider camerasProvider, Runnable openCameraRunnable, NetworkCall call, CallStatusListener.CallStatus status, com.zentarix.sdk.network.data.v5.Camera result, NetworkError error) {
		if (status == CallStatusListener.CallStatus.SUCCEEDED && result != null) {
			LOG.debug("openCameraSettings updated: " + tag);
			cameraFeed.getStatusListener().onChanged(call, status, result, error);

			camerasProvider.addCamera(result, openCameraRunnable);
		}
	}

	private static void openCameraSettingsActivity(final String camera, final BaseActivity src, final Class<?> referrer) {
		LOG.debug("openCameraSettings do open: " + camera);
		Intent intent = new Intent(src, CameraSettingsController.class);
		// The referrer's simple class name is what onCreate and onBackPressed compare against the
		// wizard and player classes.
		intent.putExtra("caller", referrer.getSimpleName());

		src.startActivity(intent);
	}

	/**
	 * Maps each of the five recording modes to its label; a mode outside these cases leaves the
	 * resource id at 0.
	 */
	private String archiveModeText(RecordingMode mode) {
		int resId = 0;

		switch (mode) {
			case CONTINUOUS:
				resId = R.string.archive_recording_settings_screen_continuous;
				break;
			case DETECTION:
				resId = R.string.archive_recording_settings_screen_events;
				break;
			case OFF:
				resId = R.string.archive_recording_settings_screen_off;
				break;
			case ON_SCHEDULE:
				resId = R.string.archive_recording_settings_screen_schedule;
				break;
			case SYNC_LOCAL:
				resId = R.string.archive_recording_settings_screen_sync_local;
				break;
			default:
		}
		return getString(resId);
	}

	/**
	 * Updates camera info
	 */
	private void updateUi() {
		final ServerInfo info = getDefaultCameraContext().getServer().getServerInfo();
		final com.zentarix.sdk.network.data.v5.Camera api5Camera = getDefaultCameraContext().getApi5Camera();
		WifiInfo wifiInfo = info != null ? info.getWifiInfo() : null;
		List<CameraPermissionTypes> permissions = getDefaultCameraContext().getCamera().getCameraPermissions();
		boolean isOwner = getDefaultCameraContext().getServer().isOwner();
		// Owners count as admins; a non-owner needs the ADMIN permission, and a null permission
		// list counts as none.
		boolean hasAdminPermission = isOwner || (permissions != null && permissions.contains(CameraPermissionTypes.ADMIN));

		SettingsItem deleteItem = (SettingsItem) findViewById(R.id.itemDelete);
		// The delete row is wired for every camera, without a permission check.
		deleteItem.setOnClickListener(v -> {
			confirmDelete();
			logAction(CameraSettingsController::logDelete);
		});

		nameGroup = (SettingsGroup) findViewById(R.id.camera_name_edit);
		updateNameGroup();

		SettingsToggleItem setupSwitch = (SettingsToggleItem) findViewById(R.id.setUp_toggle);
		if (!getDefaultCameraContext().getCamera().isPaid()) {
			getDefaultCameraContext().getServer().isOwner();
		}

		RelativeLayout setUpItem = (SettingsItem) findViewById(R.id.setUp);
		RelativeLayout setUpLabel = (TopSettingsLabel) findViewById(R.id.setUpHint);
		// The setup row and its hint are hidden on every run.
		setUpItem.setVisibility(View.GONE);
		setUpLabel.setVisibility(View.GONE);

		final SettingsToggleItem onlineModeToggle = (SettingsToggleItem) findViewById(R.id.onlineMode_toggle);
		onlineOffLabel = (SettingsLabel) findViewById(R.id.onlineModeDontTurnOn);
		onlineToggle = (SettingsToggleItem) findViewById(R.id.onlineModeManualSwitch);
		// Tracks the id of the lowest visible block above the video preview section;
		// shouldHideSpacer reads it to decide whether that section needs its spacer. Each later
		// section overwrites it when it shows.
		int lastVisibleGroup = R.id.onlineModeGroupLayout;

		// Online mode is offered only to admins, and the group shows only while the server is
		// connected.
		if (hasAdminPermission) {
			onlineToggle.setOnCheckedChangeListener(new CheckedChangeListener() {
				private static void logOnline(boolean checked, PlayerAnalytics playerAnalytics) {
					playerAnalytics.logCameraSettingsItem("camera_online_" + checked);
				}

				@Override
				public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
					refreshOnlineToggle();
					logAction(playerAnalytics -> logOnline(isChecked, playerAnalytics));
				}
			});
			onlineOffLabel.setOnClickListener(v -> {
				onOnlineModeClick(v);
				logAction(CameraSettingsController::logCameraDoNotTurnOn);
			});

			onlineToggle.setVisibility(getDefaultCameraContext().getServer().isConnected() ? View.VISIBLE : View.GONE);
			// The visibility set just after this call overrides whatever updateOnlineModeUi leaves
			// on the group, so for an admin a connected server always shows it.
			updateOnlineModeUi();
			boolean visible = getDefaultCameraContext().getServer().isConnected();

			findViewById(R.id.onlineModeGroupLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				lastVisibleGroup = R.id.onlineModeGroupLayout;
				// With the online group directly below, the name group drops its bottom border;
				// the alerts and visible sensor blocks do the same below.
				nameGroup.setBottomBorderVisible(false);
			} else {
				lastVisibleGroup = R.id.camera_name_edit;
			}
		} else { /* no admin permission */
			findViewById(R.id.onlineModeGroupLayout).setVisibility(View.GONE);
			lastVisibleGroup = R.id.camera_name_edit;
		}

		// video stream params
		SettingsItem videoParamsItem = (SettingsItem) findViewById(R.id.item_video);
		videoParamsItem.setOnClickListener(v -> onVideoClick(v));
		// Video stream settings need a loaded API 5 camera with cloud config and stream configs,
		// plus admin rights.
		if ((api5Camera != null) && CameraFeatures.getHasCloudConfigFeature(api5Camera) && CameraStreamConfigKt.hasStreamConfigs(api5Camera) && hasAdminPermission) {
			videoParamsItem.setVisibility(View.VISIBLE);
		} else {
			videoParamsItem.setVisibility(View.GONE);
		}

		//Alerts
		SettingsToggleItem alertsSwitch = (SettingsToggleItem) findViewById(R.id.alerts_toggle);
		boolean hasAlerts = CameraParamsRequestExecutorKt.canSwitchNotifications(getDefaultCameraContext().getCamera());
		findViewById(R.id.alertsGroupLayout).setVisibility(hasAlerts ? View.VISIBLE : View.GONE);
		// The alerts block appears only when canSwitchNotifications allows it for this camera;
		// alertsToggle and alertsOffLabel are assigned only in this branch.
		if (hasAlerts) {
			findViewById(R.id.alertsControlsLayout).setVisibility(View.VISIBLE);
			nameGroup.setBottomBorderVisible(false);
			alertsToggle = (SettingsToggleItem) findViewById(R.id.alertsManualNotificationSwitch);
			alertsToggle.setOnCheckedChangeListener(new CheckedChangeListener() {
				private static void logAlerts(boolean checked, PlayerAnalytics playerAnalytics) {
					playerAnalytics.logCameraSettingsItem("alerts_switch_" + checked);
				}

				@Override
				public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
					refreshAlertsToggle();
					logAction(playerAnalytics -> logAlerts(isChecked, playerAnalytics));
				}
			});

			SettingsItem alertsOptionsItem = (SettingsItem) findViewById(R.id.alertsOptions);
			alertsOptionsItem.hideIcon();
			alertsOptionsItem.setOnClickListener(v -> onNotificationsClick(v));
			alertsOptionsItem.setMidBorder(true);

			// The "don't turn on" label is assumed to close the block; when updateAlertsUi reports
			// it hidden, the group itself becomes the last block.
			lastVisibleGroup = R.id.alertsModeDontTurnOn;
			alertsOffLabel = (SettingsLabel) findViewById(R.id.alertsModeDontTurnOn);
			alertsOffLabel.setOnClickListener(v -> {
				onAlertsOffClick(v);
				logAction(CameraSettingsController::logAlertsDoNotTurnOn);
			});

			if (!updateAlertsUi()) {
				lastVisibleGroup = R.id.alertsGroupLayout;
			}

			SettingsItem sendTestNotificationItem = (SettingsItem) findViewById(R.id.sendTestNotification);
			// Only the owner gets the test-notification row.
			if (isOwner) {
				sendTestNotificationItem.hideIcon();
				sendTestNotificationItem.setOnClickListener(v -> {
					onTestNotificationClick(v);
					logAction(CameraSettingsController::logTestNotification);
				});
			} else
				sendTestNotificationItem.setVisibility(View.GONE);
		}

		// Sensors
		View sensorsGroup = findViewById(R.id.sensorsLayout);
		final SettingsToggleItem sensorsToggle = (SettingsToggleItem) findViewById(R.id.sensors_toggle);
		boolean showSensors = getDefaultCameraContext().getCamera().isOnline();
		LOG.debug(" showSensors: " + showSensors);
		// Sensors are considered only for an online camera with a loaded API 5 camera.
		if (showSensors && api5Camera != null) {
			// Editing needs admin rights, an online server and a paid camera; without it both
			// sensor rows are hidden.
			boolean canEdit = hasAdminPermission && getDefaultCameraContext().getServer().isOnline() && getDefaultCameraContext().getCamera().isPaid();
			// A sensor counts as present when its feature flag is set or the camera carries its
			// main config, so either source is enough.
			boolean hasMotionSensor = CameraFeatures.getHasMotionDetectorFeature(api5Camera) || api5Camera.getMotionDetectorConfig().getMotionDetectorMainConfig() != null;
			boolean hasSoundSensor = CameraFeatures.getHasSoundDetectorFeature(api5Camera) || api5Camera.getSoundDetectorConfig().getSoundDetectorEnabledConfig() != null;
			setSensorItem(SensorType.MOTION_DETECTOR, R.id.itemMotion, canEdit && hasMotionSensor);
			setSensorItem(SensorType.SOUND_DETECTOR, R.id.itemSound, canEdit && hasSoundSensor);
			LOG.debug("sensors inited");

			// The last shown sensor row loses its middle border so the group ends without a
			// divider.
			if (this.lastSensorItem != null) {
				this.lastSensorItem.setMidBorder(false);
			}

			sensorsGroup.setVisibility(sensorsHidden ? View.GONE : View.VISIBLE);
			if (!sensorsHidden) {
				nameGroup.setBottomBorderVisible(false);
			}
			lastVisibleGroup = R.id.sensorsLayout;
		} else {
			sensorsGroup.setVisibility(View.GONE);
		}

		// Archive recording settings
		User user = getCameraFilter().getUserOrNull();
		boolean eventClipsFeatureAvailable = user != null && user.isEventClipsFeatureAvailable();


		archiveItem = (SettingsItem) findViewById(R.id.itemArchive);
		archiveScheduleItem = (SettingsItem) findViewById(R.id.itemArchiveSchedule);
		archiveGroup = (SettingsGroup) findViewById(R.id.archiveGroup);
		archiveItem.setOnClickListener(v -> {
			onArchiveClick(v);
			logAction(CameraSettingsController::logArchive);
		});
		archiveScheduleItem.setOnClickListener(v -> onArchiveScheduleClick(v));

		Boolean eventClipsState = CameraMapKt.getEventClipsState(this.getDefaultCameraContext().getCamera(), this.getCameraFilter().getUserOrNull());

		// The video preview switch needs the event clips feature for the user, admin rights and a
		// known clips state, which also keeps the unboxing below from meeting null.
		boolean showVideoPreviewSettings = eventClipsFeatureAvailable && hasAdminPermission && (eventClipsState != null);
		View videoPreviewLayout = findViewById(R.id.videoPreviewLayout);
		if (showVideoPreviewSettings) {
			LOG.debug("videoprev - prev item: " + lastVisibleGroup);

			if (shouldHideSpacer(lastVisibleGroup)) {
				findViewById(R.id.videoPreviewSpacer).setVisibility(View.GONE);
			}
			TopSettingsLabel videoPreviewDescription = (TopSettingsLabel) findViewById(R.id.cameraSettings_videopreviewDescripton_hint);
			videoPreviewDescription.setText(PlaceholderStrings.getString(R.string.cameraSettings_videopreviewDescripton, this));

			final SettingsToggleItem videoPreviewSwitch = (SettingsToggleItem) findViewById(R.id.videoPreviewSwitch);
			videoPreviewSwitch.setCheckedSilently(eventClipsState);
			videoPreviewSwitch.setOnCheckedChangeListener(new CheckedChangeListener() {
				private static void rollback(SettingsToggleItem videoPreviewSwitch, boolean checked) {
					LOG.debug("videoPreviewSwitch - rollback");
					videoPreviewSwitch.setCheckedSilently(!checked);
				}

				private static void postRollback(SettingsToggleItem videoPreviewSwitch, boolean checked) {
					videoPreviewSwitch.post(() -> rollback(videoPreviewSwitch, checked));
				}

				private static void logVideoPreview(boolean checked, PlayerAnalytics playerAnalytics) {
					playerAnalytics.logCameraSettingsItem("video_preview_" + checked);
				}

				@Override
				public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
					// Allowing needs no action because the switch already shows the new state; a
					// refusal posts a rollback to the switch that silently writes the opposite of
					// the requested value.
					Runnable allowedAction = () -> {
					};
					Runnable prohibitedAction = () -> postRollback(videoPreviewSwitch, isChecked);

					EventsAdCardsHelper.enableEventClips(CameraSettingsController.this, isChecked,
						getCameraFilter(),
						getCameraMapHolder(), getDefaultCameraContext().getServer(), getDefaultCameraContext().getCamera(), allowedAction, prohibitedAction,
						false);
					logAction(playerAnalytics -> logVideoPreview(isChecked, playerAnalytics));
				}
			});

			lastVisibleGroup = R.id.videoPreviewLayout;
		}

		videoPreviewLayout.setVisibility(showVideoPreviewSettings ? View.VISIBLE : View.GONE);

		// WebRTC
		SettingsToggleItem useWebrtcSwitch = (SettingsToggleItem) this.findViewById(R.id.useWebrtcSwitch);
		// The WebRTC choice is read from and written to AppSettings with only a context, not a
		// camera id, so it is not stored per camera.
		useWebrtcSwitch.setCheckedSilently(AppSettings.getUseWebrtcPlayer(this));
		useWebrtcSwitch.setOnCheckedChangeListener(new CheckedChangeListener() {
			private static void logWebrtc(boolean checked, PlayerAnalytics playerAnalytics) {
				playerAnalytics.logCameraSettingsItem("use_webrtc_" + checked);
			}

			@Override
			public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.setUseWebrtcPlayer(CameraSettingsController.this, isChecked);
				logAction(playerAnalytics -> logWebrtc(isChecked, playerAnalytics));
			}
		});


		// Image settings
		View settingsLayout = this.findViewById(R.id.imageSettingsLayout);
		// IR Led
		RelativeLayout irLedItem = (SettingsItem) findViewById(R.id.itemIrLed);
		// IR LED needs a loaded API 5 camera with the feature flag or a night-vision state, plus
		// admin rights and a paid, online camera.
		if ((api5Camera != null)
			&& (CameraFeatures.getHasIrLedFeature(api5Camera) || api5Camera.getNighVisionConfig().getNightVisionState() != null)
			&& hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && getDefaultCameraContext().getCamera().isOnline()) {
			irLedItem.setOnClickListener(v -> {
				onIrLedClick(v);
				logAction(CameraSettingsController::logIrLed);
			});

			irLedItem.setVisibility(View.VISIBLE);
		} else {
			irLedItem.setVisibility(View.GONE);
		}

		// Rotation
		RelativeLayout rotationItem = (SettingsItem) findViewById(R.id.itemRotation);
		// Rotation has no feature check: admin rights and a paid, online camera are enough.
		if (hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && getDefaultCameraContext().getCamera().isOnline()) {
			rotationItem.setOnClickListener(v -> {
				onRotationClick(v);
				logAction(CameraSettingsController::logRotation);
			});

			rotationItem.setVisibility(View.VISIBLE);
		} else {
			rotationItem.setVisibility(View.GONE);
		}

		// OSD
		final SettingsItem osdSettingsItem = (SettingsItem) findViewById(R.id.osdSettings);
		// OSD needs cloud config and an OSD config, admin rights and a paid camera, and uses the
		// API 5 camera's own online flag.
		if (api5Camera != null
			&& CameraFeatures.getHasCloudConfigFeature(api5Camera)
			&& CameraStreamConfigKt.hasOsdConfig(api5Camera)
			&& hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && api5Camera.isOnline()) {
			osdSettingsItem.setVisibility(View.VISIBLE);
			osdSettingsItem.setOnClickListener(new DebouncedClickListener(300L, v -> onOsdClick(v)));

			NotifyState dateState = CameraStreamConfigKt.toWidgetState(api5Camera.getOsdCameraConfigs().getDateOsdMainConfig());
			NotifyState nameState = CameraStreamConfigKt.toWidgetState(api5Camera.getOsdCameraConfigs().getNameOsdMainConfig());
			// The OSD row reads On when either the date or the name overlay is on; every other
			// pair of states shows Off.
			if (dateState == NotifyState.On || nameState == NotifyState.On) {
				osdSettingsItem.getAltTextHolder().setState(NotifyState.On);
			} else {
				osdSettingsItem.getAltTextHolder().setState(NotifyState.Off);
			}
		} else {
			osdSettingsItem.setVisibility(View.GONE);
		}

		// Image Settings
		if ((irLedItem.getVisibility() == View.GONE) && (rotationItem.getVisibility() == View.GONE) && (osdSettingsItem.getVisibility() == View.GONE)) {
			settingsLayout.setVisibility(View.GONE);
		} else {
			settingsLayout.setVisibility(View.VISIBLE);
		}

		LOG.debug("general prev item: " + lastVisibleGroup);
		// When no other block is visible below the name group it loses its bottom border as well.
		if (lastVisibleGroup == R.id.camera_name_edit) {
			nameGroup.setBottomBorderVisible(false);
		}

		// Wifi
		wifiItem = (SettingsItem) findViewById(R.id.itemWifiSettings);
		updateWifiItem();

		// wifiInfo and api5Camera are captured from this run; openWifiSettings rereads the server
		// on each tap.
		wifiItem.setOnClickListener(v -> {
			openWifiSettings(wifiInfo, api5Camera, v);
		});

		// Sound settings
		boolean hasSoundMutePlugin = (api5Camera != null) && (CameraFeatures.getHasMuteSoundFeature(api5Camera) || api5Camera.getMicrophoneConfig().getMicrophoneEnabledConfig() != null);
		boolean hasMicrophoneSensitivityPlugin = (api5Camera != null) && (CameraFeatures.getHasMicrophoneSensitivityFeature(api5Camera) || api5Camera.getMicrophoneConfig().getMicrophoneSensitivityConfig() != null);
		LOG.debug("MicrophoneSettings, hasSoundMutePlugin = " + hasSoundMutePlugin + ", hasMicrophoneSensitivityPlugin = " + hasMicrophoneSensitivityPlugin +
			", owner = " + getDefaultCameraContext().getServer().isOwner() + ", admin permissions = " + hasAdminPermission + ", paid = " + getDefaultCameraContext().getCamera().isPaid() +
			", online" + getDefaultCameraContext().getCamera().isOnline() + ", sound_mute = " + (api5Camera != null ? api5Camera.getMicrophoneConfig().getMicrophoneEnabledConfig() : null));
		microphoneItem = (SettingsItem) findViewById(R.id.itemMicrophoneSettings);
		if (hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && getDefaultCameraContext().getCamera().isOnline() && (hasSoundMutePlugin || hasMicrophoneSensitivityPlugin)) {
			// The on/off text needs the mute plugin; a camera with only microphone sensitivity
			// shows the row without it.
			if (hasSoundMutePlugin) {
				microphoneItem.setAltTextOnOff(api5Camera.isSoundEnabled());
			}
			microphoneItem.setOnClickListener(v -> {
				onMicrophoneClick(v);
				logAction(CameraSettingsController::logMicrophone);
			});
			microphoneItem.setVisibility(View.VISIBLE);
		} else {
			microphoneItem.setVisibility(View.GONE);
		}

		// Updates
		RelativeLayout updatesItem = (SettingsItem) findViewById(R.id.itemUpdates);
		if (hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && getDefaultCameraContext().getCamera().isOnline()) {
			updatesItem.setOnClickListener(v -> {
				onUpdatesClick(v);
				logAction(CameraSettingsController::logFirmwareUpdate);
			});

			updatesItem.setVisibility(View.VISIBLE);
		} else {
			updatesItem.setVisibility(View.GONE);
		}

		// led switch
		ledToggle = (SettingsToggleItem) findViewById(R.id.itemLedSwitch);
		// The LED switch needs the feature flag or an LED config, plus admin rights and a paid,
		// online camera.
		if ((api5Camera != null) && (CameraFeatures.getHasLedSwitchFeature(api5Camera) || api5Camera.getLedConfigMapper().getLedConfig() != null) && hasAdminPermission && getDefaultCameraContext().getCamera().isPaid() && getDefaultCameraContext().getCamera().isOnline()) {
			boolean useCloudConfig = CameraFeatures.getHasCloudConfigFeature(api5Camera);

			CameraBooleanConfig cloudLedConfig = api5Camera.getLedConfigMapper().getLedConfig();
			Led ledPluginValue = getDefaultCameraContext().getLed();

			// Cloud-config cameras take the state from the camera's LED config; others use the
			// context's LED value, and when that is unknown an observer is attached once and the
			// LED LiveData's cancel is called.
			if (useCloudConfig) {
				if (cloudLedConfig != null) {
					ledToggle.setCheckedSilently(cloudLedConfig.isEnabled());
				}
			} else {
				if (ledPluginValue != null) {
					updateLedSwitch(ledPluginValue);
				} else {
					if (ledObserver == null) {
						ledObserver = this::updateLedSwitch;
						getDefaultCameraContext().getLedLiveData().getLiveData().observe(this, ledObserver);
						getDefaultCameraContext().getLedLiveData().cancel();
					}
				}
			}
			ledToggle.setOnCheckedChangeListener(new CheckedChangeListener() {
				private static void logLed(boolean isChecked, PlayerAnalytics playerAnalytics) {
					playerAnalytics.logCameraSettingsItem("led_" + isChecked);
				}

				@Override
				public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
					// The API 5 camera captured in this run is passed on and reused by
					// setLedEnabled's retry.
					setLedEnabled(isChecked, api5Camera);
					logAction(playerAnalytics -> logLed(isChecked, playerAnalytics));
				}
			});

			ledToggle.setVisibility(View.VISIBLE);
		} else {
			ledToggle.setVisibility(View.GONE);
		}

		// Share
		SettingsItem shareItem = (SettingsItem) findViewById(R.id.itemShare);
		// Sharing needs admin rights and a paid camera.
		if (hasAdminPermission && getDefaultCameraContext().getCamera().isPaid()) {
			shareItem.setOnClickListener(v -> {
				onShareClick(v);
				logAction(CameraSettingsController::logShare);
			});
			shareItem.setVisibility(View.VISIBLE);
		} else {
			shareItem.setVisibility(View.GONE);
		}

		//Rename
		RelativeLayout renameItem = (SettingsItem) findViewById(R.id.itemRename);
		renameItem.setOnClickListener(v -> {
			onRenameClick(v);
			logAction(CameraSettingsController::logRename);
		});

		findViewById(R.id.bgStreamingLayout).setVisibility(View.VISIBLE);
		final SettingsToggleItem streamBkg = (SettingsToggleItem) findViewById(R.id.itemStreamInBkg);
		final CamerasLocalCache cache = this.getUserDataCache().getCamerasLocalCache();
		final String cameraName = getDefaultCameraContext().getCamera().getName();
		// The background-sound choice is kept in the local cache keyed by camera name, not id, so
		// it follows whatever name the camera has when this runs.
		streamBkg.setChecked(cache.isBackgroundSoundEnabled(cameraName));
		streamBkg.setVisibility(View.VISIBLE);
		streamBkg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			private static void logStreamSound(boolean isChecked, PlayerAnalytics playerAnalytics) {
				playerAnalytics.logCameraSettingsItem("stream_sound_in_back" + isChecked);
			}

			@Override
			public void onCheckedChanged(CompoundButton obj, final boolean on) {
				cache.setBackgroundSoundEnabled(cameraName, on);
				logAction(playerAnalytics -> logStreamSound(on, playerAnalytics));
			}
		});
	}

	/**
	 * The group title shows the camera name on as many lines as needed; the height reset is posted
	 * so it runs after the new text has been laid out.
	 */
	private void updateNameGroup() {
		String message = getString(R.string.Cameras_SetParamMode_Progress_message_single_camera, getDefaultCameraContext().getCamera().getName());
		nameGroup.setText(message);
		nameGroup.getTitleView().setSingleLine(false);
		nameGroup.post(this::resetNameGroupHeight);
	}

	/**
	 * Forces the group back to wrap-content height and asks for a new layout pass.
	 */
	private void resetNameGroupHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameGroup.getLayoutParams();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		nameGroup.invalidate();
		nameGroup.requestLayout();
	}

	/**
	 * The spacer above video preview is dropped when the block above already ends with something
	 * that separates it: the name group, a visible online or alerts "don't turn on" label, the
	 * setup row or the preview layout itself.
	 */
	private boolean shouldHideSpacer(int lastVisibleGroup) {
		return (lastVisibleGroup == R.id.camera_name_edit)
			|| ((lastVisibleGroup == R.id.onlineModeGroupLayout) && (findViewById(R.id.onlineModeDontTurnOn).getVisibility() == View.VISIBLE))
			|| ((lastVisibleGroup == R.id.alertsGroupLayout) && (findViewById(R.id.alertsModeDontTurnOn).getVisibility() == View.VISIBLE))
			|| (lastVisibleGroup == R.id.setUp)
			|| (lastVisibleGroup == R.id.videoPreviewLayout);
	}

	/**
	 * The view is looked up on each call but only used when the type's SensorInfo is first
	 * created; later calls reuse the stored info and only run init with the new state.
	 */
	private void setSensorItem(SensorType type, int itemId, boolean state) {
		SettingsItem item = (SettingsItem) findViewById(itemId);
		SensorInfo info;
		if (this.sensorInfos.containsKey(type)) {
			info = sensorInfos.get(type);
		} else {
			info = new SensorInfo(type, item);
			this.sensorInfos.put(type, info);
		}
		info.init(state);
	}

	private void onArchiveClick(@SuppressWarnings("unused") View v) {
		ArchiveRecordingSettingsActivity.start(this);
	}

	private void onArchiveScheduleClick(@SuppressWarnings("unused") View v) {
		RecordingScheduleActivity.Companion.start(this);
	}

	/**
	 * Hidden without a server or Wi-Fi setup; otherwise the alt text shows the SSID or an off
	 * string and the subtext gives the hint that fits the state. Example: WIFI, connected, not
	 * imitating offline and AppUtils.enabled false shows the SSID with no subtext.
	 */
	private void updateWifiItem() {
		final Server server = getDefaultCameraContext().getServer();
		if (server == null) {
			wifiItem.setVisibility(View.GONE);
			return;
		}
		if (hasWifiSetup(server)) {
			final ServerInfo info = server.getServerInfo();
			final WifiInfo wifiInfo = (info != null ? info.getWifiInfo() : null);
			final String wifiSsid = wifiInfo == null ? null : wifiInfo.getSsid();

			final ServerConnectionType connectionType = getConnectionType(server);
			switch (connectionType) {
				case WIFI:
					wifiItem.setAltText(wifiSsid);
					// Imitated offline takes priority over the connected and AppUtils.enabled
					// checks.
					if (server.isImitatingOffline()) {
						wifiItem.setSubText(R.string.wizard_wifi_reconnect_to_wifi_connect_discaooncted_hint);
					} else if (!server.isConnected()) {
						wifiItem.setAltText(PlaceholderStrings.getString(R.string.CameraSettings_WifiConnection_Off, this));
						wifiItem.setSubText(null);
					} else if (AppUtils.enabled) {
						wifiItem.setSubText(R.string.wizard_wifi_reconnect_to_wifi_connect_ethernet_hint);
					} else {
						wifiItem.setSubText(null);
					}
					break;
				case WIRED:
					wifiItem.setAltText(PlaceholderStrings.getString(R.string.CameraSettings_WifiConnection_Off, this));
					if (server.isImitatingOffline()) {
						wifiItem.setSubText(R.string.wizard_wifi_reconnect_to_wifi_connect_discaooncted_hint);
					} else {
						wifiItem.setSubText(null);
					}
					break;
				case DISCONNECTED:
					wifiItem.setAltText(PlaceholderStrings.getString(R.string.CameraSettings_WifiConnection_Off, this));
					wifiItem.setSubText(R.string.wizard_wifi_reconnect_to_wifi_connect_discaooncted_hint);
					break;
				default:
					throw new IllegalArgumentException("Unknown connection type: " + connectionType);
			}
			wifiItem.setVisibility(View.VISIBLE);
		} else {
			wifiItem.setVisibility(View.GONE);
		}

	}

	/**
	 * The wizard context is reset first so no earlier secondary method or target carries into this
	 * run. Taps are ignored without Wi-Fi setup or while the server imitates offline. A
	 * disconnected server goes to the Ethernet-cable step with RECONNECT only when
	 * AppUtils.enabled is set; a Wi-Fi connection goes to network choice with WIFI_WIFI; a wired
	 * one keeps CheckWifi with ETHERNET_WIFI. The wizard targets this activity, and nothing starts
	 * when the API 5 camera is null.
	 */
	private void openWifiSettings(WifiInfo wifiInfo, com.zentarix.sdk.network.data.v5.Camera camera, View v) {
		final Server server = getDefaultCameraContext().getServer();
		WizardContext.reset(getWizardContext());
		final WizardContext wizardContext = getWizardContext();
		Class<?> startActivity = CheckWifi.class;
		final ServerConnectionType connectionType = getConnectionType(server);

		if ((server.isConnected() && (connectionType == ServerConnectionType.DISCONNECTED)) || !hasWifiSetup(server) || server.isImitatingOffline()) {
			LOG.debug("Ignore opening camera settings");
			logAction(CameraSettingsController::logWifiIgnored);
			// opens disabled
			return;
		} else if (!server.isConnected()) {
			if (AppUtils.enabled) {
				// ethernet not connected
				wizardContext.setSecondaryMethod(SecondaryMethod.RECONNECT);
				startActivity = ConnectEthernetCable.class;
			} else {
				// opens disabled
				LOG.debug("Camera without ethernet");
				logAction(CameraSettingsController::logWifiIgnoredNoEthernet);
				return;
			}
		} else if ((connectionType == ServerConnectionType.WIFI) || ((connectionType == null) && ((wifiInfo != null) && (wifiInfo.getSsid() != null) && !kotlin.text.StringsKt.isBlank(wifiInfo.getSsid())))) {
			wizardContext.setSecondaryMethod(SecondaryMethod.WIFI_WIFI);
			startActivity = NetworkChoose.class;
		} else if ((connectionType == ServerConnectionType.WIRED) || ((connectionType == null) && ((wifiInfo == null) || kotlin.text.StringsKt.isBlank(wifiInfo.getSsid())))) {
			wizardContext.setSecondaryMethod(SecondaryMethod.ETHERNET_WIFI);
		} else {
			LOG.error("Unknown re-attachment type");
			logAction(CameraSettingsController::logWifiIgnoredError);
			return;
		}
		wizardContext.setTargetActivity(CameraSettingsController.class);
		if (camera != null) {
			String cameraModelName = camera.getDeviceModel();
			// A missing device model is stored as an empty string.
			wizardContext.setCameraModelName(cameraModelName == null ? "" : cameraModelName);
			WizardNavigator.startActivity(this, startActivity);
			logAction(CameraSettingsController::logWifi);
		}
	}

	private void onIrLedClick(@SuppressWarnings("unused") View v) {
		startActivity(new Intent(this, IrLedSettingsController.class));
	}

	private void onRotationClick(@SuppressWarnings("unused") View v) {
		openRotationSettings();
	}

	private void onMicrophoneClick(@SuppressWarnings("unused") View v) {
		openMicrophoneSettings();
	}

	private void onUpdatesClick(@SuppressWarnings("unused") View v) {
		startActivity(new Intent(this, SoftwareUpdatesController.class));
	}

	private void onRenameClick(@SuppressWarnings("unused") View v) {
		openRenameDialog();
	}

	private void onNotificationsClick(@SuppressWarnings("unused") View v) {
		// Only an already loaded settings object opens the options screen; otherwise an update is
		// requested and nothing opens, so the user must tap again once it arrives.
		final boolean loadingOrLoaded = getDefaultCameraContext().getNotificationSettings().getLiveData().getValue() != null;

		if (loadingOrLoaded) {
			NotificationsOptionsController.start(this, getDefaultCameraContext().getCameraId());
			logAction(CameraSettingsController::logNotificationsSettings);
		} else {
			cameraUpdater.requestUpdate(getDefaultCameraContext().getCameraId());
		}
	}

	private void onTestNotificationClick(@SuppressWarnings("unused") View v) {
		// Sends a test push of type "motion" for this camera through the debug helper.
		DebugSettingsController.sendTestPush(networkSdk, this, getDefaultCameraContext().getCameraId(), "motion");
	}

	private void onVideoClick(@SuppressWarnings("unused") View v) {
		startActivity(new Intent(this, VideoConfigurationActivity.class));
	}

	private void onShareClick(@SuppressWarnings("unused") View v) {
		loadUserAndShare();
	}

	private void onOsdClick(@SuppressWarnings("unused") View v) {
		OsdSettingsActivity.Companion.start(this.getDefaultCameraContext().getCameraId(), this);
	}

	/**
	 * The label tap passes false with a 0 time and a runnable that, when run, checks the alerts
	 * toggle again; when it runs is up to setNotificationsEnabled.
	 */
	private void onAlertsOffClick(final View v) {
		setNotificationsEnabled(false, 0L, getDefaultCameraContext().getServer(), getDefaultCameraContext().getCamera(), new ModeRunnable(TOGGLE_ALERTS, false));
	}

	/**
	 * Same for online mode through setPowerEnabled, with a runnable that checks the online toggle.
	 */
	private void onOnlineModeClick(final View v) {
		setPowerEnabled(false, 0L, getDefaultCameraContext().getServer(), getDefaultCameraContext().getCamera(), new ModeRunnable(TOGGLE_ONLINE, false));
	}

	private void refreshAlertsToggle() {
		// When toggle is changed programmatically, do not call refresh method again (in silent mode)
		if (!alertsUpdating) {
			refreshToggle(TOGGLE_ALERTS, alertsToggle, getDefaultCameraContext().getServer(), getDefaultCameraContext().getCamera());
		}
	}

	private void refreshOnlineToggle() {
		// When toggle is changed programmatically, do not call refresh method again (in silent mode)
		if (!onlineUpdating) {
			refreshToggle(TOGGLE_ONLINE, onlineToggle, getDefaultCameraContext().getServer(), getDefaultCameraContext().getCamera());
		}
	}

	/**
	 * A camera not imitating offline shows the toggle on. A connected server with a camera
	 * imitating offline shows it off, and a temporary offline adds the status subtitle and the
	 * label with its until time. Any other case hides the whole group. The flag keeps
	 * refreshOnlineToggle from reacting to these writes.
	 */
	private void updateOnlineModeUi() {
		// do update UI
		onlineUpdating = true;
		findViewById(R.id.onlineModeGroupLayout).setVisibility(View.VISIBLE);
		onlineOffLabel.setVisibility(View.GONE);
		if (!getDefaultCameraContext().getCamera().isImitatingOffline()) {
			onlineToggle.setCheckedSilently(true);
			onlineToggle.setSubtitle(null);
		} else if (getDefaultCameraContext().getServer().isConnected() && getDefaultCameraContext().getCamera().isImitatingOffline()) {
			onlineToggle.setCheckedSilently(false);
			if (getDefaultCameraContext().getCamera().isTemporaryOffline()) {
				onlineToggle.setSubtitle(AppUtils.getCameraStatusText(getDefaultCameraContext().getCamera(), getCameraMapHolder(), this));
				onlineOffLabel.setVisibility(View.VISIBLE);

				// getTemporaryOfflineUntil is a Date already in milliseconds, unlike the mute time
				// in updateAlertsUi; a null date becomes 0.
				long timestamp = (getDefaultCameraContext().getCamera().getTemporaryOfflineUntil() != null ? getDefaultCameraContext().getCamera().getTemporaryOfflineUntil().getTime() : 0L);
				String offlineUntilStr = AppUtils.formatTimestamp(this, timestamp, false, true);
				onlineOffLabel.setText(getString(R.string.DontTurnOnAt_camera, offlineUntilStr));
				onlineOffLabel.applyLabelStyle();
			} else {
				onlineToggle.setSubtitle(null);
			}
		} else {
			LOG.error("not showing online mode menu for offline cameras");
			findViewById(R.id.onlineModeGroupLayout).setVisibility(View.GONE);
		}
		onlineUpdating = false;
	}

	/**
	 * With no delete call available the callback gets FAILED with a null error at once, and a null
	 * error matches none of the specific types in onDeleteResult.
	 */
	private void deleteOwnCamera(CallStatusListener<Void> callback) {
		NetworkCall call = getCameraMap().getDeleteCameraCall(getDefaultCameraContext().getCameraId());
		if (call == null) {
			callback.onChanged(null, CallStatusListener.CallStatus.FAILED, null, null);
		} else {
			LOG.debug("Delete own, call: " + call.request().url());
			call.enqueue(callback);
		}
	}

	/**
	 * The listener is wrapped with the "deleting" progress message; owners delete the camera
	 * itself, other users go through PermissionGrantHelper with the camera id.
	 */
	private void deleteCamera() {
		// Delete camera
		CallStatusListener<Void> callback = (call, status, result, error) -> onDeleteResult(call, status, result, error);
		CallStatusListener<Void> finishCallback = this.<Void>createRequest().setMessageRes(R.string.vSettings_msgDeleting).listener(callback).buildListener();
		if (getDefaultCameraContext().getServer().isOwner()) {
			deleteOwnCamera(finishCallback);
		} else {
			PermissionGrantHelper.INSTANCE.deleteForCamera(getDefaultCameraContext().getCameraId(), finishCallback);
		}
	}

	/**
	 * Any completed status, failed included, closes the screen once the camera list refresh is
	 * over.
	 */
	private void onDeleteFinished(NetworkCall call, CallStatusListener.CallStatus status, List<Server> result, NetworkError error) {
		if (status.isCompleted()) {
			finish();
		}
	}

	/**
	 * On success the camera list is refreshed and the screen closes when that finishes; on failure
	 * the error type picks the message: restricted operation, grant through a shared folder with
	 * the folder and owner names, group-shared camera with group and grant names, or the generic
	 * message.
	 */
	private void onDeleteResult(NetworkCall call, CallStatusListener.CallStatus status, Void result, NetworkError error) {
		if (status == CallStatusListener.CallStatus.SUCCEEDED) {
			CallStatusListener<List<Server>> callback = (call1, status1, result1, error1) -> onDeleteFinished(call1, status1, result1, error1);
			StickyProgressDialog.CallEnqueueBuilder request = createRequest();
			getCameraMapHolder().subscribe(request, callback);
		} else if (status == CallStatusListener.CallStatus.FAILED) {
			CharSequence message;
			if (error instanceof OperationRestrictedError) {
				message = PlaceholderStrings.getString(R.string.errMsgUnableRemoveCamera, this);
			} else if (error instanceof SharedFolderGrantError) {
				Folder grantingFolder = ((SharedFolderGrantError) error).getFolder();
				// The string is formatted with the folder values and rendered as HTML, so it may
				// carry markup.
				message = Html.fromHtml(PlaceholderStrings.getFormattedString(this, R.string.camera_settings_remove_camera_error_shared_via_groups, grantingFolder.getName(), grantingFolder.getOwnerName()));
			} else if (error instanceof GroupSharedCameraDeleteUnavailable) {
				message = getString(R.string.errMsgUnableRemoveFolderSharedCamera, ((GroupSharedCameraDeleteUnavailable) error).getGroupName(), ((GroupSharedCameraDeleteUnavailable) error).getGrantName());
			} else {
				message = getErrorMessage(error);
			}
			DialogHelper.showOkDialog(this, message, getString(R.string.vSettings_txtDelete));
		}
	}

	/**
	 * The rotation screen opens only after a fresh preview has loaded; a failure is reported by
	 * loadCameraPreviewWithDialog, so this listener ignores it.
	 */
	private void openRotationSettings() {
		String cameraId = getDefaultCameraContext().getCameraId();
		PreviewListener callback = new PreviewListener() {
			@Override
			public void onLoaded(CacheEntry entry, String id, PreviewListener.LoadSource loadSource) {
				startActivity(new Intent(CameraSettingsController.this, RotationSettingsController.class));
			}

			@Override
			public void onFailed(PreviewListener.LoadSource loadSource, String id) {
				/*no-op*/
			}

			@Override
			public void onStarted(PreviewListener.LoadSource loadSource, String id) {
				/*no-op*/
			}
		};
		loadCameraPreviewWithDialog(cameraId, R.string.vSettings_msgGetPreviewForRotationSettingsError, callback);
	}

	/**
	 * Fetches a fresh preview of the camera behind a progress dialog and hands the result to
	 * listener; a failed load also shows errorRes.
	 */
	private void loadCameraPreviewWithDialog(String cameraId, final int errorRes, final PreviewListener listener) {
		// The progress dialog cannot be cancelled by the user; only the failed and loaded
		// callbacks dismiss it.
		final MaterialDialog progress = new MaterialDialog.Builder(this)
			.content(R.string.vEvents_msgLoading)
			.progress(true, 0)
			.cancelable(false)
			.build();
		progress.show();
		PreviewListener target = new PreviewListener() {
			@Override
			public void onStarted(PreviewListener.LoadSource loadSource, String id) {
				listener.onStarted(loadSource, id);
			}

			@Override
			public void onFailed(PreviewListener.LoadSource loadSource, String id) {
				// Preview callbacks may arrive off the UI thread, so dismissal is posted; the
				// error dialog takes the same route through showMessageDialog.
				runOnUiThread(progress::dismiss);
				showMessageDialog(getString(R.string.errTitleUnknownError), getString(errorRes));
				listener.onFailed(loadSource, id);
			}

			@Override
			public void onLoaded(CacheEntry entry, String id, PreviewListener.LoadSource loadSource) {
				// Dismissal and the forward run together on the UI thread, so a listener that
				// starts an activity does so from it.
				runOnUiThread(() -> {
					progress.dismiss();
					listener.onLoaded(entry, id, loadSource);
				});
			}
		};
		// The last server-list update time is passed along with the forced load.
		ServiceLocator.get(PreviewManager.class).forceLoadPreview(cameraId, target,
			ServiceLocator.get(ServerListCacheUpdater.class).getLastUpdateTime());
	}

	private void openSoundDetectorSettings() {
		startActivity(new Intent(this, SoundDetectorSettingsController.class));
	}

	/**
	 * As with rotation, motion settings open only after a fresh preview loads.
	 */
	private void openMotionSettings() {
		String cameraId = getDefaultCameraContext().getCameraId();
		PreviewListener callback = new PreviewListener() {
			@Override
			public void onLoaded(CacheEntry entry, String id, PreviewListener.LoadSource loadSource) {
				Intent intent = new Intent(CameraSettingsController.this, MotionSettingsController.class);
				startActivity(intent);
			}

			@Override
			public void onFailed(PreviewListener.LoadSource loadSource, String id) {
				/*no-op*/
			}

			@Override
			public void onStarted(PreviewListener.LoadSource loadSource, String id) {
				/*no-op*/
			}
		};
		loadCameraPreviewWithDialog(cameraId, R.string.vSettings_msgGetPreviewAfterGettingMotionSettingsError, callback);
	}

	private void openRenameDialog() {
		RenameCameraController.start(this, getDefaultCameraContext().getCamera().getName());
	}

	private void openMicrophoneSettings() {
		MicrophoneSettingsController.start(this);
	}

	/**
	 * Shows a saving dialog whose cancel action does nothing, then asks LedUpdateUtils to write
	 * the LED mode within this activity's lifecycle. Any completed status closes the dialog; a
	 * failure sets the switch to the opposite of the request and offers a retry that calls this
	 * method again with the same arguments; a success calls cancel on the camera feed for
	 * cloud-config cameras or on the LED LiveData otherwise.
	 */
	private void setLedEnabled(final boolean enabled, com.zentarix.sdk.network.data.v5.Camera api5Camera) {
		final Dialog progressDialog = DialogHelper.showCancellableDialog(this, 0, getString(R.string.NotificationsOptions_txtSavingEntry), () -> doNothing());
		progressDialog.show();

		LedUpdateUtils.updateCameraLedMode(getLifecycle(), NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service(), api5Camera, enabled, state -> {
			if (state.getStatus().isCompleted()) {
				progressDialog.cancel();
			}

			if (state.getStatus() == CallStatusListener.CallStatus.FAILED) {
				ledToggle.setCheckedSilently(!enabled);

				DialogHelper.DialogListenerAdapter listener = new DialogHelper.DialogListenerAdapter() {
					@Override
					public void onRetry() {
						setLedEnabled(enabled, api5Camera);
					}
				};

				DialogHelper.showNetworkErrorDialog(this, state.getE(), R.string.Common_settingsSave_failed_message, 0, listener, 0, 0);
			} else if (state.getStatus() == CallStatusListener.CallStatus.SUCCEEDED) {
				if (CameraFeatures.getHasCloudConfigFeature(api5Camera)) {
					getDefaultCameraContext().getCameraFeed().cancel();
				} else {
					getDefaultCameraContext().getLedLiveData().cancel();
				}
			}
			// The callback is a Kotlin function type, so it must return Unit.
			return Unit.INSTANCE;
		});
	}

	private static void doNothing() { /* nothing */ }

	/**
	 * The params are not used here; the task runs on the UI thread only after showLoadingAndWait
	 * has subscribed onServersLoaded to the camera list.
	 */
	@Override
	protected void applyCameraParams(final com.zentarix.sdk.network.data.v4.camera.Camera params, final Runnable postApplyParamsTask) {
		final Runnable runnable = () -> runAfterUpdate(postApplyParamsTask);
		runOnUiThread(runnable);
	}

	private void runAfterUpdate(Runnable postApplyParamsTask) {
		showLoadingAndWait();
		postApplyParamsTask.run();
	}

	/**
	 * Mode -1 matches no case in onRenameErrorDismiss, so closing the dialog does nothing more.
	 */
	@Override
	public void showMessageDialog(String title, String message) {
		showErrorOnUi(title, message, -1);
	}

	private void showErrorOnUi(final String title, final String message, final int mode) {
		runOnUiThread(() -> showErrorDialog(title, message, mode));
	}

	/**
	 * Only an OK result for the rename code is handled here: a null or empty name shows an error
	 * whose dismissal reopens the rename dialog, any other name is sent. Other request codes go to
	 * the parent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RENAME_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					final String name = RenameCameraController.getNameExtra(data);
					if ((name == null) || (name.length() == 0)) {
						showErrorOnUi("", getString(R.string.vSettings_msgEmptyName), DIALOG_RENAME_EXCEPTION);
					} else {
						renameCamera(name);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * The name is remembered before the request so onRenameResult can apply it; the request runs
	 * behind the "renaming" progress message.
	 */
	private void renameCamera(final String newName) {
		pendingName = newName;

		NetworkCall<Void> call = networkSdk.getApi4Service().renameCamera(getDefaultCameraContext().getCameraId(), newName);
		CallStatusListener<Void> callback = (call1, status, result, error) -> onRenameResult(call1, status, result, error);
		StickyProgressDialog.CallEnqueueBuilder<Void> request = this.<Void>createRequest().setMessageRes(R.string.vSettings_msgRenaming).listener(callback);
		request.enqueue(call);
	}

	/**
	 * Success marks the camera renamed, which makes onBackPressed pass the new names to the
	 * player, and updates the in-memory camera and the title. Failure shows an error whose
	 * dismissal reopens the rename dialog.
	 */
	private void onRenameResult(NetworkCall call, CallStatusListener.CallStatus status, @Nullable Void result, NetworkError error) {
		if (status == CallStatusListener.CallStatus.SUCCEEDED) {
			cameraRenamed = true;
			getDefaultCameraContext().getCameraInMemoryUpdater(getCameraMapHolder()).setName(pendingName);
			updateNameGroup();
		} else if (status == CallStatusListener.CallStatus.FAILED) {
			showErrorOnUi(getString(R.string.errTitleUnknownError), (getString(R.string.vSettings_msgRenameError)), DIALOG_RENAME_EXCEPTION);
		}
	}

	/**
	 * The question uses the camera's full name from the camera map; the dialog cannot be dismissed
	 * without a button and only the positive one starts deleteCamera.
	 */
	private void confirmDelete() {
		final String cameraName = getCameraMap().getFullName(getDefaultCameraContext().getCameraId());
		final String confirmationMessage = String.format(getString(R.string.vSettings_txtQuestionDelete), cameraName);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setMessage(confirmationMessage).
			setCancelable(false).
			setPositiveButton(getString(R.string.vSettings_btnDelete), (dialog, which) -> onDeleteConfirmed(dialog, which)).
			setNegativeButton(getString(R.string.vSettings_btnNo), (dialog, which) -> onDeleteCancelled(dialog, which));

		dlgBuilder.create().show();
	}

	private static void onDeleteCancelled(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		dialog.cancel();
		deleteCamera();
	}

	/**
	 * Marks an error dialog whose dismissal reopens the rename dialog.
	 */
	private static final int DIALOG_RENAME_EXCEPTION = 1;

	/**
	 * Request code matched in onActivityResult for rename results.
	 */
	private static final int RENAME_REQUEST_CODE = 9;

	/**
	 * The executor is installed right after the parent's onCreate. A link ending in
	 * "camera-settings" starts a bootstrap when it carries both accessToken and camera, and shows
	 * an error otherwise; without a link the activity finishes when no camera is present,
	 * returning to MainActivity when the wizard started it. The bootstrap path still sets the
	 * layout, but the camera check keeps updateUi back until onBootstrapSuccess.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCameraParamsRequestExecutor(new CameraParamsRequestExecutor(this));

		LOG.debug(null);

		final Intent intent = getIntent();
		caller = intent.getStringExtra("caller");

		final Uri uri = intent.getData();
		// The last path segment is compared ignoring case.
		if ((uri != null) && (uri.getLastPathSegment().equalsIgnoreCase("camera-settings"))) {
			final String token = uri.getQueryParameter("accessToken");
			final String cameraId = uri.getQueryParameter("camera");
			if ((token != null) && (cameraId != null)) {
				LOG.debug("BTSTRP bootstrap starting for camera " + cameraId);
				getSharedSettings().setCameraById(cameraId);
				CallStatusListener<Object> callback = (call, status, result, error) -> onBootstrapResult(cameraId, token, call, status, result, error);
				new CameraBootstrap(
					token,
					cameraId,
					getCameraMapHolder(),
					getAuthController(),
					ServiceLocator.get(CloudInfoRepository.class)
				).bootAsync(callback);
				// The bootstrap dialog has no cancel action and is closed by dismissProgress.
				bootstrapDialog = DialogHelper.showCancellableDialog(this, R.string.vProgress_txtWaitNote, "", null);
				bootstrapDialog.show();
			} else {
				LOG.debug("BTSTRP bootstrap failed for camera " + cameraId);
				showBootstrapError(null);
			}
		} else if (!getCameraContext("CameraSettingsController.normalStart").isCameraPresent(getCameraMapHolder())) {
			LOG.warn("Not enough setup information supplied.");
			if (caller != null && BaseWizardActivity.class.getSimpleName().equalsIgnoreCase(caller)) {
				Intent intentMain = new Intent(this, MainActivity.class);
				// Clearing the top brings back an existing MainActivity instead of stacking a new
				// one.
				intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentMain);
			}
			finish();
			return;
		}

		setContentView(R.layout.camera_settings);

		AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
		AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);


		initDefaultToolbar();
		setTitle(R.string.cameraSettings_txtTitle);

		if (getCameraContext("CameraSettingsController.starting").isCameraPresent(getCameraMapHolder())) {
			getStatusStore().trackScreen(this, "Настройки камеры");
			updateUi();
		}

		// Observe loading camera params if available
		cameraFeedObserver = this::onCameraFeedChanged;
		getDefaultCameraContext().getCameraFeed().getInProgress().observe(this, cameraFeedObserver);

		getDefaultCameraContext().getNotificationSettings().getInProgress().observe(this, (isloading) -> {
			onNotificationSettingsChanged(isloading);
		});

		// With no camera and no load in progress, the camera feed's cancel is called.
		if (getDefaultCameraContext().getApi5Camera() == null && !LiveDataExtensionsKt.isLoading(getDefaultCameraContext().getCameraFeed())) {
			getDefaultCameraContext().getCameraFeed().cancel();
		}

		observeArchiveMode();

	}

	/**
	 * The repository's state flow for this camera is bound to the lifecycle scope and converted to
	 * LiveData, so archive states reach onArchiveModeChanged on the UI thread while the activity
	 * is started.
	 */
	private void observeArchiveMode() {
		CoroutineScope scope = LifecycleKt.getCoroutineScope(getLifecycle());
		FlowLiveDataConversions.asLiveData(ServiceLocator.get(ArchiveRecordingModeRepository.class).getCameraArchiveModeAsStateFlow(getDefaultCameraContext().getCameraId(), scope), scope.getCoroutineContext())
			.observe(this, newState -> onArchiveModeChanged(newState));
	}

	/**
	 * Looks up archiveGroup, archiveItem and archiveScheduleItem if updateUi has not set them yet.
	 * The schedule row shows only for ON_SCHEDULE when a schedule is available.
	 */
	private void onArchiveModeChanged(ServiceState newState) {
		if (archiveGroup == null) {
			archiveGroup = (SettingsGroup) findViewById(R.id.archiveGroup);
			archiveItem = (SettingsItem) findViewById(R.id.itemArchive);
			archiveScheduleItem = (SettingsItem) findViewById(R.id.itemArchiveSchedule);
		}
		RelativeLayout group = archiveGroup;
		// An inactive service hides the group and row; loading shows the wait state on the row; an
		// active state writes the mode label.
		boolean unavailable = newState instanceof ServiceState.ServiceInactive;
		group.setVisibility(unavailable ? View.GONE : View.VISIBLE);
		archiveItem.setVisibility(unavailable ? View.GONE : View.VISIBLE);
		boolean loaded = newState instanceof ServiceState.ServiceActive;
		ServiceState.ServiceActive loadedState;
		if (loaded && (loadedState = (ServiceState.ServiceActive) newState).getCurrentMode().getMode() == RecordingMode.ON_SCHEDULE && loadedState.isManagingAvailable()) {
			archiveScheduleItem.setVisibility(View.VISIBLE);
		} else {
			archiveScheduleItem.setVisibility(View.GONE);
		}
		if (newState instanceof ServiceState.ServiceLoading) {
			archiveItem.getAltTextHolder().setState(NotifyState.Wait);
		} else if (loaded) {
			archiveItem.setAltText(archiveModeText(((ServiceState.ServiceActive) newState).getCurrentMode().getMode()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Does nothing when no camera is present. Otherwise the Wi-Fi row is refreshed, a wizard
	 * result is reported, the camera feed's cancel is called when the camera has no raw config
	 * map, and the whole UI is rebuilt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A link's camera is built in onBootstrapSuccess, once it is known.
		if (!getCameraContext("CameraSettingsController.onResume").isCameraPresent(getCameraMapHolder())) {
			return;
		}

		updateWifiItem();
		checkWifiReconnect();

		com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext().getApi5Camera();
		if (camera != null && camera.getRawConfigMap() == null) {
			getDefaultCameraContext().getCameraFeed().cancel();
		}

		// Force configure UI
		LOG.debug("Configure UI by onResume");
		updateUi();
	}

	/**
	 * Reports the outcome of a Wi-Fi wizard run once: NA does nothing, SUCCESS shows a toast with
	 * the wizard's SSID, and a failure still counts as connected when the server is connected,
	 * using its current SSID, otherwise a connection-lost dialog appears. The context is reset on
	 * every call so the result is not reported again.
	 */
	private void checkWifiReconnect() {
		final WizardContext wizardContext = getWizardContext();
		WizardContext.ConnectionStatus connectionStatus = wizardContext.getConnectionStatus();
		if (connectionStatus != WizardContext.ConnectionStatus.NA) {
			boolean connected;
			final Server server = getDefaultCameraContext().getServer();
			final String wifiSsid;
			if (connectionStatus == WizardContext.ConnectionStatus.SUCCESS) {
				connected = true;
				wifiSsid = wizardContext.getWifiSsid();
			} else if (WizardContext.ConnectionStatus.isFailed(connectionStatus)) {
				if (server != null && server.isConnected()) {
					connected = true;
					final WifiInfo wifiInfo = server.getServerInfo() != null ? server.getServerInfo().getWifiInfo() : null;
					wifiSsid = wifiInfo == null ? null : wifiInfo.getSsid();
				} else {
					connected = false;
					wifiSsid = null;
				}
			} else {
				throw new IllegalArgumentException("Unknown wifi status");
			}
			if (!connected) {
				DialogHelper.showMessageWithTitle(this, R.string.wizard_wifi_connect_connection_lost_message, R.string.wizard_wifi_connect_connection_lost_title);
			} else if (wifiSsid != null) {
				Toast.makeText(this, getString(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to, wifiSsid), Toast.LENGTH_LONG).show();
			}
		}
		WizardContext.reset(getWizardContext());
	}


	/**
	 * Started from the player: relaunches it for this server and camera, adding the names after a
	 * rename. Started from the wizard: finishes the wizard. The activity finishes in every case.
	 */
	@Override
	public void onBackPressed() {
		CamerasProvider camerasProvider = getCameraMapHolder();
		if (PlayerController.class.getSimpleName().equalsIgnoreCase(caller)) {
			String serverId = getDefaultCameraContext().getServer().getId();
			int cameraId = getDefaultCameraContext().getCamera().getId();
			PlayerLauncher playerLauncher = new PlayerLauncher("CameraSettingsController - onBackPressed()", camerasProvider, getSharedSettings()).withServer(serverId, cameraId);
			if (cameraRenamed) {
				playerLauncher.withNames(getDefaultCameraContext().getServer().getName(), getDefaultCameraContext().getCamera().getName());
			}
			playerLauncher.start(this);
		} else if (BaseWizardActivity.class.getSimpleName().equalsIgnoreCase(caller)) {
			WizardNavigator.finishWizard(this, false, camerasProvider, getWizardContext(), getSharedSettings());
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LOG.debug(null);
	}

	@Override
	protected void onStop() {
		LOG.debug(null);
		super.onStop();
	}

	/**
	 * Retry runs the online toggle dialog again; OK restores the online mode UI from the camera
	 * state.
	 */
	private void showOnlineModeError(int errCode) {
		String errMsg = getString(R.string.vSettings_msgPutOnlineModeError, errCode);
		new AlertDialog.Builder(this).
			setTitle(R.string.errTitleUnknownError).
			setMessage(errMsg).
			setCancelable(false).
			setPositiveButton(R.string.vEvents_errBtnRetry, (dialog, which) -> onOnlineModeError(dialog, which)).
			setNeutralButton(android.R.string.ok, (dialog, which) -> onRetryCancel(dialog, which)).
			create().show();
	}

	private void onOnlineModeError(DialogInterface dialog, int which) {
		dialog.cancel();
		refreshOnlineToggle();
	}

	private void onRetryCancel(DialogInterface dialog, int which) {
		dialog.cancel();
		updateOnlineModeUi();
	}

	/**
	 * The user is fetched fresh behind a loading message, and the camera filter is asked for its
	 * own update in parallel; the sharing screen opens only after the fetch succeeds.
	 */
	private void loadUserAndShare() {
		NetworkCall<User> call = networkSdk.getApi4Service().getUser();
		CallStatusListener<User> callback = (call1, status, result, error) -> onUserResult(call1, status, result, error);

		getCameraFilter().requestUserUpdate();

		StickyProgressDialog.CallEnqueueBuilder<User> request = this.<User>createRequest().
			setMessageRes(R.string.vEvents_msgLoading).
			listener(callback);
		request.enqueue(call);
	}

	private void onUserResult(NetworkCall call, CallStatusListener.CallStatus status, @Nullable User result, NetworkError err) {
		if (status == CallStatusListener.CallStatus.SUCCEEDED) {
			Intent intent = new Intent(this, SharingController.class);
			startActivity(intent);
		} else if (status == CallStatusListener.CallStatus.FAILED) {
			AppUtils.showAlert(this, getString(R.string.errNetwUnavailable),
				getString(R.string.errTitleUnknownError));
			LOG.debug("requestUserProperties, err: " + err);
		}
	}

	/**
	 * The dialog closes only through its OK button, which passes the mode to onRenameErrorDismiss.
	 */
	private void showErrorDialog(final String title, final String msg, final int mode) {
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setTitle(title).setMessage(msg).setCancelable(false).setNegativeButton(getString(R.string.vError_btnOk), (dialog, which) ->
		{
			onRenameErrorDismiss(mode, dialog, which);
		});

		dlgBuilder.create().show();
	}

	private void onRenameErrorDismiss(int mode, DialogInterface dialog, int which) {
		dialog.cancel();
		switch (mode) {
			case DIALOG_RENAME_EXCEPTION:
				openRenameDialog();
				break;
			default:
				// none
		}
	}

	/**
	 * Modes for setToggleSilently and the parameter dialog: 0 online, 1 alerts.
	 */
	private static final int TOGGLE_ONLINE = 0;
	private static final int TOGGLE_ALERTS = 1;

	/**
	 * OK finishes the activity unless it is already finishing.
	 */
	private void showIncorrectReferrerError() {
		final String msg = getString(R.string.errIncorrectPublicCameraReferrer);
		Runnable runnable = () -> finishIfNotFinishing();
		DialogHelper.
			showDialogWithButton(this, msg, getString(R.string.errTitleUnknownError), android.R.string.ok, runnable).
			show();
	}

	private void finishIfNotFinishing() {
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * A null error logs an empty message; the dialog is shown on the UI thread.
	 */
	private void showBootstrapError(NetworkError e) {
		LOG.debug("BTSTRP bootstrap failed: error " + (e == null ? "" : e.getMessage()));
		runOnUiThread(() -> showIncorrectReferrerError());
	}

	/**
	 * Progress statuses are ignored. Once completed the bootstrap dialog is dismissed on the UI
	 * thread; success builds the UI there, failure shows the error dialog that finishes the
	 * activity.
	 */
	private void onBootstrapResult(String cameraId, String token, NetworkCall call, CallStatusListener.CallStatus status, Object result, NetworkError e) {
		if (!status.isCompleted()) {
			return;
		}

		runOnUiThread(() -> dismissProgress());

		if (status == CallStatusListener.CallStatus.SUCCEEDED) {
			LOG.debug("BTSTRP bootstrap complete: camera " + cameraId);
			runOnUiThread(() -> onBootstrapSuccess(cameraId));
		} else if (status == CallStatusListener.CallStatus.FAILED) {
			showBootstrapError(e);
		}
	}

	/**
	 * Does nothing when the dialog is gone, not showing or the activity is finishing; clearing the
	 * field makes later calls no-ops.
	 */
	private void dismissProgress() {
		if ((bootstrapDialog != null) && !isFinishing() && bootstrapDialog.isShowing()) {
			bootstrapDialog.dismiss();
			bootstrapDialog = null;
		}
	}

	/**
	 * Selects the camera again now that the bootstrap has completed, then tracks the screen and
	 * builds the UI.
	 */
	private void onBootstrapSuccess(String cameraId) {
		getSharedSettings().setCameraById(cameraId);
		getStatusStore().trackScreen(this, "Настройки камеры");
		updateUi();
	}

	/**
	 * Null is ignored; the dialog update is delayed 32 ms through the handler.
	 */
	private void onCameraFeedChanged(Boolean isLoading) {
		if (isLoading == null) {
			return;
		}
		handler.postDelayed(() -> updateLoadingDialog(isLoading), 32L);
	}

	private void onNotificationSettingsChanged(Boolean isLoading) {
		updateAlertsUi();
	}

	/**
	 * The previous dialog is always cancelled first. Loading shows a new blocking dialog; loading
	 * finished rebuilds the UI only when the feed holds a camera with a raw config map and the
	 * camera is present.
	 */
	private void updateLoadingDialog(Boolean isLoading) {
		// Destroy previous loading
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}

		if (isLoading) {
			final MaterialDialog.Builder dlgBuilder = new MaterialDialog.Builder(this)
				.content(R.string.vEvents_msgLoading)
				.progress(true, 0)
				.cancelable(false);
			loadingDialog = dlgBuilder.build();
			loadingDialog.show();
		} else {

			Camera camera = getDefaultCameraContext().getCameraFeed().getLiveData().getValue();
			if (camera != null && camera.getRawConfigMap() != null && getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
				updateUi();
			}
		}

	}

	/**
	 * Subscribes serverCallback to the camera list behind a loading message.
	 */
	private void showLoadingAndWait() {
		StickyProgressDialog.CallEnqueueBuilder request = createRequest().
			setMessageRes(R.string.vEvents_msgLoading);
		getCameraMapHolder().subscribe(request, serverCallback);
	}

	/**
	 * Kept in a field so every subscription uses the same listener instance.
	 */
	private CallStatusListener<List<Server>> serverCallback = this::onServersLoaded;

	/**
	 * success stays null for statuses other than succeeded and failed, so nothing is shown for
	 * them. A rebuild that throws NoSuchElementException reports error code 0; a failed load
	 * reports the HTTP code. Example: a failed load with code 503 shows the online mode error with
	 * 503 and a retry.
	 */
	private void onServersLoaded(NetworkCall call, CallStatusListener.CallStatus status, @Nullable List<Server> result, NetworkError error) {
		Boolean success = null;
		int errCode = 0;
		if (status == CallStatusListener.CallStatus.SUCCEEDED) {
			try {
				updateUi();
				updateOnlineModeUi();
				success = true;
			} catch (NoSuchElementException err) {
				LOG.warn(err);
				success = false;
			}
		} else if (status == CallStatusListener.CallStatus.FAILED) {
			errCode = error.getHttpCode();
			success = false;
		}

		if ((success != null) && !success) {
			showOnlineModeError(errCode);
		}
	}
}
