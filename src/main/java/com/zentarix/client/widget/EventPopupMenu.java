/*
 * Builds a popup list of actions for one camera event, anchored to a view, and routes a tapped row
 * to an EventMenuListener callback. Each row has a predicate built from the event's URLs and type,
 * the current user's clip feature flag, the camera-deleted flag and the listener's canHandleEvent
 * answer. show loads rows from a resource array, drops those whose predicate fails, and keeps the
 * surviving array indexes as keys, which the click handler switches on. Calling show while the
 * popup is open closes it instead. showMenu only builds an instance to report hasAnyAction.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.sdk.network.data.v4.User;

import com.zentarix.client.model.data.AppUserRepository;

import java.util.ArrayList;
import java.util.HashMap;

import locator.ServiceLocator;
import kotlin.text.StringsKt;
import logging.Logger;
import androidx.core.util.Pair;

public class EventPopupMenu {
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final AppUserRepository userRepository = ServiceLocator.get(AppUserRepository.class);
    private final Context context;
    private final CameraEvent event;
    private final boolean cameraDeleted;
    private final boolean withShareItem;
    private final EventMenuListener listener;
    private ListPopupWindow popupWindow;

    private EventPopupMenu(Context context, CameraEvent event, boolean cameraDeleted, boolean withShareItem, EventMenuListener listener) {
        this.context = context;
        this.event = event;
        this.cameraDeleted = cameraDeleted;
        this.withShareItem = withShareItem;
        this.listener = listener;
    }

    public static boolean showMenu(
            Context context,
            CameraEvent event,
            boolean cameraDeleted,
            boolean withShareItem,
            EventMenuListener listener
    ) {
        EventPopupMenu menu = new EventPopupMenu(context, event, cameraDeleted, withShareItem, listener);
        return menu.hasAnyAction();
    }

    private boolean isCameraAvailable() {
        return !cameraDeleted;
    }

    private boolean hasCameraAction() {
        String cameraId = event.getFullCameraId();
        return cameraId != null && listener.canHandleEvent(
                cameraId,
                event.getType()
        );
    }

    private boolean hasPreviewAction() {
        // Needs a preview image URL and an event type outside the clip types.
        return event.getImageUrl() != null && !isClipType(event.getType());
    }

    /**
     * Returns false when no user is loaded. It also needs the clip feature, a non-blank URL, a
     * non-clip type and a camera that has not been deleted.
     */
    private boolean hasClipAction() {
        User user = userRepository.getUserOrNull();
        return user != null && user.isEventClipsFeatureAvailable()
                && event.getUrl() != null && !StringsKt.isBlank(event.getUrl())
                && !isClipType(event.getType())
                && !cameraDeleted;
    }

    private boolean hasShareAction() {
        return withShareItem && event.getUrl() != null;
    }

    /**
     * Types 1 and 2 count as clip types here, which rules out the preview and clip predicates for
     * them.
     */
    private boolean isClipType(int eventType) {
        return eventType == 2 || eventType == 1;
    }

    private void onMenuItemClick(
            ArrayList<Integer> keys,
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
        // The position indexes the filtered adapter, so it is mapped back through keys to the
        // row's index in the resource array. For example, with rows 0 and 2 removed the keys are
        // 1, 3 and 4, and position 1 gives key 3. A key without a case does nothing but still
        // closes the popup.
        int i = keys.get(position);
        switch (i) {
            case 0:
                openEvent();
                break;
            case 1:
                playPreview();
                break;
            case 2:
                playClip();
                break;
            case 3:
                downloadClip();
                break;
            case 4:
                openCamera();
                break;
        }

        // The popup is closed and dropped after every tap, so the next show builds it again.
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void openCamera() {
        String cameraId = event.getFullCameraId();
        if (cameraId == null) {
            logger.warn("cameraIds null, this should not happen");
            return;
        }
        listener.onOpenCamera(cameraId);
    }

    private void openEvent() {
        listener.onOpenEvent(event);
    }

    private void playPreview() {
        String previewUrl = event.getImageUrl();
        if (previewUrl == null) {
            logger.warn("previewUrl is null, this should not happen");
            return;
        }

        listener.onPreview(previewUrl, event.getTimestamp());
    }

    private void playClip() {
        String clipUrl = event.getUrl();
        if (clipUrl == null) {
            logger.warn("clipUrl is null, this should not happen");
            return;
        }

        listener.onPlayClip(clipUrl, event.getTimestamp());
    }

    private void downloadClip() {
        String clipUrl = event.getUrl();
        if (clipUrl == null) {
            logger.warn("clipUrl is null, this should not happen");
            return;
        }

        listener.onDownloadClip(clipUrl, event.getTimestamp());
    }

    public static EventPopupMenu createAt(
            Context context,
            CameraEvent event,
            boolean cameraDeleted,
            boolean withShareItem,
            EventMenuListener listener,
            View anchor
    ) {
        EventPopupMenu menu = new EventPopupMenu(context, event, cameraDeleted, withShareItem, listener);
        menu.show(anchor);
        return menu;
    }

    /**
     * True whenever the camera is not deleted, since isCameraAvailable alone satisfies it.
     */
    public boolean hasAnyAction() {
        return hasCameraAction() || hasPreviewAction() ||
                hasClipAction() || hasShareAction() || isCameraAvailable();
    }

    public boolean dismissIfShowing() {
        boolean showing = popupWindow != null && popupWindow.isShowing();
        if (showing) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        return showing;
    }

    /**
     * Acts as a toggle: a call while the popup is open only closes it.
     */
    public void show(View anchor) {
        if (dismissIfShowing()) {
            return;
        }

        int color = ContextCompat.getColor(context, R.color.gray_90);

        HashMap<Integer, Pair<String, Drawable>> items = new HashMap<>();
        // Rows come as text and icon pairs. Each icon is tinted gray_90 in place, and each map key
        // is the row's index in the array.
        ArrayList<Pair<String, Drawable>> menuItems = MenuItemAdapter.loadMenuItems(context, R.array.EventMenu_items, false);
        for (int i = 0; i < menuItems.size(); i++) {
            Pair<String, Drawable> item = menuItems.get(i);
            if (item.second != null) {
                Drawable iconDrawable = item.second;
                DrawableCompat.setTint(iconDrawable, color);
            }
            items.put(i, item);
        }

        // remove unavailable items
        if (!hasCameraAction()) {
            // Each check removes one fixed index. Indexes above 4 are never removed.
            items.remove(0);
        }

        if (!hasPreviewAction()) {
            items.remove(1);
        }

        if (!hasClipAction()) {
            items.remove(2);
        }

        if (!hasShareAction()) {
            items.remove(3);
        }

        if (!isCameraAvailable()) {
            items.remove(4);
        }

        // When every row is removed, no popup is created and popupWindow stays null.
        if (items.isEmpty()) {
            return;
        }

        // Keys and values are read from the same unchanged map. The click handler relies on both
        // listing entries in the same order, so that position n matches keys.get(n).
        ArrayList<Integer> keys = new ArrayList<>(items.keySet());
        MenuItemAdapter adapter = new MenuItemAdapter(context, new ArrayList<Pair<String, Drawable>>(items.values()));
        adapter.setImageAtStart(false);

        popupWindow = new ListPopupWindow(context, null, -1, R.style.WhitePopupMenu);
        popupWindow.setAnchorView(anchor);
        popupWindow.setContentWidth(context.getResources().getDimensionPixelSize(R.dimen.event_item_width));
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_menu_bg));
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(keys, parent, view, position, id));
        // Modal, so the popup takes all touch and key input while it is open.
        popupWindow.setModal(true);
        popupWindow.show();
    }
}
