/*
 * Keeps an in-memory list of camera layouts and a map of per-camera display items, both rebuilt
 * from a server response plus the cloud cameras known to the cameras provider. requestLayouts
 * fetches layouts over the network and hands them to updateLayouts. updateLayouts puts a synthetic
 * layout holding every cloud camera first, then swaps both structures in under one lock. The query
 * methods read that state under the same lock and treat a null layout list as not loaded. A logout
 * clears it through the static instance.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.data.v5.CameraLayoutItem;
import com.zentarix.sdk.network.data.v5.CameraUri;
import com.zentarix.sdk.network.data.v5.CloudCameraUri;
import com.zentarix.sdk.network.data.v5.LocalCameraUri;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v5.Api5Service;

import app.livedata.StringResources;

import kotlin.Pair;

import camera.CameraId;


import locator.ServiceLocator;

import logging.Logger;

import settings.AuthRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraLayoutRepository {
    /**
     * Last constructed repository, which the static clear path reaches from the logout observer.
     */
    private static CameraLayoutRepository instance;
    private final CamerasProvider camerasProvider;
    private final Context context;
    /**
     * Display items keyed by the string form of a CameraId; each update replaces the whole map
     * rather than merging into it.
     */
    private Map<String, CameraItem> cameraItems = new HashMap();
    /**
     * Null until the first successful update and again after clearing; once set, index 0 holds the
     * all-cameras layout.
     */
    private List<CameraLayout> layouts;
    protected final Logger log = ServiceLocator.get(Logger.class);
    /**
     * Guards layouts and cameraItems; Java monitors are reentrant, so methods already holding it
     * may call indexOfLayout.
     */
    private final Object lock = new Object();
    private final StringResources stringSupplier;
    /**
     * Generated names for ids that have no display item; clearInstance leaves this map untouched,
     * so the numbering keeps counting after a logout.
     */
    private final Map<String, String> unknownNames = new HashMap();

    public CameraLayoutRepository(CamerasProvider camerasProvider, StringResources stringSupplier, Context context, AuthRepository authRepository) {
        this.camerasProvider = camerasProvider;
        this.stringSupplier = stringSupplier;
        this.context = context;
        // Each construction replaces the static instance, so clearInstance acts only on the latest
        // repository.
        instance = this;
        // observeForever keeps this observer for the repository's lifetime; only a true value
        // leads to clearing.
        authRepository.getLogoutLiveData().getLiveData().observeForever(isLogout -> onLogout(isLogout));
    }

    private String getUnknownCameraName(Context context, String id) {
        String name = this.unknownNames.get(id);
        if (TextUtils.isEmpty(name)) {
            // The number comes from the map size: the first unknown id gets 1, a second distinct
            // id gets 2, and asking again for the first id returns its stored name.
            name = context.getString(R.string.camera_layout_unknown_camera_name, new Object[]{Integer.valueOf(this.unknownNames.size() + 1)});
            this.unknownNames.put(id, name);
        }
        return name;
    }

    /**
     * Clears the data under the instance's lock. The instance stays, as the repository is a
     * single that outlives a logout. Does nothing when instance is null.
     */
    public static void clearInstance() {
        CameraLayoutRepository current = instance;
        if (current != null) {
            synchronized (current.lock) {
                instance.cameraItems.clear();
                instance.layouts = null;
            }
        }
    }

    private static void onLogout(Boolean isLogout) {
        if (isLogout != null && isLogout.booleanValue()) {
            clearInstance();
        }
    }

    /**
     * Orders the pairs by their Camera using Camera's own compareTo; the layout item in the second
     * slot plays no part.
     */
    private static int compareCameras(androidx.core.util.Pair cam1, androidx.core.util.Pair cam2) {
        return ((Camera) cam1.first).compareTo((Camera) cam2.first);
    }

    /**
     * Builds the new state in locals first, so readers never see a half-built list. Returns true
     * when the result differs from the held layouts or when none were held.
     */
    private boolean updateLayouts(List<CameraLayout> serverLayouts) {
        Map<String, CameraItem> cameraItems = new HashMap();
        List<CameraLayout> layouts = new ArrayList(serverLayouts);
        List<androidx.core.util.Pair> cameras = new ArrayList();
        int num = 0;
        Pair<Server, Camera> serverCameraPair;
        for (Map.Entry<String, Pair<Server, Camera>> entry : this.camerasProvider.getCameraMap().entrySet()) {
            serverCameraPair = (Pair) entry.getValue();
            Server server = serverCameraPair.getFirst();
            Camera camera = serverCameraPair.getSecond();
            CameraId cameraId = new CameraId(server.getId(), camera.getId());
            String cameraName = CameraMapKt.getName((Pair) entry.getValue());
            // A camera counts as online only when it is online, paid and has every LIVE
            // permission.
            boolean cameraOnline = camera.isOnline() && camera.isPaid() && CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.LIVE);
            cameraItems.put(cameraId.toString(), new CameraItem(cameraName, cameraOnline, camera.getRotationAngle()));
            this.log.debug("createCloudUri for " + cameraId.toString());
            CloudCameraUri cloudUri = CloudCameraUri.fromCameraId(cameraId.toString());
            this.log.debug("createCloudUri for " + cameraId.toString() + " is " + cloudUri.getRawValue() + " id: " + cloudUri.getCameraId());
            // num follows the map's iteration order before sorting, so after the sort below the
            // item positions need not run 0, 1, 2 in list order.
            cameras.add(new androidx.core.util.Pair(camera, new CameraLayoutItem(cloudUri.getRawValue(), 0, num, 1, 1)));
            num++;
        }
        this.log.debug("All cameras count: " + cameras.size());
        // Sorting the pairs rather than bare items lets the Camera ordering decide the order of
        // the layout items.
        Collections.sort(cameras, (first, second) -> compareCameras(first, second));
        List<CameraLayoutItem> items = new ArrayList();
        for (androidx.core.util.Pair srvCam : cameras) {
            items.add((CameraLayoutItem) srvCam.second);
        }
        String allCamerasName = this.stringSupplier.getString(R.string.cameraLayoutsList_allCamerasLayoutName);
        // The synthetic all-cameras layout goes first. For example, three server layouts give four
        // layouts in total, logged as "4 (+3)".
        layouts.add(0, new CameraLayout("ALL_CAMERAS_LAYOUT_ID", allCamerasName, null, 1, 1, items));
        boolean dataChanged;
        synchronized (this.lock) {
            boolean wasUnset = this.layouts == null;
            // Change is decided by equality with the held list; the first load always counts as
            // changed.
            dataChanged = !wasUnset ? !this.layouts.equals(layouts) : true;
            this.log.debug(String.format("was unset: %b, data changed: %b", new Object[]{Boolean.valueOf(wasUnset), Boolean.valueOf(dataChanged)}));
            this.layouts = layouts;
            this.cameraItems = cameraItems;
        }
        this.log.debug("Layouts updated: " + this.layouts.size() + " (+" + serverLayouts.size() + ")");
        return dataChanged;
    }

    /**
     * Linear search by id; returns -1 when nothing is loaded or no layout matches.
     */
    public int indexOfLayout(String id) {
        synchronized (this.lock) {
            if (this.layouts == null) {
                return -1;
            }
            int index = 0;
            for (CameraLayout layout : this.layouts) {
                if (layout.getId().equals(id)) {
                    return index;
                }
                index++;
            }
            return -1;
        }
    }

    /**
     * Falls back to a generated unknown name, offline, with zero rotation, in three cases: no item
     * exists, nothing is loaded, or the id is local.
     */
    public CameraItem getCameraItem(String cameraId) {
        synchronized (this.lock) {
            CameraItem result = null;
            if (this.layouts != null) {
                result = this.cameraItems.get(cameraId);
            }
            // "#" as server id marks cameras that are not cloud cameras
            boolean isLocal = CameraId.parse(cameraId).getServerId().equals("#");
            if (result == null || isLocal) {
                result = new CameraItem(getUnknownCameraName(this.context, cameraId), false, 0);
            }
            return result;
        }
    }

    /**
     * Both positions index straight into the lists, so out-of-range values throw; items that are
     * not cloud URIs yield null.
     */
    public CameraId getCameraIdAt(int positionLayout, int positionInLayout) {
        synchronized (this.lock) {
            if (this.layouts == null) {
                return null;
            }
            CameraUri cameraUri = CameraUriKt.safeCameraUri(this.layouts.get(positionLayout).getItems().get(positionInLayout));
            CameraId cameraId = null;
            if (cameraUri instanceof CloudCameraUri) {
                cameraId = CameraId.parse(((CloudCameraUri) cameraUri).getCameraId());
            }
            return cameraId;
        }
    }

    /**
     * Returns 0 before loading; after that, position must be in range.
     */
    public int getCameraCountAt(int position) {
        synchronized (this.lock) {
            if (this.layouts == null) {
                return 0;
            }
            return this.layouts.get(position).getItems().size();
        }
    }

    public int getLayoutCount() {
        int count;
        synchronized (this.lock) {
            count = this.layouts == null ? 0 : this.layouts.size();
            this.log.debug("Cameras count: " + count);
            if (count == 0) {
                if (this.layouts == null) {
                    this.log.debug("Data is null");
                } else {
                    this.log.debug("Items is empty");
                }
            }
        }
        return count;
    }

    /**
     * Returns a copy, so callers cannot alter the held list; the list is empty before loading.
     */
    public List<CameraLayout> getLayouts() {
        List<CameraLayout> list;
        synchronized (this.lock) {
            list = this.layouts == null ? Collections.emptyList() : new ArrayList(this.layouts);
        }
        return list;
    }

    public String getLayoutIdAt(int position) {
        String id;
        synchronized (this.lock) {
            id = this.layouts == null ? null : this.layouts.get(position).getId();
        }
        return id;
    }

    public CameraLayout getLayout(String id) {
        CameraLayout cameraLayout = null;
        synchronized (this.lock) {
            int index = indexOfLayout(id);
            if (index != -1) {
                cameraLayout = this.layouts.get(index);
            }
        }
        return cameraLayout;
    }

    /**
     * Null when nothing is loaded or the list is empty; otherwise position must be in range.
     */
    public String getLayoutNameAt(int position) {
        String name;
        synchronized (this.lock) {
            if (this.layouts == null || this.layouts.isEmpty()) {
                name = null;
            } else {
                name = this.layouts.get(position).getName();
            }
        }
        return name;
    }

    /**
     * Null when nothing is loaded or the id matches no layout.
     */
    public List<CameraId> getCameraIds(String layoutId) {
        synchronized (this.lock) {
            if (this.layouts == null) {
                return null;
            }
            int i = indexOfLayout(layoutId);
            if (i == -1) {
                return null;
            }
            CameraLayout cameraLayout = this.layouts.get(i);
            if (cameraLayout == null) {
                return null;
            }
            List<CameraId> cameraIds = new ArrayList();
            int number = 0;
            for (CameraLayoutItem cameraLayoutItem : cameraLayout.getItems()) {
                if (cameraLayoutItem != null) {
                    CameraUri cameraUri = CameraUriKt.safeCameraUri(cameraLayoutItem);
                    CameraId id;
                    if (cameraUri instanceof CloudCameraUri) {
                        id = CameraId.parse(((CloudCameraUri) cameraUri).getCameraId());
                    } else {
                        // Non-cloud items get server "#" and a running number. For example, items
                        // cloud, local, local give the parsed cloud id, then "#" ids numbered 0
                        // and 1. Null items are skipped and take no number.
                        id = new CameraId("#", number);
                        number++;
                    }
                    cameraIds.add(id);
                }
            }
            return cameraIds;
        }
    }

    /**
     * Returns false at the first LocalCameraUri item; runs without the lock and expects the id to
     * be present in loaded layouts.
     */
    public boolean hasNoLocalCameras(String layoutId) {
        int i = indexOfLayout(layoutId);
        for (CameraLayoutItem cameraLayoutItem : this.layouts.get(i).getItems()) {
            if (CameraUriKt.safeCameraUri(cameraLayoutItem) instanceof LocalCameraUri) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        boolean empty;
        synchronized (this.lock) {
            empty = this.layouts == null;
        }
        return empty;
    }

    /**
     * Returns false and makes no call when no Api5Service is available; otherwise it enqueues the
     * request and returns true at once.
     */
    public boolean requestLayouts(final CallStatusListener<Boolean> outerCallback) {
        Api5Service api5Service = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service();
        if (api5Service == null) {
            return false;
        }
        api5Service.getCameraLayouts().enqueue(new CallStatusListener<List<CameraLayout>>() {
            @Override
            public void onChanged(NetworkCall<List<CameraLayout>> networkCall, CallStatus status, List<CameraLayout> newData, NetworkError networkError) {
                CameraLayoutRepository.this.log.debug("Layouts request status " + status);
                // Only a SUCCEEDED status updates state; any other status reports changed as
                // false, and the outer callback receives a null call object.
                boolean changed = status == CallStatus.SUCCEEDED && CameraLayoutRepository.this.updateLayouts(newData);
                if (outerCallback != null) {
                    outerCallback.onChanged(null, status, changed, networkError);
                } else {
                    CameraLayoutRepository.this.log.debug("outerCallback is null");
                }
            }
        });
        return true;
    }
}
