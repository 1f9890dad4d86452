/*
 * Lists the Wi-Fi networks the server can see, asks the server to join the chosen one, and routes
 * the wizard by the result. clearAccessPoints fetches the list from the server API and records its
 * loaded and failed state. A chosen or entered network is written into the wizard context, then
 * startConnection builds a connector from it and runs a mode for the secondary method behind a
 * non-cancelable progress dialog. The connector and currentListener are shared by these steps.
 * Completed calls go through ConnectCallbackBase, which ends in onConnectionSucceeded,
 * onConnectionFailed or an error dialog.
 */
package com.zentarix.client.ui.wizard.methods.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.wizard.methods.QrWifiSelectStepBase;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded;
import com.zentarix.sdk.network.data.error.ExceptionError;
import com.zentarix.sdk.network.data.error.FallbackError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.WifiAccessPointList;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

import kotlin.text.StringsKt;

import app.wizard.flow.SecondaryMethod;
import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardContext.ConnectionStatus;
import app.wizard.flow.WizardNavigator;
import wifi.setup.ServerWifiConnector;

/**
 * Step of Manual Connection to WiFi: user selecting detected network.
 */
public final class NetworkChoose extends QrWifiSelectStepBase {

    /**
     * The {@link ServerWifiConnector} switching the {@link Server} into the
     * specified WiFi network.
     */
    private ServerWifiConnector connector;

    /**
     * Listener of the currently running connection step.
     */
    private CallStatusListener<Void> currentListener;

    /**
     * If set to <code>true</code> then the access point request failed.
     */
    private boolean networksFailed;

    /**
     * If set to <code>true</code> then the access point request has completed.
     */
    private boolean networksLoaded;

    /**
     * Server state taken when the step was created.
     */
    private Server server;

    /**
     * Used for the Wi-Fi to Wi-Fi method, where one successful call completes the setup with no
     * Ethernet step.
     */
    private class WifiSuccessCallback extends ConnectCallbackBase {

        @Override
        protected void onSucceeded() {
            onConnectionSucceeded();
        }
    }

    /**
     * Shared completion handling: it ignores calls still running, separates timeouts from other
     * failures, and leaves only the success action to subclasses.
     */
    abstract class ConnectCallbackBase implements CallStatusListener<Void> {

        private void handleFailure(final NetworkError error) {
            // Status is set to FAILED first; onConnectionFailed may then overwrite it with a more
            // specific value.
            getWizardContext()
                    .setConnectionStatus(ConnectionStatus.FAILED);
            // A FallbackError or a SERVER_OFFLINE code, compared without case, is treated as a
            // lost connection and leads to the failure screen; any other error, including null,
            // only shows a dialog and keeps the user on this step.
            if (error != null
                    && (error instanceof FallbackError
                    || "SERVER_OFFLINE".equalsIgnoreCase(error.getCodeName()))) {
                onConnectionFailed();
            } else {
                showErrorDialog(error,
                        R.string.wizard_wifi_reconnect_to_wifi_err_dialog_other);
            }
        }

        /**
         * Called when network call succeeded.
         */
        protected abstract void onSucceeded();

        /**
         * Called when network call hit timeout.
         */
        protected void onTimeout() {
            // By default a timeout skips the error dialog and goes straight to the failure screen.
            onConnectionFailed();
        }

        @Override
        public void onChanged(final NetworkCall<Void> call, final CallStatus status,
                final Void value, final NetworkError error) {
            // Only completed statuses are handled, so intermediate states never reach the
            // callbacks.
            if (!status.isCompleted()) {
                return;
            }
            switch (status) {
                case SUCCEEDED:
                    onSucceeded();
                    break;
                case FAILED:
                    if (error != null) {
                        log.error(error.toString());
                    }

                    // A timeout is recognized only as an ExceptionError whose cause is a
                    // TimeoutException; any other failure goes to handleFailure.
                    if (error instanceof ExceptionError
                            && ((ExceptionError) error).getCause() instanceof TimeoutException) {
                        onTimeout();
                    } else {
                        handleFailure(error);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Wraps the callback in a listener that shows a progress dialog naming the SSID from the
     * wizard context; the dialog cannot be cancelled, so the user waits for the call to complete.
     */
    private CallStatusListener<Void> createWifiDialog(
            final CallStatusListener<Void> callback) {
        return this.<Void>createRequest()
                .message(getString(
                        R.string.wizard_wifi_reconnect_to_wifi_dialog_message,
                        getWizardContext().getWifiSsid()))
                .titleRes(R.string.wizard_qr_method_step_4_status_progress_title)
                .listener(callback)
                .cancelable(false)
                .buildListener();
    }

    /**
     * The wizard context must already hold the chosen SSID, key and protection, because
     * resetConnector reads them from it.
     */
    private void startConnection() {
        final SecondaryMethod method = getWizardContext().getSecondaryMethod();
        resetConnector();
        switch (method) {
            // Wi-Fi to Wi-Fi needs one call, and its success finishes the setup.
            case WIFI_WIFI:
                currentListener = createWifiDialog(new WifiSuccessCallback());
                connector.startWifiWifiMode(currentListener);
                break;
            // With Ethernet to Wi-Fi and reconnect, success first leads to the disconnect-Ethernet
            // dialog, and a second call finishes the setup.
            case ETHERNET_WIFI:
            case RECONNECT:
                currentListener =
                        createWifiDialog(
                                new DisconnectEthernetCallback(this));
                connector.startWifiMode(currentListener);
                break;
            default:
                // Any other secondary method is rejected here, before a dialog is created.
                throw new IllegalArgumentException("Unknown connection method");
        }
    }

    /**
     * Cancels any connector left from an earlier attempt, then builds a new one for the default
     * camera's server from the current wizard credentials.
     */
    private void resetConnector() {
        if (connector != null) {
            connector.cancel();
        }
        connector = new ServerWifiConnector(
                getDefaultCameraContext().getServerId(),
                getWizardContext().getWifiSsid(),
                getWizardContext().getWifiKey(),
                getWizardContext().getWifiProtection(),
                getCameraMapHolder());
    }

    /**
     * Shows dialog about successful connection and asking to disconnect Ethernet.
     */
    final void showDisconnectEthernetDialog() {
        // currentListener is assigned before the dialog so the Done action reads the finishing
        // listener at click time.
        currentListener = createWifiDialog(
                new FinishSetupCallback(this));
        DialogHelper.showDialogWithButton(
                this,
                getString(R.string.wizard_wifi_connect_camera_to_wifi_disconnect_ethernet_desc),
                getString(R.string.wizard_wifi_connect_camera_to_wifi_disconnect_ethernet),
                R.string.vRotationSettings_btnDone, new Runnable() {

                    @Override
                    public void run() {
                        // Starts the second call once the user confirms that Ethernet was
                        // unplugged; its success leads to onConnectionSucceeded through
                        // FinishSetupCallback.
                        connector.startTrackRoster(currentListener);
                    }
                })
                .setCancelable(false);
    }

    private void showErrorDialog(NetworkError error, final int messageResId) {
        DialogHelper.showNetworkErrorDialog(
                this,
                error, R.string.wizard_wifi_reconnect_to_wifi_err_dialog_title,
                messageResId, null,
                null, android.R.string.ok);
    }

    /**
     * With no attachment method the step finishes and leaves a fallback to camera settings;
     * otherwise the wired success screen is opened.
     */
    protected void onConnectionSucceeded() {
        final WizardContext wizardContext = getWizardContext();
        wizardContext.setConnectionStatus(ConnectionStatus.SUCCESS);
        if (wizardContext.getAttachmentMethod() == null) {
            wizardContext.setFallbackActivity(CameraSettingsController.class);
            finish();
        } else {
            WizardNavigator.startActivity(NetworkChoose.this, WiredCameraConnectionSucceeded.class);
        }
    }

    /**
     * Picks which failure status the failure screen sees by comparing the server state saved in
     * onCreate with a fresh lookup.
     */
    protected void onConnectionFailed() {
        Server realServer = null;

        try {
            // A server that cannot be found is treated like a null server.
            realServer = getDefaultCameraContext().getServer();
        } catch (NoSuchElementException ignored) {
            // Skip "server not found" exception, it's handled below.
        }

        // Only Wi-Fi to Wi-Fi and reconnect can end as restored or lost; Ethernet to Wi-Fi, or a
        // missing server, always ends as plain FAILED.
        if (realServer == null || (getWizardContext().getSecondaryMethod() != SecondaryMethod.WIFI_WIFI && getWizardContext().getSecondaryMethod() != SecondaryMethod.RECONNECT)) {
            // Server not found or method is neither Wi-Fi/Wi-Fi nor reconnect.
            getWizardContext().setConnectionStatus(ConnectionStatus.FAILED);
        } else {
            // Determine whether the server is back on the same Wi-Fi network.
            final ServerInfo serverInfo1 = server.getServerInfo();
            final String oldSsid = serverInfo1 == null ? null : serverInfo1.getWifiInfo() == null ? null : serverInfo1.getWifiInfo().getSsid();

            final ServerInfo serverInfo = realServer.getServerInfo();
            final String newSsid = serverInfo == null ? null : serverInfo.getWifiInfo() == null ? null : serverInfo.getWifiInfo().getSsid();

            // Example: the saved SSID and the current SSID are both "Home" and the server is
            // connected, so the status is FAILED_CONNECTION_RESTORED. A blank or null saved SSID,
            // a different SSID or a disconnected server gives FAILED_CONNECTION_LOST.
            if (realServer.isConnected()
                    && oldSsid != null
                    && !StringsKt.isBlank(oldSsid)
                    && TextUtils.equals(oldSsid, newSsid)) {
                getWizardContext().setConnectionStatus(ConnectionStatus.FAILED_CONNECTION_RESTORED);
            } else {
                getWizardContext().setConnectionStatus(ConnectionStatus.FAILED_CONNECTION_LOST);
            }
        }

        WizardNavigator.startActivity(NetworkChoose.this, UnableToConnectWifi.class);
    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.wizard_qr_method_step_2_wireless_select_message);
    }

    @Override
    protected boolean isAddNetworkAllowed() {
        // Adding a network is refused only while an alert is visible and the network request has
        // failed.
        return !isAlertVisible() || !networksFailed;
    }

    @Override
    public void onBackPressed() {
        final WizardContext wizardContext = getWizardContext();
        // Leaving this step clears any connection result left from an earlier attempt.
        wizardContext.setConnectionStatus(ConnectionStatus.NA);
        // When the list loaded but is null or empty, back leaves the wizard instead of returning
        // to the previous step.
        if (networksLoaded
                && (wifiAccessPoints == null || wifiAccessPoints.isEmpty())) {
            if (wizardContext.getAttachmentMethod() == null) {
                wizardContext.setFallbackActivity(CameraSettingsController.class);
            } else {
                wizardContext.setFallbackActivity(null);
                WizardNavigator.openCameraSettings(this, getDefaultCameraContext(),
                        getSharedSettings(), getCameraMapHolder(), getWizardContext());
            }
            // Guards against finishing twice when the navigation call above has already finished
            // the activity.
            if (!isFinishing()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        log.trace(null);
        // The server state is captured before the base setup runs; onConnectionFailed later
        // compares its SSID with the server's current one.
        server = getDefaultCameraContext().getServer();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running connector so it does not outlive the activity.
        if (connector != null) {
            connector.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onManualNetworkEntered(final String ssid,
            final int protectionSwitchId, final String key) {
        // Turns the selected protection switch id into the protection name used for chosen
        // networks, then follows the same path.
        onNetworkPasswordEntered(ssid, protectionName(protectionSwitchId), key);
    }

    @Override
    protected void onNetworkPasswordEntered(final String networkSsid,
            final String networkProtection, final String key) {
        // Credentials must be stored before startConnection, which builds the connector from them.
        WizardNavigator.applyWifiCredentials(networkSsid, networkProtection, key, getWizardContext());

        // An empty wizard context cannot supply a connection, so the wizard restarts instead.
        if (getWizardContext().isEmpty()) {
            restartWizard();
        } else {
            startConnection();
        }
    }

    @Override
    protected void clearAccessPoints(final boolean manualShown) {
        super.clearAccessPoints(manualShown);

        // The list is requested from the server through API v5 for the default camera's server,
        // not scanned on the phone.
        final NetworkCall<WifiAccessPointList> call = NetworkSdkLookupKt.getNetworkSdk(this)
                .getApi5Service()
                .getServerWifiNetworks(getDefaultCameraContext().getServer().getId());

        CallStatusListener<WifiAccessPointList> callback = new CallStatusListener<WifiAccessPointList>() {
            @Override
            public void onChanged(NetworkCall<WifiAccessPointList> call, CallStatus status, WifiAccessPointList result, NetworkError error) {
                switch (status) {
                    case PREPARED:
                        // PREPARED only shows progress; statuses not listed here are ignored.
                        showProgress();
                        break;
                    case SUCCEEDED:
                        // A null result is stored as an empty list, so an empty list is what
                        // onBackPressed checks.
                        wifiAccessPoints = result == null ? new ArrayList<>() : result.getNetworks();
                        networksLoaded = true;
                        networksFailed = false;
                        refreshNetworks();
                        break;
                    case FAILED:
                        networksFailed = true;
                        // SERVER_OFFLINE and errors with a nonzero HTTP code show the same
                        // not-found text; an error with HTTP code 0 shows its own message under an
                        // unknown-error title.
                        if (error != null && "SERVER_OFFLINE".equalsIgnoreCase(error.getCodeName())) {
                            showFailureResources(R.string.wizard_wifi_connect_network_not_found_title, R.string.wizard_wifi_connect_network_not_found_message);
                        } else if (error != null && error.getHttpCode() == 0) {
                            showFailure(R.string.errTitleUnknownError, getErrorMessage(error));
                        } else {
                            showFailureResources(R.string.wizard_wifi_connect_network_not_found_title, R.string.wizard_wifi_connect_network_not_found_message);
                        }
                        // Rebuilds the options menu now that networksFailed has changed.
                        invalidateOptionsMenu();
                        // A failed request also counts as loaded, so onBackPressed can take the
                        // leave-wizard path when the list stays empty.
                        networksLoaded = true;
                        break;
                }
            }
        };
        // Both flags are reset before enqueueing, so results from an earlier request are not mixed
        // with the new one.
        networksFailed = false;
        networksLoaded = false;
        call.enqueue(callback);
    }

    @Override
    protected boolean isLocationEnabled() {
        // Always reports location as enabled, whatever the device settings.
        return true;
    }

    @Override
    protected boolean isWifiEnabled() {
        // Always reports Wi-Fi as enabled, whatever the device settings.
        return true;
    }
}
