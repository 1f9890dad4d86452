/*
 * Lets the user pick the Wi-Fi network the camera should join. A scan through WifiManager fills
 * wifiAccessPoints from scanResultsReceiver, which is registered for the activity's whole life,
 * and each refresh redraws the list. On devices with GPS, the screen first asks the Play services
 * settings client whether location settings suffice and may show the system resolution dialog once
 * per intent, with the answer arriving in onActivityResult. A providers receiver, active between
 * onResume and onPause, refreshes the list when location providers change. The chosen or manually
 * entered network is passed on through WizardNavigator.submitWifiCredentials.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.extcam.cameraviewer.R;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.wizard.methods.QrWifiSelectStepBase;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v5.WifiAccessPoint;
import com.zentarix.sdk.network.data.v5.WifiProtection;

import java.util.ArrayList;
import java.util.List;

import app.wizard.flow.WizardNavigator;

public final class Step2WirelessNetworkChoose extends QrWifiSelectStepBase {

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult to
     * recognise the location-settings dialog's result.
     */
    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 477;
    /**
     * Intent extra recording that the location-settings check was already offered for this intent,
     * so a recreated activity with the same intent does not offer it again.
     */
    private static final String KEY_GPS_CHECKED = "GPS_CHECKED";

    private LocationManager locationManager;
    private WifiManager wifiManager;
    private LocationProvidersReceiver providerReceiver;
    private boolean hasGpsFeature;
    /**
     * Stays true until the resolution dialog has been started or the settings were found
     * satisfied. While true on a GPS device, isLocationSettingsRequired reports true, and
     * handleLocationException may launch the dialog.
     */
    private boolean locationResolutionPending = true;

    /**
     * Set by the first scan started from clearAccessPoints, so later non-explicit clears do not
     * start another scan.
     */
    private boolean scanRequested = false;

    /**
     * Refreshes the network list whenever the set of enabled location providers changes.
     */
    private class LocationProvidersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshNetworks();
            }
        }
    }

    private final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {

        private void notifyScanFinished() {
            refreshNetworks();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                final List<ScanResult> scanResults = wifiManager
                        .getScanResults();
                // A null scan result leaves wifiAccessPoints null rather than empty; otherwise
                // each ScanResult is converted in order.
                if (scanResults == null) {
                    wifiAccessPoints = null;
                } else {
                    wifiAccessPoints = new ArrayList<>();
                    for (ScanResult scanResult : scanResults) {
                        wifiAccessPoints.add(toAccessPoint(scanResult));
                    }
                }
                // runOnUiThread runs the refresh at once when onReceive is already on the main
                // thread and posts it otherwise.
                runOnUiThread(() -> notifyScanFinished());
            }
        }
    };

    private WifiAccessPoint toAccessPoint(ScanResult scanResult) {
        // Protection is derived from the capabilities string by the base-class helper, and the
        // SSID and signal level are passed on as they are.
        WifiProtection protection = protectionFromCapabilities(scanResult.capabilities);
        return new WifiAccessPoint(scanResult.SSID, scanResult.level, protection);
    }

    private void startWifiScan() {
        // The progress indicator is shown before the scan request; the list changes only when
        // scanResultsReceiver gets SCAN_RESULTS_AVAILABLE_ACTION.
        showProgress();
        wifiManager.startScan();
    }

    private void handleLocationException(Exception e) {
        // Only resolvable failures are acted on; any other exception, and a failure to send the
        // resolution intent, leave the screen as it was.
        if (e instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                // Clearing the flag before launching means the dialog starts at most once per
                // activity instance, even if several checks fail.
                if (locationResolutionPending) {
                    locationResolutionPending = false;
                    resolvable.startResolutionForResult(Step2WirelessNetworkChoose.this,
                            REQUEST_CHECK_LOCATION_SETTINGS);
                }
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }

    private void onLocationSettingsSatisfied(LocationSettingsResponse response) {
        // Settings that already satisfy the request count as resolved, so the dialog is not
        // offered later and the list is reloaded.
        locationResolutionPending = false;
        refreshNetworks();
    }

    @Override
    protected void onNetworkListReady() {
        // Devices without GPS skip the location-settings check entirely.
        if (!hasGpsFeature) {
            return;
        }
        // The request describes updates every 10 s and at most every 5 s. It is only used to ask
        // the settings client whether current settings would satisfy it; no locations are
        // received.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        final Task<LocationSettingsResponse> locationSettingsResponseTask =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        // The failure listener is bound to this activity, so the Tasks API removes it when the
        // activity stops; the success listener is not scoped.
        locationSettingsResponseTask.addOnFailureListener(this, e -> handleLocationException(e));
        locationSettingsResponseTask.addOnSuccessListener(locationSettingsResponse -> onLocationSettingsSatisfied(locationSettingsResponse));
    }

    @Override
    protected String getListHeaderText() {
        final CameraModel cameraModel;
        // With no wizard context or no camera model, 5 GHz support counts as absent.
        if (getWizardContext() != null) {
            cameraModel = getWizardContext().getCameraModel();
        } else {
            cameraModel = null;
        }
        final boolean cameraSupports5GHz = cameraModel != null && cameraModel.is5ghzWifiAvailable();
        // When the camera lacks 5 GHz support, the extra message is appended after a space; a 5
        // GHz-capable model gets only the base message.
        return !cameraSupports5GHz ?
                getString(R.string.wizard_qr_method_step_2_wireless_select_message)
                        + " "
                        + getString(R.string.wizard_qr_method_step_2_wireless_select_message_additional) :
                getString(R.string.wizard_qr_method_step_2_wireless_select_message);
    }

    @Override
    protected void setupPaginatorLayout(ViewGroup container) {
        getLayoutInflater().inflate(R.layout.wizard2_paginator, container);
        // Because inflate with a root returns that root, updating container here updates the same
        // view the inflate result would.
        UiHelper.updateWizardPaginator(container, 3, 6);
    }

    @Override
    protected boolean isAddNetworkAllowed() {
        return isWifiEnabled();
    }

    @Override
    protected boolean isLocationEnabled() {
        // Without GPS, or without a LocationManager, location counts as enabled; otherwise only
        // the GPS provider's state decides.
        return !hasGpsFeature || (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @Override
    protected boolean isWifiEnabled() {
        // A missing WifiManager counts as Wi-Fi being on.
        return wifiManager == null || wifiManager.isWifiEnabled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == REQUEST_CHECK_LOCATION_SETTINGS) {
            // Declining the dialog shows the empty-list state; accepting it reloads the networks.
            if (resultCode == Activity.RESULT_CANCELED) {
                showNoNetworksFound();
            } else {
                refreshNetworks();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the providers receiver is active only while
        // the screen is in the foreground; the same instance is reused across resumes.
        if (providerReceiver != null) {
            unregisterReceiver(providerReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (providerReceiver == null) {
            providerReceiver = new LocationProvidersReceiver();
        }
        registerReceiver(providerReceiver, new IntentFilter(
                LocationManager.PROVIDERS_CHANGED_ACTION
        ));
    }

    @Override
    protected boolean isLocationSettingsRequired() {
        return hasGpsFeature && locationResolutionPending;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.debug(null);

        // These fields are set before super.onCreate, so overrides such as isLocationEnabled and
        // isLocationSettingsRequired already see them if the base class calls them during
        // creation.
        hasGpsFeature = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_GPS);
        if (hasGpsFeature) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The first creation marks the intent. A recreation with the same intent, such as
            // after rotation, finds the extra and skips the settings dialog.
            if (getIntent().getBooleanExtra(KEY_GPS_CHECKED, false)) {
                locationResolutionPending = false;
            } else {
                getIntent().putExtra(KEY_GPS_CHECKED, true);
                locationResolutionPending = true;
            }
        } else {
            locationResolutionPending = false;
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registered here and unregistered in onDestroy, so scan results keep updating the list
        // across pause and resume.
        registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanResultsReceiver);
        super.onDestroy();
    }

    @Override
    protected void onManualNetworkEntered(String networkName, int wepMode, String networkPassword) {
        WifiConfiguration wc = createWifiConfiguration(networkName, wepMode, networkPassword);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // addNetwork returns -1 when the system rejects the configuration; that case shows an
        // error dialog naming the network instead of moving on.
        int res = wm.addNetwork(wc);
        if (res == -1) {
            DialogHelper.showOkDialog(this,
                    getString(R.string.error_unable_to_connect_wifi, networkName),
                    getString(R.string.errTitleUnknownError)
            );
        } else {
            // A wepMode of 0 sends an empty password, so anything typed for an open network is
            // dropped; other modes send the password as entered.
            WizardNavigator.submitWifiCredentials(this, networkName, protectionName(wepMode),
                    wepMode == 0 ? "" : networkPassword,
                    getWizardContext());
        }
    }

    @Override
    protected String getJoiningCameraName() {
        // The camera being added is in no roster yet: its model names it.
        return getWizardContext().getCameraModelName();
    }

    @Override
    protected void onNetworkPasswordEntered(String networkName, String protection, String networkPassword) {
        WizardNavigator.submitWifiCredentials(this, networkName, protection, networkPassword, getWizardContext());
    }

    @Override
    protected void clearAccessPoints(boolean explicitly) {
        super.clearAccessPoints(explicitly);
        // While location counts as off, clearing the list runs the location-settings check instead
        // of scanning.
        if (!isLocationEnabled()) {
            onNetworkListReady();
        } else {
            showNoNetworksFound();
            // Example: the first non-explicit clear starts a scan, a second non-explicit clear
            // returns after showing the empty state, and an explicit clear scans again.
            if (scanRequested && !explicitly) {
                return;
            }
            scanRequested = true;
            setPendingPermissionRequest(PermissionRequester.fromRequestCode(116));
            // The scan starts only from the callback handed to checkAndRequest, never directly
            // from this method.
            getPendingPermissionRequest().checkAndRequest(this, () -> startWifiScan());
        }
    }

}
