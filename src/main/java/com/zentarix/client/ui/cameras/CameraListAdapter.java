/*
 * Backs an expandable list that has one group per server in a CameraMap, with a child count set by
 * the list size type. Subclasses supply getCameraAt and the views. setData swaps in a new map and
 * new settings, trims the selection to ids that are still in that map and notifies the list. The
 * selection is a list of camera id strings guarded by its own monitor. Subclasses change it
 * through the protected helpers, and pruning reports changes through onSelectionChanged.
 */
package com.zentarix.client.ui.cameras;

import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.zentarix.client.model.CameraMap;
import com.zentarix.client.utility.cameras.CameraFilters;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import com.zentarix.client.model.data.AppUserRepository;

import app.preview.PreviewManager;

import logging.Logger;

import locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class CameraListAdapter extends BaseExpandableListAdapter {

    private final Logger log = ServiceLocator.get(Logger.class);
    protected final PreviewManager imageLoader;
    protected final LayoutInflater inflater;
    protected int listSizeType;

    protected final AppUserRepository userRepository;

    protected boolean plainMode;
    private final List<String> pendingCameraIds = new ArrayList<>();

    public CameraListAdapter(LayoutInflater inflater, PreviewManager imageLoader, AppUserRepository userRepository) {
        this.inflater = inflater;
        this.imageLoader = imageLoader;
        listSizeType = 0;
        this.userRepository = userRepository;
    }

    /**
     * True when the server is connected or imitating offline, is the owner, and has at least one
     * camera.
     */
    public static boolean hasCamerasToShow(Server server) {
        return (server.isConnected() || !server.isConnected() && server.isImitatingOffline()) &&
                server.isOwner() &&
                !server.getCameras().isEmpty();
    }

    private Boolean isCameraInMap(final String id) {
        return cameraMap.get(id) != null;
    }

    // Drops selected ids whose cameras are no longer in the map
    private void pruneSelection() {
        synchronized (pendingCameraIds) {
            // An empty selection returns without calling onSelectionChanged. Otherwise the
            // callback runs even when no id was removed.
            if (pendingCameraIds.isEmpty()) return;
            // Checks ids against the cameraMap field, so the new map has to be assigned before
            // pruning.
            final List<String> updated = CollectionsKt.filter(pendingCameraIds, this::isCameraInMap);
            pendingCameraIds.clear();
            pendingCameraIds.addAll(updated);
            onSelectionChanged();
        }
    }

    protected abstract void onSelectionChanged();

    protected void addToSelection(String id) {
        synchronized (pendingCameraIds) {
            pendingCameraIds.add(id);
        }
    }

    protected void deselectCamera(String id) {
        synchronized (pendingCameraIds) {
            pendingCameraIds.remove(id);
        }
    }

    protected void clearSelection() {
        synchronized (pendingCameraIds) {
            pendingCameraIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * For example, a server with 5 cameras gets 5 children for type 0, 4 for type 2, and 0 for
     * type 1 or plain mode, because getChildrenCount clamps the result at zero.
     */
    protected int getVisibleLimit() {
        if (plainMode) return Integer.MAX_VALUE;
        switch (listSizeType) {
            case 1:
                return Integer.MAX_VALUE;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private CameraMap cameraMap = CameraMap.EMPTY;

    protected CameraMap getCameraMap() {
        return cameraMap;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        final Camera camera = getCameraAt(groupPosition, childPosition);
        // The fallback id for a missing camera is the product of the positions, so group 2, child
        // 3 gives 186, and child 0 gives 0 in every group.
        return camera == null ? groupPosition * 31 * childPosition : camera.getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returning 0 when there are no groups keeps getServerAt from being called on an empty
        // list.
        return getGroupCount() == 0 ? 0 : Math.max(0, getServerAt(groupPosition).getCameras().size() - getVisibleLimit());
    }

    public abstract Camera getCameraAt(int groupPosition, int childPosition);

    @Override
    public int getGroupCount() {
        return cameraMap.getList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        final Server server = getServerAt(groupPosition);
        // Uses the group position when the server or its id is null, and otherwise the hash of the
        // id.
        return server == null || server.getId() == null ? groupPosition : server.getId().hashCode();
    }

    public Server getServerAt(int groupPosition) {
        return cameraMap.getList().get(groupPosition);
    }

    /**
     * Servers that pass hasCamerasToShow count only the cameras that CameraFilters marks visible
     * for the current user. Other servers count all of their cameras.
     */
    public int countSelectableCameras() {
        int count = 0;
        for (Server server : cameraMap.getList()) {
            if (hasCamerasToShow(server)) {
                for (Camera camera : server.getCameras()) {
                    if (CameraFilters.isVisibleFor(server, camera, userRepository.getUserOrNull())) ++count;
                }
            } else {
                if (!server.getCameras().isEmpty()) count += server.getCameras().size();
            }
        }
        return count;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public List<String> getSelectedIds() {
        synchronized (pendingCameraIds) {
            return pendingCameraIds;
        }
    }

    public int getSelectedCount() {
        synchronized (pendingCameraIds) {
            return pendingCameraIds.size();
        }
    }

    protected boolean isSelected(String id) {
        synchronized (pendingCameraIds) {
            return pendingCameraIds.contains(id);
        }
    }


    /**
     * The map is assigned before pruneSelection, so ids are checked against the new data, and the
     * list is notified afterwards.
     */
    public void setData(CameraMap cameraMap, int serverListSizeType, boolean plainMode) {
        this.plainMode = plainMode;
        this.cameraMap = cameraMap;
        listSizeType = serverListSizeType;
        log.log("NSEE - set data, update selection and notify - BEFORE: " + cameraMap.size());
        pruneSelection();
        notifyDataSetChanged();
        log.log("NSEE - set data, update selection and notify - AFTER: " + cameraMap.size());
    }

}
