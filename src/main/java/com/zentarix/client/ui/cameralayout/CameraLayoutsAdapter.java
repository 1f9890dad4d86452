/*
 * Lists saved camera layouts, one row per layout with its name, a pluralized camera count and up
 * to four preview thumbnails. getView walks the layout's cameras and asks the PreviewManager to
 * load previews for online ones, with the row's LayoutViewHolder as listener. Any remaining slots
 * get offline, then online placeholders. Each slot's tag holds the camera id it is waiting for,
 * which is how late preview results find their slot. The row's menu button carries its position as
 * tag and opens the layout context menu, and every menu action invalidates the whole list.
 */
package com.zentarix.client.ui.cameralayout;

import app.core.CameraItem;
import app.core.CameraLayoutRepository;
import app.core.LayoutSettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.CacheEntry;

import app.camera.layout.ActionSucceededListener;
import app.camera.layout.CameraLayoutContextMenuListener;
import app.camera.layout.CameraLayoutMenuFactory;
import app.preview.PreviewListener;
import app.preview.PreviewManager;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.ServerListCacheUpdater;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;

import camera.CameraId;
import kotlin.Pair;

class CameraLayoutsAdapter extends BaseAdapter {

    /**
     * Loads camera previews asynchronously and reports each result to a PreviewListener.
     */
    private final PreviewManager imageLoader;

    private final CameraLayoutRepository layoutProvider;

    private final LayoutInflater inflater;

    private final CamerasProvider camerasProvider;

    /**
     * Supplies the last roster update time passed with each preview request.
     */
    private final ServerListCacheUpdater rosterHolder;

    private final Resources resources;

    private final CameraLayoutContextMenuListener menuController;

    /**
     * Shared by every row's menu button; the position comes from the tag set at the end of
     * getView, so it follows the row's current binding.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            // Row 0 also has its menu button hidden in getView, so that layout never gets a
            // context menu.
            if (position == 0) {
                return;
            }

            String layoutId = layoutProvider.getLayoutIdAt(position);
            menuController.showContextMenu(layoutId, view);
        }
    };

    /**
     * The layout id is not used: each successful menu action invalidates the whole list so every
     * row is rebuilt from the repository.
     */
    private void onMenuAction(String layoutId) {
        notifyDataSetInvalidated();
    }

    /**
     * Holds one row's views and receives preview results for that row's four thumbnail slots.
     */
    private static class LayoutViewHolder implements PreviewListener {

        private final CameraLayoutRepository layoutProvider;

        private final ImageView[] previews = new ImageView[4];

        private final TextView nameView;

        private final TextView countView;

        private final View menuButton;

        LayoutViewHolder(View view, CameraLayoutRepository layoutProvider) {
            this.layoutProvider = layoutProvider;

            previews[0] = (ImageView) view.findViewById(R.id.camera1);
            previews[1] = (ImageView) view.findViewById(R.id.camera2);
            previews[2] = (ImageView) view.findViewById(R.id.camera3);
            previews[3] = (ImageView) view.findViewById(R.id.camera4);

            nameView = (TextView) view.findViewById(R.id.name);

            countView = (TextView) view.findViewById(R.id.camerasCount);
            menuButton = view.findViewById(R.id.menuButton);

            view.setTag(this);
        }

        /**
         * Matches on the tag getView set when requesting the preview. Slots reset to a placeholder
         * or reassigned to another camera have a null or different tag, so results meant for a
         * recycled row are dropped. Returns null when no slot matches.
         */
        private ImageView findPreviewByTag(String cameraId) {
            for (ImageView preview : previews) {
                String tag = (String) preview.getTag();

                if (cameraId != null && tag != null && cameraId.equals(tag)) {
                    return preview;
                }
            }

            return null;
        }

        @Override
        public void onStarted(LoadSource loadSource, String associatedId) {
            // Skip - we do not display progress or anything else
        }

        @Override
        public void onFailed(LoadSource loadSource, String associatedId) {
            // Skip - we do not display progress or anything else
        }

        @Override
        public void onLoaded(CacheEntry previewInfo, String associatedId, PreviewListener.LoadSource loadSource) {
            ImageView preview = findPreviewByTag(associatedId);

            if (preview != null) {
                preview.setImageBitmap(previewInfo.getBitmap());

                // The camera item is looked up by the same id, and its rotation is applied after
                // the bitmap.
                CameraItem cameraItem = layoutProvider.getCameraItem(associatedId);
                preview.setRotation(cameraItem.rotation);
            }
        }
    }

    /**
     * Clearing the tag makes a preview result that arrives later for the slot's previous camera
     * find no slot.
     */
    private void setPlaceholder(ImageView imgPreview, int resId) {
        imgPreview.setTag(null);
        imgPreview.setImageResource(resId);
    }

    CameraLayoutsAdapter(BaseActivity activity, PreviewManager imageLoader,
                         CamerasProvider camerasProvider, CameraLayoutRepository layoutProvider,
                         ServerListCacheUpdater rosterHolder, LayoutSettings layoutSettings,
                         ActionSucceededListener networkActionListener) {
        this.imageLoader = imageLoader;
        this.layoutProvider = layoutProvider;
        this.camerasProvider = camerasProvider;
        this.rosterHolder = rosterHolder;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = activity.getResources();

        // The menu reports success through onMenuAction, which rebinds the list.
        menuController = CameraLayoutMenuFactory.createLayoutMenu(
                    activity, inflater, this::onMenuAction,
                    networkActionListener, layoutSettings, layoutProvider);
    }

    @Override
    public String getItem(int position) {
        return layoutProvider.getLayoutIdAt(position);
    }

    @Override
    public int getCount() {
        return layoutProvider.getLayoutCount();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the hash of the layout id string rather than from the position.
        return getItem(position).hashCode();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutViewHolder holder;

        // A new row gets a holder, which tags the view with itself, and the shared click listener
        // once; a recycled row reuses both.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_layouts_item, null);
            holder = new LayoutViewHolder(convertView, layoutProvider);

            holder.menuButton.setOnClickListener(itemClickListener);
        } else {
            holder = (LayoutViewHolder) convertView.getTag();
        }

        CameraLayoutRepository provider = layoutProvider;
        holder.nameView.setText(provider.getLayoutNameAt(position));

        int cameraCount = provider.getCameraCountAt(position);
        holder.countView.setText(resources.getQuantityString(R.plurals.cameraLayoutsList_camerasCount, cameraCount, cameraCount));

        // index walks the layout's cameras, onlineIndex is the next thumbnail slot, and
        // offlineIndex counts offline cameras seen. Example: six cameras, two online, three
        // offline and one missing from the camera map give previews in slots 0 and 1 and offline
        // placeholders in slots 2 and 3; the third offline camera is not shown.
        int index = 0;
        int offlineIndex = 0;
        int onlineIndex = 0;

        // The walk ends once four online cameras fill the slots, so cameras after that are neither
        // loaded nor counted.
        while (index < cameraCount && onlineIndex < 4) {
            CameraId cameraId = provider.getCameraIdAt(position, index);
            Pair<Server, Camera> pair = cameraId == null ? null : camerasProvider.getCameraMap().get(cameraId.toString());

            ImageView preview = holder.previews[onlineIndex];
            preview.setRotation(0);

            // A null id or an id missing from the camera map clears the current slot without
            // advancing onlineIndex, so the next camera reuses that slot.
            if (pair == null) {
                preview.setImageBitmap(null);
                preview.setTag(null);
            } else {
                Server server = pair.getFirst();
                Camera camera = pair.getSecond();

                boolean isOnline = server.isOnline() && camera.isOnline();

                // Only a camera whose server is also online gets a preview request; the tag is set
                // before loading so onLoaded can find the slot.
                if (isOnline) {
                    preview.setImageBitmap(null);
                    preview.setTag(cameraId.toString());

                    long lastUpdateTime = rosterHolder.getLastUpdateTime();
                    imageLoader.loadPreview(cameraId.toString(), holder, lastUpdateTime);

                    ++onlineIndex;
                } else {
                    ++offlineIndex;
                }
            }

            ++index;
        }

        // Add placeholders
        while (onlineIndex < 4 && offlineIndex > 0) {
            ImageView preview = holder.previews[onlineIndex++];
            preview.setRotation(0);
            setPlaceholder(preview, R.drawable.vector_preview_offline);
            --offlineIndex;
        }

        // Any slots still empty show the online placeholder.
        while (onlineIndex < 4) {
            ImageView preview = holder.previews[onlineIndex++];
            preview.setRotation(0);
            setPlaceholder(preview, R.drawable.vector_preview_online);
        }

        holder.menuButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // itemClickListener reads this tag to find the layout.
        holder.menuButton.setTag(position);

        return convertView;
    }
}
