/*
 * Drives turning do-not-disturb alerts on or off for the app user, with dialogs around the network
 * calls. create builds a controller for one direction and starts it at once. Enabling first asks
 * for a period in an action sheet: a positive number of hours becomes a temporary global mute, and
 * zero or fewer hours sets the DND field. Disabling removes a temporary mute if the user has one,
 * and otherwise clears the DND field. Each call shows a progress dialog while prepared, refreshes
 * the user on success and shows a retry dialog on failure.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.utility.cameras.CameraFilters;
import com.zentarix.client.widget.ActionSheetDialog;
import com.zentarix.client.widget.MenuItemAdapter;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.v4.Api4Service;

import com.zentarix.client.model.data.AppUserRepository;

import locator.ServiceLocator;

import app.livedata.LiveDataExtensionsKt;

import logging.Logger;

import kotlin.Unit;

import android.graphics.drawable.Drawable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DndController {
    private final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Error-dialog buttons: onPositive retries via onConfirmDnd, and onNegative only closes the
     * dialog. Both are built by create.
     */
    private final MaterialDialog.SingleButtonCallback onNegative;
    private final MaterialDialog.SingleButtonCallback onPositive;

    private final Context context;
    private final boolean enable;
    private final AppUserRepository appUserRepository;

    /**
     * Open dialogs, kept so that dismissDialogs can close whichever are still showing.
     */
    private ActionSheetDialog<?> periodDialog;
    private MaterialDialog progressDialog;
    private MaterialDialog errorDialog;

    private DndController(
            final Context context,
            final

            MaterialDialog.SingleButtonCallback onPositive,
            MaterialDialog.SingleButtonCallback onNegative,
            final boolean enable,
            AppUserRepository appUserRepository
    ) {
        this.onNegative = onNegative;
        this.onPositive = onPositive;

        this.context = context;
        this.enable = enable;
        this.appUserRepository = appUserRepository;
    }

    /**
     * Sends the DND flag as a one-field user update. With enable true this is the path for a
     * period of zero or fewer hours; with false it is the path when the user is not temporarily
     * muted.
     */
    private void pushDndValue() {
        final Map<String, Boolean> data = new LinkedHashMap<>();
        User.addDndValueToMap(data, enable);

        NetworkCall<Void> disableTask =
                NetworkSdkLookupKt.getNetworkSdk(this).getApi4Service().updateUserFields(data);

        disableTask.enqueue(this::onUpdateCallback);
    }

    /**
     * Takes milliseconds. The disable path in start passes 0, which goes unused because enable is
     * false.
     */
    private void muteAlertsTemporarily(long duration) {
        Api4Service api4Service = NetworkSdkLookupKt.getNetworkSdk(this).getApi4Service();
        // With enable false the duration is ignored and the temporary mute is removed. The call
        // takes seconds, the duration is in milliseconds.
        NetworkCall<Void> disableTask =
                enable
                        ? api4Service.muteAlertsTemporaryGlobally(TimeUnit.MILLISECONDS.toSeconds(duration))
                        : api4Service.removeTemporaryAlertsMuteGlobally();

        disableTask.enqueue(this::onMuteCallback);
    }

    /**
     * if dnd is enabled or user muted push notifications temporarily return true
     */
    public static boolean isDndOrMuted(User user) {
        // A null user counts as neither in DND nor muted.
        if (user != null) {
            return user.isDndEnabled() || user.isTemporaryMuted();
        } else {
            return false;
        }
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function that finishOnResult takes.
     */
    private Unit dismissAfterUpdate() {
        dismissDialogs();
        return Unit.INSTANCE;
    }

    /**
     * Only PREPARED, SUCCEEDED and FAILED are handled; any other status is ignored.
     */
    private void onUpdateCallback(NetworkCall call, CallStatusListener.CallStatus callStatus, Void result, NetworkError networkError) {
        switch (callStatus) {
            case PREPARED:
                showProgressDialog(call);
                break;

            case SUCCEEDED:
                // Asks the repository for a fresh user, then leaves closing the dialogs to
                // finishOnResult on the user LiveData.
                appUserRepository.requestUserUpdate();
                LiveDataExtensionsKt.finishOnResult(appUserRepository.getAppUserLiveData(), this::dismissAfterUpdate);
                break;

            case FAILED:
                // The dialogs are closed before the error dialog opens, so the progress dialog
                // does not stay underneath it.
                dismissDialogs();
                showErrorDialog(networkError);
        }
    }

    private Unit dismissAfterUnmute() {
        dismissDialogs();
        return Unit.INSTANCE;
    }

    /**
     * Follows the same flow as onUpdateCallback for the mute and unmute calls, and also logs a
     * failure.
     */
    private void onMuteCallback(NetworkCall call, CallStatusListener.CallStatus callStatus, Void result, NetworkError networkError) {
        if (callStatus == CallStatusListener.CallStatus.PREPARED) {
            showProgressDialog(call);
        } else if (callStatus == CallStatusListener.CallStatus.SUCCEEDED) {
            appUserRepository.requestUserUpdate();
            LiveDataExtensionsKt.finishOnResult(appUserRepository.getAppUserLiveData(), this::dismissAfterUnmute);
        } else if (callStatus == CallStatusListener.CallStatus.FAILED) {
            logger.log("temp mute: err " + networkError);
            dismissDialogs();
            showErrorDialog(networkError);
        }
    }

    private static void cancelCall(NetworkCall call, MaterialDialog dialog, DialogAction which) {
        call.cancel();
    }

    private void onPeriodSelected(DialogInterface dialog, int which) {
        // The tapped row index is used directly on CameraFilters.hours, so that array must line up
        // with the names from getPeriodNames.
        long hours = CameraFilters.hours[which];
        // Uses long arithmetic because hours is a long. For example, 8 hours gives 8 * 3,600,000 =
        // 28,800,000 ms, which is sent as 28,800 seconds.
        final long hoursInMillis = hours * 60 * 60 * 1000L;

        if (hoursInMillis > 0) {
            muteAlertsTemporarily(hoursInMillis);
        } else {
            pushDndValue();
        }
        dialog.dismiss();
    }

    /**
     * Retry starts a whole new controller with the same enable value, so enabling shows the period
     * sheet again.
     */
    private static void onConfirmDnd(boolean enable, Context context, AppUserRepository appUserRepository, MaterialDialog dialog, DialogAction which) {
        create(enable, context, appUserRepository);
        dialog.dismiss();
    }


    private static void onDismissClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void showErrorDialog(final NetworkError networkError) {
        String message = NetworkErrorMessage.getMessage(networkError, !enable ? R.string.DND_failed_dialog_message_on : R.string.DND_failed_dialog_message_off, context);
        errorDialog = new MaterialDialog.Builder(context)
                .title(R.string.errTitleUnknownError)
                .content(message)
                .positiveText(R.string.vEvents_errBtnRetry)
                .negativeText(R.string.DND_failed_dialog_button_negative)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .show();
    }

    /**
     * Cancelling from this dialog cancels the call that reported PREPARED.
     */
    private void showProgressDialog(final NetworkCall<?> call) {
        logger.log("mContext = " + context + ", type " + context.getClass());
        progressDialog = new MaterialDialog.Builder(context)
                .content(enable ? R.string.DND_progress_dialog_message_off : R.string.DND_progress_dialog_message_on)
                .progress(true, 0)
                .negativeText(R.string.vProgress_btnCancel)
                .onNegative((dialog, which) -> cancelCall(call, dialog, which))
                .show();
    }

    /**
     * The callbacks capture enable, context and the repository so that a retry can rebuild the
     * same request. The controller is started before it is returned.
     */
    public static DndController create(final boolean enable, final Context context, final AppUserRepository appUserRepository) {
        DndController controller = new DndController(
                context,
                (dialog, which) -> onConfirmDnd(enable, context, appUserRepository, dialog, which),
                (dialog, which) -> onDismissClick(dialog, which),
                enable,
                appUserRepository
        );

        controller.start();
        return controller;
    }

    /**
     * Always returns true; create ignores the value.
     */
    private boolean start() {
        if (enable) {
            String[] array = CameraFilters.getPeriodNames(context);

            // Each row carries a name only, with no icon.
            ArrayList<Pair<String, Drawable>> dialogValues = new ArrayList<>(array.length);

            for (String s : array) {
                dialogValues.add(new Pair<>(s, null));
            }
            periodDialog = new ActionSheetDialog.ActionSheetBuilder(context)
                    .setTitleRes(R.string.DND_period_dialog_title)
                    .setAdapter(new MenuItemAdapter(context, dialogValues))
                    .setClickListener((dialog, which) -> onPeriodSelected(dialog, which))
                    .show();
        } else {
            // switch off alerts
            User user = appUserRepository.getUserOrNull();
            // When there is no user, or the user is not temporarily muted, the DND field is
            // cleared instead.
            if (user != null && user.isTemporaryMuted()) {
                muteAlertsTemporarily(0L);
            } else {
                pushDndValue();
            }
        }
        return true;
    }

    /**
     * Each field is nulled after it is dismissed, so a second call finds nothing left to dismiss.
     */
    public void dismissDialogs() {
        if (periodDialog != null) {
            periodDialog.dismiss();
            periodDialog = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }
}
