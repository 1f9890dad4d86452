/*
 * Static routing for the add-camera wizard, with all shared state carried in a WizardContext.
 * startWizard picks the first supported attachment method of the chosen model and opens its
 * screen. submitAttachmentCode or submitWifiCredentials then calls createCameraServer, and a
 * successful token goes to openAttachStep, which starts tracking and opens the attach screen.
 * finishWizard stops tracking, refreshes the camera list, returns to MainActivity, opens the
 * player when the new camera is present, and then resets the context. renameCamera calls
 * finishWizard after its request whether it succeeds or fails.
 */
package app.wizard.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.PlayerLauncher;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.ConnectionSchemeChoose;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanBarcode;
import com.zentarix.client.ui.wizard.methods.desktop.ConnectionViaDesktopHelp;
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi;
import com.zentarix.client.ui.wizard.methods.qr.Step3QrToScan;
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionError;
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraSerialNotFound;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentMethodType;
import com.zentarix.sdk.network.data.v4.AttachmentToken;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v4.Api4Service;
import camera.CameraId;
import logging.Logger;
import locator.ServiceLocator;

import java.util.Collections;
import java.util.List;

/**
 * Маршрутизатор для мастера добавления новой камеры
 */
public class WizardNavigator {

    private static final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Tries methods in ascending order starting at the given index; a null or unsupported method
     * id recurses with the next index. Example: sorted ids [null, QR_CODE] start at 0, skip the
     * null one, and open Step0CheckWifi for index 1. Once the index reaches the list size nothing
     * opens, so a model with no supported method leaves the user on the current screen.
     */
    private static void openMethodWizard(
            final Activity activity, int attachmentMethodIndex, WizardContext context
    ) {
        // Returns when no server id, camera model or target screen is set, as after reset.
        if (context.isEmpty()) {
            return;
        }

        List<AttachmentMethod> attachmentMethods = context.getCameraModel()
                .getAttachmentMethods();

        if (attachmentMethodIndex >= attachmentMethods.size()) {
            return;
        }

        // The list is sorted by order before indexing, so the index counts positions from the
        // lowest order rather than from the list's original order. The sort repeats on each
        // recursive call.
        Collections.sort(attachmentMethods, WizardNavigator::compareByOrder);

        AttachmentMethod method = attachmentMethods.get(attachmentMethodIndex);
        if (method.getId() == null) {
            logger.log("Unsupported attachment method: null");
            openMethodWizard(activity, ++attachmentMethodIndex, context);
            return;
        }
        switch (method.getId()) {
            case QR_CODE:
                context.setTargetActivity(Step0CheckWifi.class);
                break;
            case SERIAL_NUMBER:
            case MAC_ADDRESS:
                context.setTargetActivity(AttachmentCodeManualInput.class);
                break;
            default:
                logger.log("Unsupported attachment method: " + method.getId());
                openMethodWizard(activity, ++attachmentMethodIndex, context);
                return;
        }

        // The method is stored before navigation so that later steps, such as createCameraServer
        // and openAttachStep, can read it from the context.
        context.setAttachmentMethod(method);
        openWizardTarget(activity, context);
    }

    public static void startWizard(final Activity activity, WizardContext context) {
        openMethodWizard(activity, 0, context);
    }

    public static void openConnectionScheme(Activity activity) {
        startActivity(activity, ConnectionSchemeChoose.class);
    }

    public static void finishWizard(
            BaseActivity activity,
            boolean returnToMainAndOpenCameraInPlayer,
            CamerasProvider camerasProvider,
            WizardContext context,
            CameraContextProvider handler
    ) {
        // Tracking is stopped first, so the attachment listener stops writing to the context
        // before it is finished and reset.
        context.stopTracking();

        final CamerasProvider playerCamerasProvider = camerasProvider;

        // Opening the player needs a server id to build the camera id. Without one, or when the
        // caller does not ask for it, MainActivity is opened with FLAG_ACTIVITY_CLEAR_TOP.
        if (returnToMainAndOpenCameraInPlayer && context.getServerId() != null) {

            // The camera id is captured as a string here because the context is reset right after
            // subscribing, before the camera list response arrives.
            final String cameraId = CameraId.build(context.getServerId(), context.getCameraId());

            if (context.getCameraName() != null) {
                // Puts the name chosen in the wizard into the local camera entry, so the refreshed
                // list shows it.
                camerasProvider.cameraUpdater(cameraId).setName(context.getCameraName());
            }

            CallStatusListener<List<Server>> listener = (call, status, data, error) ->
                    openMainOnComplete(
                            activity, camerasProvider, cameraId, playerCamerasProvider, handler, call, status, data, error
                    );

            // The listener fires on each status change of the camera list request;
            // openMainOnComplete acts only once the request completes.
            camerasProvider.subscribe(activity.<List<Server>>createRequest(), listener);
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

        // Runs immediately, not after the request completes; the listener uses only values
        // captured above.
        WizardContext.reset(context);
    }

    public static void openCameraSettings(
            BaseWizardActivity activity,
            CameraContext cameraContext,
            CameraContextProvider cameraContextHandler,
            CamerasProvider camerasProvider,
            WizardContext wizardContext
    ) {
        // Without a chosen method, CameraSettingsController is only recorded as the fallback
        // screen and this activity is closed. Otherwise settings open directly, with
        // BaseWizardActivity passed as the class argument.
        if (wizardContext.getAttachmentMethod() == null) {
            wizardContext.setFallbackActivity(CameraSettingsController.class);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        } else {
            CameraSettingsController.openCameraSettings(
                    activity,
                    cameraContext.getCameraId(),
                    BaseWizardActivity.class,
                    cameraContextHandler,
                    camerasProvider
            );
        }
    }

    private static int compareByOrder(AttachmentMethod t0, AttachmentMethod t1) {
        // Negative when t0 has the lower order, so lower orders sort first; for orders 2 and 5 it
        // returns -3.
        return t0.getOrder() - t1.getOrder();
    }

    private static void openMainOnComplete(BaseActivity activity, CamerasProvider camerasProvider, String cameraId, CamerasProvider playerCamerasProvider, CameraContextProvider cameraContextHandler, NetworkCall call, CallStatusListener.CallStatus status, List data, NetworkError error) {
        // Non-terminal statuses are ignored, and MainActivity opens on success and on failure
        // alike.
        if (!status.isCompleted()) {
            return;
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        // The player opens only after a successful refresh whose camera map contains the new
        // camera's id; otherwise the user stays on MainActivity.
        if (status == CallStatusListener.CallStatus.SUCCEEDED &&
            camerasProvider.getCameraMap().get(cameraId) != null) {

            new PlayerLauncher(
                "WizardPager, " + cameraId,
                playerCamerasProvider,
                cameraContextHandler
            )
                .withCameraId(cameraId)
                .start(activity);
        }
    }

    public static void submitAttachmentCode(
        BaseWizardActivity activity,
        String attachmentCode,
        WizardContext context
    ) {
        // The code is stored first because createCameraServer reads it back from the context.
        context.setAttachmentCode(attachmentCode);
        createCameraServer(activity, context);
    }

    public static void startActivity(Activity activity, Class<?> activityType) {
        startActivityWithExtras(activity, activityType, null);
    }

    public static void startActivityWithExtras(Activity activity, Class<?> activityType, Bundle extras) {
        Intent intent = new Intent(activity, activityType);

        if (extras != null) {
            intent.putExtras(extras);
        }

        activity.startActivity(intent);
    }

    public static void openQrScanner(Activity activity) {
        activity.startActivity(ScanBarcode.createFullInfoIntent(activity));
    }

    public static void openBarcodeScanner(Activity activity) {
        activity.startActivity(ScanBarcode.createSerialIntent(activity));
    }

    public static void openAttachStep(BaseWizardActivity activity, AttachmentToken response, WizardContext context) {
        // startTracking runs before the method type is checked, so tracking begins even when the
        // type is unknown and the error screen opens. An attachment method must already be set in
        // the context.
        AttachmentMethodType methodType = context.startTracking(response).getAttachmentMethod().getId();
        if (methodType == null) {
            logger.log("Unknown attachment method");
            startActivity(activity, WiredCameraConnectionError.class);
            return;
        }
        // MAC address and serial number share the wired connection screen, and QR_CODE opens the
        // QR screen. Any other type has started tracking but opens no screen.
        switch (methodType) {
            case MAC_ADDRESS:
            case SERIAL_NUMBER:
                startActivityWithExtras(
                    activity,
                    WiredCameraConnection.class,
                    WiredCameraConnection.createArguments(3)
                );
                break;
            case QR_CODE:
                startActivity(activity, Step3QrToScan.class);
                break;
            default:
                break;
        }
    }

    public static void submitWifiCredentials(
            BaseWizardActivity activity,
            String ssid,
            String protection,
            String password,
            WizardContext context
    ) {
        applyWifiCredentials(ssid, protection, password, context);
        createCameraServer(activity, context);
    }

    public static void applyWifiCredentials(
            String ssid,
            String protection,
            String password,
            WizardContext context
    ) {
        // Only stores the values; submitWifiCredentials is the variant that also creates the
        // server.
        context.setWifiProtection(protection)
                .setWifiSsid(ssid)
                .setWifiKey(password);
    }

    public static void renameCamera(
        BaseActivity activity,
        String newName,
        boolean finishWizard,
        CamerasProvider camerasProvider,
        CameraContextProvider handler,
        WizardContext context
    ) {
        // Built from the server id and camera id that the attachment stored when it bound the
        // camera.
        String id = CameraId.build(context.getServerId(), context.getCameraId());
        NetworkCall<Void> call = NetworkSdkLookupKt.getNetworkSdk(activity)
                .getApi4Service()
                .renameCamera(id, newName);

        CallStatusListener<Void> callback = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatusListener.CallStatus status, Void data, NetworkError error) {
                // On success the new name is stored so finishWizard writes it into the camera
                // list. On failure the wizard still finishes but does not open the player. Other
                // statuses are ignored.
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    context.setCameraName(newName);
                    finishWizard(activity, finishWizard, camerasProvider, context, handler);
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    finishWizard(activity, false, camerasProvider, context, handler);
                }
            }
        };

        activity.<Void>createRequest()
                .setMessageRes(R.string.vSettings_msgRenaming)
                .setErrorMessageRes(R.string.vSettings_msgRenameError)
                .listener(callback)
                .enqueue(call);
    }

    public static void openDesktopHelp(Activity activity, WizardContext context) {
        context.setTargetActivity(ConnectionViaDesktopHelp.class);
        openWizardTarget(activity, context);
    }

    /**
     * Relies on the target screen having been set in the context first, as openMethodWizard and
     * openDesktopHelp do.
     */
    private static void openWizardTarget(Activity activity, WizardContext context) {
        startActivity(activity, context.getTargetActivity());
    }

    public static void createCameraServer(BaseWizardActivity activity, final WizardContext context) {

        // Requires the attachment method and the camera model to be set in the context.
        AttachmentMethodType methodType = context.getAttachmentMethod().getId();

        // Only the MAC address and serial number methods send a device code: MAC address gives
        // type "mac", and serial number gives the SDK's serial-number type. For QR_CODE both
        // barcode and type stay null, so the server is requested without a device id.
        final String barcode = methodType == AttachmentMethodType.MAC_ADDRESS || methodType == AttachmentMethodType.SERIAL_NUMBER
                ? context.getAttachmentCode()
                : null;

        String deviceIdType = null;
        if (barcode != null) {
            deviceIdType = methodType == AttachmentMethodType.MAC_ADDRESS
                    ? "mac"
                    : Api4Service.DEVICE_ID_TYPE_SERIAL_NUMBER;
        }

        NetworkCall<AttachmentToken> call = NetworkSdkLookupKt.getNetworkSdk(activity).getApi4Service()
                .createServer(context.getCameraModel().getName(), deviceIdType, barcode, 600, AppUtils.getUtcOffsetString());

        final CallStatusListener<AttachmentToken> createServerCallback = new CallStatusListener<AttachmentToken>() {
            @Override
            public void onChanged(NetworkCall<AttachmentToken> call, CallStatusListener.CallStatus status, AttachmentToken data, NetworkError error) {
                // On success the current activity class becomes the return screen, and the token
                // is handed to openAttachStep, which starts tracking.
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    context.setReturnActivity(activity.getClass());
                    openAttachStep(activity, data, context);
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    // A serial number the server reports as not found gets its own screen. Any
                    // other failure shows a generic dialog built from the network error.
                    if (methodType == AttachmentMethodType.SERIAL_NUMBER && error instanceof NotFoundError) {
                        startActivity(activity, WiredCameraSerialNotFound.class);
                    } else {
                        String message = NetworkErrorMessage.getDefaultMessage(error, activity);
                        String title = PlaceholderStrings.getString(R.string.errTitleUnknownError, activity);
                        DialogHelper.showOkDialog(activity, message, title);
                    }
                }
            }
        };

        activity.<AttachmentToken>createRequest()
                .setMessageRes(R.string.vProgress_txtWaitNote)
                .listener(createServerCallback)
                .enqueue(call);
    }
}
