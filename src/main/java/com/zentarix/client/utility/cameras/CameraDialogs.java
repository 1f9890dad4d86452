/*
 * Builds the dialogs that turn camera power (mode 0) or notifications (mode 1) on or off, for one
 * camera or for a group or all cameras. The two action menus list action ids from CameraFilters,
 * and their item callbacks turn the tapped position back into an id, then into a mode and an
 * on/off choice. Turning on calls the executor at once with interval 0. Turning off first opens a
 * list of intervals, and the chosen index is turned into milliseconds for the executor. Cameras
 * that cannot change are listed by name in a separate dialog; the only shared state is the static
 * logger.
 */
package com.zentarix.client.utility.cameras;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.ui.events.EventsStandaloneActivity;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.widget.BottomNotification;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;

import camera.CameraId;
import kotlin.Pair;
import locator.ServiceLocator;
import logging.Logger;
import settings.NotificationSettingsInteractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialogs for changing camera params. Param modes: 0 - power, 1 - notifications.
 */
public class CameraDialogs {
    /**
     * One logger fetched from the ServiceLocator when the class loads, shared by every static
     * method here.
     */
    private static final Logger log = ServiceLocator.get(Logger.class);

    /**
     * The count is passed twice: once to pick the plural form and once as the format argument.
     * Mode 0 reads the plural straight from resources, and any other mode goes through
     * PlaceholderStrings.
     */
    public static String getParamModeTitle(Context context, int cameraParamMode, int cameras) {
        if(cameraParamMode == 0) {
            return context.getResources().getQuantityString(R.plurals.Cameras_SetParamMode_no_feature_title, cameras, cameras);
        }
        return PlaceholderStrings.getPluralString(context, R.plurals.Cameras_SetParamMode_no_channels_title, cameras, cameras);
    }

    /**
     * The actions list holds action ids in the same order as the dialog items, so the tapped
     * position which maps back to an id. Ids 1/0 turn power on/off, 3/2 turn notifications on/off,
     * 4 opens camera settings and 5 opens the events screen.
     */
    private static void onCameraActionSelected(List actions, final BaseActivity context, final CameraRequestExecutor camerasView, Server server, Camera camera, CameraContextProvider cameraContextProvider, CamerasProvider camerasProvider, MaterialDialog dialog, View view, int which, CharSequence text) {
        // A position outside the list is only logged, so no action runs and nothing is thrown.
        if(which < 0 || which >= actions.size()) {
            log.warn("unknown selected camera action: " + which + "! available actions count: " + actions.size());
        } else {
            // The raw list element is unboxed to int so it can be switched on.
            switch((int) actions.get(which)) {
                case 1:
                    applyParamToCamera(context, camerasView, 0, true, server, camera);
                    break;
                case 0:
                    applyParamToCamera(context, camerasView, 0, false, server, camera);
                    break;
                case 3:
                    applyParamToCamera(context, camerasView, 1, true, server, camera);
                    break;
                case 2:
                    applyParamToCamera(context, camerasView, 1, false, server, camera);
                    break;
                case 4:
                    // The settings screen is keyed by a CameraId built from the server id and
                    // camera id pair.
                    CameraSettingsController.openCameraSettings(context, CameraId.of(server.getId(), camera.getId()), CameraDialogs.class, cameraContextProvider, camerasProvider);
                    break;
                case 5:
                    context.startActivity(EventsStandaloneActivity.createIntent(context, server.getId(), camera.getId()));
                    break;
                default:
                    log.warn("unknown camera action: " + actions.get(which));
                    break;
            }
        }
    }

    /**
     * Used as a positive-button handler; the pressed DialogAction is ignored and the dialog is
     * closed.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * The SparseArray is keyed by action id, and keyAt(which) turns the item position into that
     * id. This relies on the dialog items being built from the array in key order. In this menu,
     * id 0 turns power on and id 1 turns it off.
     */
    private static void onAllCamerasActionSelected(SparseArray actions, Context context, CamerasViewWithSelection camerasView, CameraMap selectedCameras, boolean isAllCameras, MaterialDialog dialog, View view, int which, CharSequence text) {
        int actionId = actions.keyAt(which);
        switch(actionId) {
            case 0:
                applyParamToCameras(context, camerasView, 0, true, selectedCameras, isAllCameras);
                break;
            case 1:
                applyParamToCameras(context, camerasView, 0, false, selectedCameras, isAllCameras);
                break;
            case 3:
                applyParamToCameras(context, camerasView, 1, true, selectedCameras, isAllCameras);
                break;
            case 2:
                applyParamToCameras(context, camerasView, 1, false, selectedCameras, isAllCameras);
                break;
            default:
                // The position is logged here, not the id that failed to match.
                log.warn("wrong action: " + which);
                break;
        }
    }

    /**
     * Predicate for CameraMap.filterEntries; each entry's value is a server and camera pair. In
     * power mode a camera is kept only if CameraFilters allows the requested direction (&& binds
     * tighter than ||, so each side checks one direction). Every entry passes in notifications
     * mode.
     */
    private static Boolean matchesModeFilter(int cameraParamMode, boolean changeToOn, Map.Entry entry) {
        Camera camera = ((Pair<Server, Camera>) entry.getValue()).getSecond();
        if(cameraParamMode == 0) {
            Server server = ((Pair<Server, Camera>) entry.getValue()).getFirst();
            return changeToOn && CameraFilters.canTurnOn(server, camera) || !changeToOn && CameraFilters.canTurnOff(server, camera);
        }
        return Boolean.TRUE;
    }

    private static void onAllCamerasTimedOffSelected(CamerasViewWithSelection camerasView, int cameraParamMode, CameraMap selectedCameras, MaterialDialog dialog, View view, int which, CharSequence text) {
        // The tapped position indexes TURN_OFF_HOURS, and hours are turned into milliseconds. For
        // example, an entry of 2 gives 2 * 60 * 60 * 1000 = 7,200,000 ms.
        long timeInterval = CameraFilters.TURN_OFF_HOURS[which] * 60 * 60 * 1000L;
        // The map passed in has already been filtered by applyParamToCameras, so only changeable
        // cameras are switched off.
        camerasView.setCamerasMode(cameraParamMode, false, timeInterval, selectedCameras);
    }

    /**
     * The hint body is added only when cameras > 0, and the mode title only when camerasForUpdate
     * > 0, with a space between them when both appear. For example, 2 and 3 give the hint, a space
     * and a title for 5 cameras. If both are 0, the result is an empty string.
     */
    public static String buildHiddenCamerasMessage(Context context, int cameraParamMode, int cameras, int camerasForUpdate) {
        StringBuilder builder = new StringBuilder();
        if(cameras > 0) {
            builder.append(context.getString(R.string.Cameras_SetParamMode_hidden_cameras_hint_body));
        }
        if(camerasForUpdate > 0) {
            if(builder.length() != 0) {
                builder.append(" ");
            }
            builder.append(getParamModeTitle(context, cameraParamMode, cameras + camerasForUpdate));
        }
        return builder.toString();
    }

    /**
     * Uses the same hours-to-milliseconds conversion as the multi-camera path, then sends a timed
     * off request for the single camera. The last argument passed to the executor is null.
     */
    private static void onCameraTimedOffSelected(int cameraParamMode, CameraRequestExecutor camerasView, Server server, Camera camera, MaterialDialog dialog, View view, int which, CharSequence text) {
        long timeInterval = CameraFilters.TURN_OFF_HOURS[which] * 60 * 60 * 1000L;
        switch(cameraParamMode) {
            case 0:
                camerasView.setPowerEnabled(false, timeInterval, server, camera, null);
                break;
            case 1:
                camerasView.setNotificationsEnabled(false, timeInterval, server, camera, null);
                break;
            default:
                log.warn("wrong mode: " + cameraParamMode);
                break;
        }
    }

    /**
     * The per-camera action ids are used as indexes into the full list of names, so each id must
     * be a valid position in that list. For example, actions [1, 4] show the names at positions 1
     * and 4, in that order.
     */
    public static void showCameraActionsDialog(final BaseActivity context, final CameraRequestExecutor camerasView, final Server server, final Camera camera, NotificationSettings settings, CameraContextProvider cameraContextProvider, CamerasProvider camerasProvider, User user) {
        final List<CharSequence> actionsNames = CameraFilters.getActionNames(context);
        List actions = CameraFilters.getCameraActions(server, camera, settings, user);
        List<CharSequence> actionsNamesCurrent = new ArrayList<>();
        for(int idx: (List<Integer>) actions) {
            actionsNamesCurrent.add(actionsNames.get(idx));
        }

        new MaterialDialog.Builder(context)
                .title(camera.getName())
                .titleColorRes(R.color.colorPrimaryText)
                .items(actionsNamesCurrent.toArray(new CharSequence[1]))
                .itemsColorRes(R.color.colorPrimaryText)
                .itemsCallback((dialog, view, which, text) -> onCameraActionSelected(actions, context, camerasView, server, camera, cameraContextProvider, camerasProvider, dialog, view, which, text))
                .negativeText(R.string.vProgress_btnCancel).show();
    }

    /**
     * Nothing is shown for a count of 0 or less. Otherwise the text is a plural chosen by mode and
     * direction, and an unknown mode throws only in this case. The banner goes into the activity's
     * notifications_wrapper view for 5 seconds.
     */
    public static void showParamChangedNotification(final BaseActivity context, final int cameraParamMode, final boolean changeToOn, final int camerasAboutChanged) {
        if(camerasAboutChanged > 0) { // show notification
            Resources resources = context.getResources();
            String text;
            switch(cameraParamMode) {
                case 0:
                    text = resources.getQuantityString(changeToOn ? R.plurals.Cameras_SetParamMode_NotifyBar_cameras_on : R.plurals.Cameras_SetParamMode_NotifyBar_cameras_off, camerasAboutChanged, camerasAboutChanged);
                    break;
                case 1:
                    text = resources.getQuantityString(changeToOn ? R.plurals.Cameras_SetParamMode_NotifyBar_notification_on : R.plurals.Cameras_SetParamMode_NotifyBar_notification_off, camerasAboutChanged, camerasAboutChanged);
                    break;
                default:
                    throw new RuntimeException("Unknown camera param mode");
            }
            new BottomNotification(context, R.id.notifications_wrapper, text, null)
                    .setDuration(5 * 1000)
                    .setPosition(BottomNotification.NotificationPosition.Bottom)
                    .display();
        }
    }

    /**
     * With an explicit selection that is empty, a plain message dialog is shown and no action menu
     * opens. In all-cameras mode the menu opens even when the map is empty.
     */
    public static void showCamerasActionsDialog(final Context context, final CamerasViewWithSelection camerasView, final CameraMap selectedCameras, final NotificationSettingsInteractor notificationSettingsInteractor, final boolean isAllCameras, final User user) {
        if(!isAllCameras && selectedCameras.isEmpty()) {
            new MaterialDialog.Builder(context)
                    .content(R.string.vCameras_txtNoCameras)
                    .onPositive((dialog, which) -> dismissDialog(dialog, which))
                    .cancelable(true)
                    .show();
            return;
        }
        // The offered actions depend on the selected cameras, the user and the notification
        // settings; the array's values become the menu items.
        final SparseArray actions = CameraFilters.getCamerasActions(context, selectedCameras, user, notificationSettingsInteractor);
        int cameras = selectedCameras.size();
        CharSequence cameraCount;
        log.debug("cameras count: " + cameras + ", isAllCameras: " + isAllCameras);
        // When all cameras are chosen, a fixed "all" title is used instead of a count.
        if(isAllCameras) {
            cameraCount = context.getString(R.string.Cameras_QuickActions_OnSelectedCameras_title_all);
        } else {
            cameraCount = context.getResources().getQuantityString(R.plurals.Cameras_QuickActions_OnSelectedCameras_title_n, cameras, cameras);
        }

        new MaterialDialog.Builder(context)
                .title(cameraCount)
                .titleColorRes(R.color.colorPrimaryText)
                .items(AppUtils.toList(actions))
                .itemsColorRes(R.color.colorPrimaryText)
                .itemsCallback((dialog, view, which, text) -> onAllCamerasActionSelected(actions, context, camerasView, selectedCameras, isAllCameras, dialog, view, which, text))
                .negativeText(R.string.vProgress_btnCancel).show();
    }

    /**
     * A shared entry point for the group menu and outside callers.
     */
    public static void applyParamToCameras(final Context context, final CamerasViewWithSelection camerasView, int cameraParamMode, boolean changeToOn, final CameraMap selectedCameras, boolean isAllCameras) {
        // Keeps only cameras that can change in the requested way; in notifications mode this is
        // the whole selection.
        CameraMap changeParamCameras = selectedCameras.filterEntries(entry -> matchesModeFilter(cameraParamMode, changeToOn, entry));
        // If nothing can change, the dialog lists the whole original selection, not the empty
        // filtered map.
        if(changeParamCameras.isEmpty()) {
            showUnsupportedCamerasDialog(context, selectedCameras, cameraParamMode);
            return;
        }
        if(changeToOn) {
            // Turning on has no timer, so it is sent at once with interval 0.
            camerasView.setCamerasMode(cameraParamMode, true/* = changeToOn */, 0, changeParamCameras);
        } else {
            CharSequence title;
            if(isAllCameras) {
                // all cameras selected
                title = context.getString(cameraParamMode == 0 ? R.string.Cameras_SetParamMode_dialog_title_cameras_turn_off_all : R.string.Cameras_SetParamMode_dialog_title_notifications_turn_off_all);
            } else {
                // The title counts only the cameras that will actually change, which can be fewer
                // than were selected.
                int cameras = changeParamCameras.size();
                title = context.getResources().getQuantityString(cameraParamMode == 0 ? R.plurals.Cameras_SetParamMode_dialog_title_cameras_turn_off_n : R.plurals.Cameras_SetParamMode_dialog_title_notifications_turn_off_n, cameras, cameras);
                if(cameraParamMode == 0) {
                    // Even after filtering, the whole filtered set may lack power support; then
                    // only the unsupported dialog is shown and no interval is offered. This check
                    // is skipped in all-cameras mode.
                    CameraMap unsupportedCameras = CameraFilters.getPowerUnsupportedCameras(changeParamCameras);
                    if(unsupportedCameras.size() == changeParamCameras.size()) {
                        log.debug("all unsupported");
                        showUnsupportedCamerasDialog(context, unsupportedCameras, cameraParamMode);
                        return;
                    }
                }
            }
            // The interval callback receives the filtered map captured here, so a later change to
            // the selection does not affect it.
            new MaterialDialog.Builder(context)
                    .title(title)
                    .titleColorRes(R.color.colorPrimaryText)
                    .items(CameraFilters.getTurnOffIntervalNames(context))
                    .itemsColorRes(R.color.colorPrimaryText)
                    .itemsCallback((dialog, view, which, text) -> onAllCamerasTimedOffSelected(camerasView, cameraParamMode, changeParamCameras, dialog, view, which, text))
                    .negativeText(R.string.vProgress_btnCancel).show();
        }
    }

    /**
     * Single-camera path from the action menu, with no callbacks for the unsupported or cancel
     * cases.
     */
    private static void applyParamToCamera(final Context context, final CameraRequestExecutor camerasView, final int cameraParamMode, final boolean changeToOn, final Server server, final Camera camera) {
        showCameraParamDialog(context, camerasView, cameraParamMode, changeToOn, server, camera, null, null);
    }

    /**
     * Either changes the parameter at once (turning on) or shows an error or interval dialog
     * (turning off). The two Runnables are optional and are skipped when null.
     */
    public static void showCameraParamDialog(final Context context, final CameraRequestExecutor camerasView, final int cameraParamMode, final boolean changeToOn, final Server server, final Camera camera, final Runnable onPowerIsNotSupported, final Runnable onCancelTimeSelection) {
        CharSequence title;
        if(changeToOn){
            switch(cameraParamMode) {
                case 0:
                    camerasView.setPowerEnabled(true, 0, server, camera, null);
                    break;
                case 1:
                    camerasView.setNotificationsEnabled(true, 0, server, camera, null);
                    break;
                default:
                    log.warn("wrong mode: " + cameraParamMode);
                    break;
            }
        } else {
            // Only power has this support check; notification off requests always go on to the
            // interval list.
            if(cameraParamMode == 0 && !CameraFilters.canTurnOff(server, camera)) {
                if(onPowerIsNotSupported != null) {
                    // Runs before the error dialog is built, so the caller can react before the
                    // dialog appears.
                    onPowerIsNotSupported.run();
                }
                String resMessage;
                // The server and its info are null-checked here, so a missing server gets the
                // generic server message.
                if(server != null && server.getServerInfo() != null && server. getServerInfo().isEmbedded()) {
                    resMessage = context.getString(R.string.Cameras_SetParamMode_no_feature_embedded_msg);
                } else {
                    resMessage = PlaceholderStrings.getString(R.string.Cameras_SetParamMode_no_feature_server_msg, context);
                }
                new MaterialDialog.Builder(context)
                        .title(R.string.errTitleUnknownError)
                        .content(resMessage)
                        .negativeText(R.string.vError_btnOk)
                        .show();
            } else {
                Resources resources = context.getResources();
                switch(cameraParamMode) {
                    case 0:
                        title = resources.getString(R.string.Cameras_CameraActionsDialog_turn_off);
                        break;
                    case 1:
                        title = resources.getString(R.string.Cameras_CameraActionsDialog_notifications_turn_off);
                        break;
                    default:
                        // An unknown mode still shows the interval dialog, with an empty title.
                        title = "";
                        log.warn("wrong mode: " + cameraParamMode);
                        break;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title(title)
                        .titleColorRes(R.color.colorPrimaryText)
                        .items(CameraFilters.getTurnOffIntervalNames(context))
                        .itemsColorRes(R.color.colorPrimaryText)
                        .itemsCallback((dialog, view, which, text) -> onCameraTimedOffSelected(cameraParamMode, camerasView, server, camera, dialog, view, which, text))
                        .negativeText(R.string.vProgress_btnCancel);
                // The cancel button, back and a tap outside cancel the dialog; choosing an interval only dismisses it.
                if(onCancelTimeSelection != null) {
                    builder.cancelListener((dialog) -> runOnDismiss(onCancelTimeSelection, dialog));
                }
                builder.show();
            }
        }
    }

    /**
     * Adapts the cancel listener to a plain Runnable; the dialog argument is not used.
     */
    private static void runOnDismiss(Runnable onCancelTimeSelection, DialogInterface dialog) {
        onCancelTimeSelection.run();
    }

    /**
     * Each camera becomes a bullet line of its name, and the lines are joined with newlines. The
     * title's plural uses the number of names, which equals the map's entry count.
     */
    public static void showUnsupportedCamerasDialog(Context context, CameraMap changeParamCameras, int cameraParamMode) {
        List<String> nameList = new ArrayList<>();
        for(Map.Entry<String, Pair<Server, Camera>> cameraEntry: changeParamCameras.getEntries()) {
            Camera camera = cameraEntry.getValue().getSecond();
            nameList.add(context.getString(R.string.bullet) + " " + camera.getName());
        }
        String message = AppUtils.joinWithGlue(nameList.toArray(new String[1]), "\n", "<unknown>");
        String title = CameraDialogs.getParamModeTitle(context, cameraParamMode, nameList.size());
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .negativeText(R.string.vError_btnOk)
                .show();
    }
}
