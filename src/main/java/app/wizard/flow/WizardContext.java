/*
 * Holds the mutable state of the add-camera wizard, which its screens and WizardNavigator read and
 * write: the chosen vendor, model and attachment method, Wi-Fi credentials, scanned or typed
 * codes, screen classes to navigate to, and the progress of the attachment. startTracking creates
 * a CameraAttachment that reports to stageListener, which stores the server id, camera id, name
 * and final stage. A terminal stage is passed to the subscribed Lifecycle and ends tracking. The
 * tracker AtomicReference object is the lock for this attachment state, and subscribe replays the
 * stored stage so a screen that subscribes late still sees the outcome. reset returns most fields
 * to their start values.
 */
package app.wizard.flow;

import android.graphics.Bitmap;

import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.AttachmentToken;
import com.zentarix.sdk.network.data.v4.CameraModel;
import com.zentarix.sdk.network.data.v4.CameraVendor;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.camera.attach.AttachmentListener;
import app.camera.attach.CameraAttachment;
import app.camera.attach.Lifecycle;
import logging.Logger;
import locator.ServiceLocator;

/**
 * Состояние мастера добавления новой камеры
 */
public class WizardContext {

    private static final Logger logger = ServiceLocator.get(Logger.class);
    private List<AttachmentMethod> attachmentMethods;
    /**
     * Camera id assigned once the camera is bound; -1 means not yet bound, as set by the
     * constructor and by reset.
     */
    private int cameraId;
    private String cameraModelName;
    private String cameraName;
    private SecondaryMethod secondaryMethod;
    private String attachmentCode;
    private Lifecycle cameraView;
    private ConnectionStatus connectionStatus;
    private Bitmap barcodePreview;
    private String barcodeNumber;
    private CameraModel cameraModel;
    private String serverId;
    private AttachmentToken attachmentToken;
    /**
     * Holds the running attachment, or null when none is tracked. The AtomicReference object
     * itself is never replaced after construction and serves as the monitor for every synchronized
     * block here, including those in stageListener.
     */
    private AtomicReference<CameraAttachment> tracker;
    private boolean pendingAttach;
    private CameraVendor cameraVendor;
    /**
     * Выбранный метод подключения
     */
    private AttachmentMethod attachmentMethod;
    /**
     * Имя сети, к которой надо подключить камеру
     */
    private String wifiSsid;
    /**
     * Вид защиты, который используется в WiFi сети
     */
    private String wifiProtection;
    /**
     * Пароль для доступа к сети
     */
    private String wifiKey;

    /**
     * Экран, который надо открыть для текущего метода подключения
     */
    private Class<?> targetActivity;

    /**
     * Class of the activity that created the server, recorded by
     * WizardNavigator.createCameraServer on success.
     */
    private Class<?> returnActivity;

    /**
     * Set to CameraSettingsController when camera settings are requested before any attachment
     * method is chosen.
     */
    private Class<?> fallbackActivity;

    /**
     * Актуальный статус подключения камеры
     */
    private CameraAttachment.AttachState attachStage;
    /**
     * Receives callbacks from the CameraAttachment built in startTracking. Each callback takes the
     * tracker lock, so its writes do not interleave with startTracking, stopTracking or subscribe.
     */
    private final AttachmentListener stageListener = new AttachmentListener() {
        @Override
        public void onCameraBound(String serverId, int cameraId, String cameraName) {
            synchronized (tracker) {
                logger.log("CameraAttachingStage, complete, camera name: " + cameraName);
                WizardContext.this.serverId = serverId;
                WizardContext.this.cameraId = cameraId;
                WizardContext.this.cameraName = cameraName;
            }
        }

        @Override
        public void onStateChanged(CameraAttachment.AttachState stage) {
            synchronized (tracker) {
                // subscribe passes attachStage, which is null before any tracking has started, so
                // null is ignored rather than switched on.
                if (stage == null) {
                    return;
                }

                logger.log("CameraAttachingStaging... " + stage);
                // Only Timeout, Complete and Error are stored and forwarded, so attachStage stays
                // Unknown from startTracking until one of them arrives. They map to different
                // Lifecycle calls: Timeout to onStart, Complete to onRelease, Error to onStop.
                // When subscribe replays a stage after tracking has already stopped, stopTracking
                // finds no tracker and does nothing, so only the view is notified. The nested
                // synchronized blocks re-enter the lock this thread already holds.
                switch (stage) {
                    case Timeout:
                        attachStage = stage;
                        if (cameraView != null) {
                            cameraView.onStart();
                        }
                        stopTracking();
                        break;
                    case Complete:
                        attachStage = stage;
                        if (cameraView != null) {
                            cameraView.onRelease();
                        }
                        stopTracking();
                        break;
                    case Error:
                        attachStage = stage;
                        if (cameraView != null) {
                            cameraView.onStop();
                        }
                        stopTracking();
                        break;
                    default:
                        //ignore
                        break;
                }
                logger.log("CameraAttachingStaged: " + stage);
            }
        }

        @Override
        public void onServerAttached(String serverId) {
            synchronized (tracker) {
                logger.log("CameraAttachingStage, attached, serverId: " + serverId);
                WizardContext.this.serverId = serverId;
            }
        }
    };
    private final CamerasProvider camerasProvider;

    /**
     * A fresh context is empty: it has no tracker, status NA and camera id -1.
     */
    public WizardContext(CamerasProvider camerasProvider) {
        this.tracker = new AtomicReference<>();
        this.connectionStatus = ConnectionStatus.NA;
        this.camerasProvider = camerasProvider;
        this.cameraId = -1;
    }

    /**
     * Stops tracking first, which releases the current attachment and drops the subscribed view.
     * It then clears the selection, navigation targets, SSID, key, code and attachment results, so
     * isEmpty returns true afterwards. wifiProtection, the barcode fields, cameraModelName and the
     * pending flag are left as they are.
     */
    public static void reset(WizardContext context) {
        context.stopTracking();
        context.cameraModel = null;
        context.cameraVendor = null;
        context.attachmentMethod = null;
        context.targetActivity = null;
        context.returnActivity = null;
        context.fallbackActivity = null;
        context.attachStage = null;

        context.wifiSsid = null;
        context.wifiKey = null;

        context.attachmentCode = null;

        context.attachmentToken = null;
        context.cameraView = null;
        context.serverId = null;

        context.cameraId = -1;
        context.cameraName = null;

        context.secondaryMethod = null;

        context.connectionStatus = ConnectionStatus.NA;
        context.attachmentMethods = null;

        logger.log(null);
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    /**
     * True only when no server id, camera model or target screen is set, as for a new context or
     * one after reset. WizardNavigator.openMethodWizard returns without navigating in that case.
     */
    public boolean isEmpty() {
        return serverId == null &&
                cameraModel == null &&
                targetActivity == null;
    }

    public boolean isPending() {
        return pendingAttach;
    }

    public void setReturnActivity(Class<?> returnActivity) {
        this.returnActivity = returnActivity;
    }

    public void setAttachmentCode(String code) {
        this.attachmentCode = code;
    }

    public WizardContext setAttachmentMethod(AttachmentMethod method) {
        this.attachmentMethod = method;
        return this;
    }

    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setAttachmentMethods(List<AttachmentMethod> attachmentMethods) {
        this.attachmentMethods = attachmentMethods;
    }

    public void setBarcode(String barcodeNumber, Bitmap barcodePreview) {
        this.barcodeNumber = barcodeNumber;
        this.barcodePreview = barcodePreview;
    }

    /**
     * A code read by the scanner: it is the code to attach with and the barcode that the preview
     * shows.
     */
    public void setScannedCode(String code, Bitmap preview) {
        this.attachmentCode = code;
        setBarcode(code, preview);
    }

    public void setCameraModelName(String cameraModelName) {
        this.cameraModelName = cameraModelName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setSecondaryMethod(SecondaryMethod secondaryAttachmentMethod) {
        this.secondaryMethod = secondaryAttachmentMethod;
    }

    public void setConnectionStatus(ConnectionStatus changeConnectionStatus) {
        this.connectionStatus = changeConnectionStatus;
    }

    public void setFallbackActivity(Class<?> fallbackActivity) {
        this.fallbackActivity = fallbackActivity;
    }

    /**
     * cameraModelName follows the model only when a model is given. Passing a null model clears
     * cameraModel but keeps the previous name.
     */
    public WizardContext setCamera(CameraVendor vendor, CameraModel model) {
        this.cameraModel = model;
        this.cameraVendor = vendor;
        if (model != null) {
            this.cameraModelName = model.getName();
        }
        return this;
    }

    public WizardContext setWifiKey(String key) {
        this.wifiKey = key;
        return this;
    }

    public WizardContext setWifiProtection(String protection) {
        this.wifiProtection = protection;
        return this;
    }

    public WizardContext setWifiSsid(String ssid) {
        this.wifiSsid = ssid;
        return this;
    }

    public void setPending(boolean value) {
        pendingAttach = value;
    }

    /**
     * Requires attachmentMethod to be set and token to be non-null, since both are dereferenced.
     * The stage is set to Unknown before the attachment is created, so a later subscribe replays
     * no terminal stage from the previous run. Returns this so the caller can read the method
     * right after, as openAttachStep does.
     */
    public WizardContext startTracking(AttachmentToken token) {
        synchronized (tracker) {
            logger.log("CameraAttachingStage, start track token: " + token.getId());
            this.attachmentToken = token;
            this.attachStage = CameraAttachment.AttachState.Unknown;
            tracker.set(new CameraAttachment(
                    token.getId(),
                    stageListener,
                    camerasProvider,
                    attachmentMethod.getId(),
                    cameraVendor,
                    cameraModel
            ));

            return this;
        }
    }

    /**
     * Does nothing when no attachment is tracked. Otherwise the view is unsubscribed before
     * release, and the reference is cleared so a second call is a no-op.
     */
    public void stopTracking() {
        synchronized (tracker) {
            if (tracker.get() != null) {
                unsubscribe();
                logger.log("CameraAttachingStage, stop track token: " + attachmentToken.getId());
                tracker.get().release();
                tracker.set(null);
            }
        }
    }

    /**
     * Replays the stored stage to the new view at once: if the attachment has already timed out,
     * completed or failed, the view gets the matching callback during this call.
     */
    public void subscribe(Lifecycle lifecycle) {
        synchronized (tracker) {
            logger.log("CameraAttachingStage, subscribed: " + lifecycle);
            this.cameraView = lifecycle;
            stageListener.onStateChanged(attachStage);
        }
    }

    public void unsubscribe() {
        synchronized (tracker) {
            logger.log("CameraAttachingStage, unsubscribed: " + cameraView);
            this.cameraView = null;
        }
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public Class<?> getFallbackActivity() {
        return fallbackActivity;
    }

    public Class<?> getReturnActivity() {
        return returnActivity;
    }

    public String getAttachmentCode() {
        return attachmentCode;
    }

    public AttachmentMethod getAttachmentMethod() {
        return attachmentMethod;
    }

    public List<AttachmentMethod> getAttachmentMethods() {
        return attachmentMethods;
    }

    public String getBarcodeNumber() {
        return barcodeNumber;
    }

    public Bitmap getBarcodePreview() {
        return barcodePreview;
    }

    public CameraAttachment.AttachState getAttachStage() {
        return attachStage;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getCameraModelName() {
        return cameraModelName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public SecondaryMethod getSecondaryMethod() {
        return secondaryMethod;
    }

    /**
     * A null status, as stored by setConnectionStatus(null), is replaced with NA, so callers never
     * receive null.
     */
    public ConnectionStatus getConnectionStatus() {
        if (connectionStatus == null) {
            connectionStatus = ConnectionStatus.NA;
        }

        return connectionStatus;
    }

    public void setWifiSetupPlugin(boolean b) {

    }


    public enum ConnectionStatus {
        NA, SUCCESS, FAILED, FAILED_CONNECTION_LOST, FAILED_CONNECTION_RESTORED;

        /**
         * Returns true for FAILED and both FAILED_CONNECTION variants, and false for NA and
         * SUCCESS. A null status throws NullPointerException from the switch.
         */
        public static boolean isFailed(ConnectionStatus status) {
            switch (status) {
                case FAILED:
                case FAILED_CONNECTION_LOST:
                case FAILED_CONNECTION_RESTORED:
                    return true;
                default:
                    return false;
            }
        }
    }

    public CameraModel getCameraModel() {
        return cameraModel;
    }

    public String getServerId() {
        return serverId;
    }

    public AttachmentToken getAttachmentToken() {
        return attachmentToken;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    public String getWifiProtection() {
        return wifiProtection;
    }
}
