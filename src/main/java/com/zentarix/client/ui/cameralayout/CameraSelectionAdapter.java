/*
 * Lets the user pick cameras for a layout from all cameras in the CamerasProvider map, shown as
 * checkable rows. The selection is an ordered list of camera id strings, capped at 36. Its order
 * gives the number shown on each checked row, and selectLayout fills it from an existing layout.
 * Every change is reported to the EditLayoutController, which can call isSelectionChanged to see
 * whether the selection differs from the layout being edited.
 */
package com.zentarix.client.ui.cameralayout;

import app.core.CameraLayoutRepository;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentarix.client.model.data.AppUserRepository;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.cameras.CameraCardHolder;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.ServerListCacheUpdater;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import camera.CameraId;
import kotlin.Pair;

import app.preview.PreviewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import settings.NotificationSettingsInteractor;

public class CameraSelectionAdapter extends BaseAdapter {

    /**
     * Row holder that adds a checkbox listener and a selection-order label to the shared camera
     * card.
     */
    private class CameraItemHolder extends CameraCardHolder {

        private final CompoundButton.OnCheckedChangeListener checkListener;

        private final View.OnClickListener clickListener = this::onRowClicked;

        private final TextView selectionNumber;

        public CameraItemHolder(View view, CamerasProvider provider, ServerListCacheUpdater rosterHolder) {
            super(view, provider, rosterHolder, CameraSelectionAdapter.this.appUserRepository,
                    CameraSelectionAdapter.this.notificationSettings);

            // Removing the key first means checking appends it at the end and unchecking drops it;
            // checking a row when 36 are already selected is refused with a notice.
            // notifyDataSetChanged rebinds every row, so numbers shift and a refused checkbox goes
            // back to unchecked. Example: [a, b, c] with b unchecked becomes [a, c], numbered 1
            // and 2.
            checkListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    // Ignores events until the row has been bound to a camera.
                    if (cameraKey == null) {
                        return;
                    }

                    String key = cameraKey.toString();

                    selectedKeys.remove(key);

                    if (check) {
                        if (getSelectedCount() >= 36) {
                            controller.showMaxLayoutsNotice();
                        } else {
                            selectedKeys.add(key);
                        }
                    }

                    controller.updateModifiedState();
                    notifyDataSetChanged();
                }
            };

            selectionNumber = (TextView) view.findViewById(R.id.selection_number);
        }

        /**
         * Clicking anywhere on the row toggles the checkbox, which runs checkListener.
         */
        private void onRowClicked(View view) {
            if (selectorCheckBox != null) {
                selectorCheckBox.performClick();
            }
        }

        private void setCameraId(String cameraId) {
            this.cameraKey = CameraId.of(cameraId);
        }

        /**
         * Runs the card binding first, then sets the row's own click handler.
         */
        @Override
        public void bindCamera(Camera camera, Server server, boolean useBells, PreviewManager imageLoader, String highlight) {
            super.bindCamera(camera, server, useBells, imageLoader, highlight);
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Camera id strings in the order they were selected; a key's index plus one is the number
     * shown on its row.
     */
    private final List<String> selectedKeys = new ArrayList<>();

    private final AppUserRepository appUserRepository;

    private final NotificationSettingsInteractor notificationSettings;

    private final LayoutInflater inflater;

    private final PreviewManager imageLoader;

    private final CamerasProvider camerasProvider;

    private final EditLayoutController controller;

    private final ServerListCacheUpdater rosterHolder;

    /**
     * Index of the layout loaded by selectLayout; -1 means none.
     */
    private int layoutIndex;

    private final CameraLayoutRepository layoutProvider;

    public CameraSelectionAdapter(EditLayoutController controller, CamerasProvider provider,
                                  PreviewManager imageLoader, ServerListCacheUpdater rosterHolder,
                                  CameraLayoutRepository layoutProvider, AppUserRepository appUserRepository,
                                  NotificationSettingsInteractor notificationSettings) {

        this.inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.controller = controller;

        this.imageLoader = imageLoader;
        this.layoutProvider = layoutProvider;
        this.camerasProvider = provider;

        this.rosterHolder = rosterHolder;

        this.appUserRepository = appUserRepository;
        this.notificationSettings = notificationSettings;
    }

    @Override
    public Pair<Server, Camera> getItem(int position) {
        // Positions index the camera map's entry list, the same list getView reads.
        return (Pair<Server, Camera>) ((Map.Entry) camerasProvider.getCameraMap().getEntryList().get(position)).getValue();
    }

    /**
     * Builds a new list of ids in selection order.
     */
    ArrayList<CameraId> selectedCameras() {
        ArrayList<CameraId> cameraIds = new ArrayList<>();

        for (String key : selectedKeys) {
            cameraIds.add(CameraId.of(key));
        }

        return cameraIds;
    }

    public void clearSelection() {
        // Returns early so that clearing an empty selection causes no redraw and no controller
        // update.
        if (selectedKeys.isEmpty()) {
            return;
        }

        selectedKeys.clear();
        notifyDataSetChanged();

        controller.updateModifiedState();
    }

    @Override
    public int getCount() {
        return camerasProvider.getCameraMap().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map.Entry<String, Pair<Server, Camera>> entry = (Map.Entry) camerasProvider.getCameraMap()
                .getEntryList().get(position);

        String cameraId = entry.getKey();
        Pair<Server, Camera> pair = entry.getValue();

        Server server = pair.getFirst();
        Camera camera = pair.getSecond();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_item_layouts, null);
            convertView.setTag(new CameraItemHolder(convertView, camerasProvider, rosterHolder));
        }

        CameraItemHolder holder = (CameraItemHolder) convertView.getTag();
        holder.setCameraId(cameraId);
        holder.bindCamera(camera, server, false, imageLoader, null);

        // Detach the listener while the checked state is restored.
        holder.selectorCheckBox.setOnCheckedChangeListener(null);

        // A checked row shows its 1-based place in the selection.
        if (selectedKeys.contains(cameraId)) {
            holder.selectorCheckBox.setChecked(true);
            holder.selectionNumber.setVisibility(View.VISIBLE);
            holder.selectionNumber.setText(String.valueOf(selectedKeys.indexOf(cameraId) + 1));
        } else {
            holder.selectorCheckBox.setChecked(false);
            holder.selectionNumber.setVisibility(View.GONE);
        }

        holder.selectorCheckBox.setOnCheckedChangeListener(holder.checkListener);

        return convertView;
    }

    public int getSelectedCount() {
        return selectedKeys.size();
    }

    /**
     * An empty selection counts as unchanged. With no layout loaded, any selection counts as
     * changed. Otherwise both the count and the order must match the layout. Example: layout [a,
     * b] with selection [b, a] counts as changed.
     */
    boolean isSelectionChanged() {
        if (selectedKeys.size() == 0) {
            return false;
        }

        if (layoutIndex == -1) {
            return true;
        }

        CameraLayoutRepository provider = layoutProvider;

        if (layoutIndex == -1) {
            return false;
        }

        int count = provider.getCameraCountAt(layoutIndex);

        if (count != selectedKeys.size()) {
            return true;
        }

        for (int i = 0; i < count; ++i) {
            CameraId candidate = provider.getCameraIdAt(layoutIndex, i);

            if (!candidate.toString().equals(selectedKeys.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the selection with the layout's cameras in layout order, or empties it for -1; only
     * the controller is notified, and the rows are not rebound here.
     */
    public void selectLayout(int position) {
        this.layoutIndex = position;

        CameraLayoutRepository provider = layoutProvider;

        selectedKeys.clear();

        if (position != -1) {
            int camerasCount = provider.getCameraCountAt(position);

            for (int i = 0; i < camerasCount; ++i) {
                CameraId cameraId = provider.getCameraIdAt(position, i);
                String key = cameraId.toString();

                selectedKeys.add(key);
            }
        }

        controller.updateModifiedState();
    }
}
