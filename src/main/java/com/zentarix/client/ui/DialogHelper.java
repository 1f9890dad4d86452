/*
 * Static helpers that build and show the app's dialogs on the MaterialDialog builder, plus one
 * platform AlertDialog for unsaved settings. The error entry points all funnel through
 * showErrorDialog, which picks default button texts, wires retry and skip to a DialogListener, and
 * formats the message from a device id. Progress dialogs are built by buildCancellableDialog and
 * wrapped in a ProgressHandle, which owns the dialog until it is dismissed. The remaining helpers
 * build one dialog each from resource ids or text and return it, so callers can keep a reference
 * to close it later.
 */
package com.zentarix.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.sdk.network.data.error.NetworkError;

public class DialogHelper {

    /**
     * Resolves the message resource to text and shows it as a cancelable unknown-error dialog; the
     * string is then used as a format that receives devId.
     */
    public static void showErrorMessageRes(Context context, int devId, int messageResId, final DialogListener listener, int retryTextRes, int skipTextRes) {
        showError(context, devId, context.getString(messageResId), listener, retryTextRes, skipTextRes);
    }

    /**
     * Builds and shows the error dialog behind every error entry point here. The positive button
     * calls listener.onRetry and the negative button calls listener.onSkip; a null listener leaves
     * both buttons only closing the dialog. withSkip controls only whether back or an outside tap
     * can cancel it, since the skip button is added either way.
     */
    public static void showErrorDialog(Context context, int devId, String format, int titleRes,
                                       final DialogListener listener, int retryTextRes, int skipTextRes, boolean withSkip) {
        // A zero skipTextRes or retryTextRes means the caller wants the default text, so callers
        // can pass 0 instead of a resource id.
        final int actualTextRes = (skipTextRes != 0) ? skipTextRes : R.string.Cameras_SetParamMode_failed_dialog_skip;
        if (retryTextRes == 0) {
            retryTextRes = R.string.vEvents_errBtnRetry;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(titleRes);
        builder
                .negativeText(actualTextRes)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onSkip();
                        }
                    }
                })
                .cancelable(withSkip)
                .autoDismiss(true);
        // Cancelling through back or an outside tap is reported as a skip, so a listener sees the
        // same outcome as pressing the negative button.
        if (listener != null) {
            builder.cancelListener(dialog1 -> notifySkip(listener, dialog1));
        }
        builder
                .positiveText(retryTextRes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (listener != null) {
                            listener.onRetry();
                        }
                    }
                });
        // Integer.MAX_VALUE marks a message that is already complete, as showFatalError passes, so
        // format is shown verbatim and not formatted.
        if (devId == Integer.MAX_VALUE) {
            builder.content(format);
        } else {
            // A null format falls back to the unknown-error text with devId filled in. Otherwise
            // format must take devId as its argument: with "Camera %d failed" and devId 7 the
            // content reads "Camera 7 failed".
            builder.content((format == null)
                    ? PlaceholderStrings.getFormattedString(context, R.string.errMsgUnknownError, devId)
                    : String.format(format, devId)
            );
        }
        builder.show();
    }

    /**
     * Cancelable unknown-error dialog whose message is formatted with devId.
     */
    public static void showError(Context context, int devId, String format, final DialogListener listener, int retryTextRes, int skipTextRes) {
        showUnknownErrorDialog(context, devId, format, listener, retryTextRes, skipTextRes, true);
    }

    /**
     * Fixes the title to the unknown-error text; the other arguments pass through to
     * showErrorDialog unchanged.
     */
    static void showUnknownErrorDialog(Context context, int devId, String format, final DialogListener listener, int retryTextRes, int skipTextRes, boolean withSkip) {
        showErrorDialog(context, devId, format, R.string.errTitleUnknownError, listener, retryTextRes, skipTextRes, withSkip);
    }

    /**
     * Shows format as is and cannot be cancelled by back or an outside tap, so the user must
     * choose retry or skip.
     */
    public static void showFatalError(Context context, String format, final DialogListener listener, int retryTextRes, int skipTextRes) {
        showUnknownErrorDialog(context, Integer.MAX_VALUE, format, listener, retryTextRes, skipTextRes, false);
    }

    /**
     * Builds the handle and shows it at once; keep the handle to close the dialog later through
     * dismiss.
     */
    public static ProgressHandle showProgressDialog(Context context, int content, Runnable runnable, boolean dismissable) {
        final ProgressHandle handle = new ProgressHandle(context, content, runnable, dismissable);
        handle.show();
        return handle;
    }

    /**
     * Returns the dialog built but not shown, with autoDismiss on and back or outside taps
     * ignored.
     */
    public static MaterialDialog showCancellableDialog(Context context, int titleRes, CharSequence content, final Runnable negativeCallback) {
        return buildCancellableDialog(context, titleRes, content, negativeCallback, true, false);
    }

    /**
     * Indeterminate progress dialog with a single cancel button. A titleRes of 0 gives no title,
     * and negativeCallback, if not null, runs when cancel is pressed.
     */
    public static MaterialDialog buildCancellableDialog(Context context, int titleRes, CharSequence content,
                                                        final Runnable negativeCallback, boolean autoDismiss, boolean isDismissable) {
        return new MaterialDialog.Builder(context)
                .title(titleRes == 0 ? null : context.getString(titleRes))
                .content(content)
                .progress(true, 0)
                .cancelable(isDismissable)
                .autoDismiss(autoDismiss)
                .negativeText(R.string.vProgress_btnCancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (negativeCallback != null) negativeCallback.run();
                    }
                })
                .build();
    }

    /**
     * Returns the dialog created but not shown, and back cannot close it, so one of the three
     * buttons must be pressed. Save runs its action before cancelling, Don't Save cancels before
     * running its action, and Cancel only dismisses, so it skips any cancel listener on the
     * dialog.
     */
    public static Dialog showSettingsChangedDialog(Context context, final Runnable onSave, final Runnable onDontSave, final Runnable onCancel) {
        return new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(R.string.settingsChangedAlert_message)
                .setPositiveButton(R.string.settingsChangedAlert_positiveButton, (dialog, which) -> runAndCancel(onSave, dialog, which))
                .setNeutralButton(R.string.settingsChangedAlert_neutralButton, (dialog, which) -> cancelAndRun(onDontSave, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissAndRun(onCancel, dialog, which))
                .setCancelable(false)
                .create();
    }

    /**
     * Two-button dialog whose positive button runs callback; the system "no" button only closes
     * it.
     */
    public static MaterialDialog showPositiveDialog(Context context, int titleRes,
                                                    int messageRes, int buttonRes, final Runnable callback) {
        return new MaterialDialog.Builder(context)
                .title(titleRes)
                .content(messageRes)
                .positiveText(buttonRes)
                .negativeText(android.R.string.no)
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.run();
                    }
                })
                .show();
    }

    /**
     * A null title or message is left out, and null button texts fall back to the system yes and
     * no strings. Only the positive button runs an action.
     */
    public static MaterialDialog showYesNoDialog(Context context, CharSequence title, CharSequence message,
                                                 CharSequence positiveText, CharSequence negativeText,
                                                 final Runnable runOnPositive) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (title != null) {
            builder.title(title);
        }
        if (message != null) {
            builder.content(message);
        }

        if (positiveText != null) {
            builder.positiveText(positiveText);
        } else {
            builder.positiveText(android.R.string.yes);
        }

        if (negativeText != null) {
            builder.negativeText(negativeText);
        } else {
            builder.negativeText(android.R.string.no);
        }

        return builder
                .autoDismiss(true)
                .onPositive((dialog, which) -> runOnPositive(runOnPositive, dialog, which))
                .show();
    }

    /**
     * The dialog argument is unused; only the listener is told.
     */
    private static void notifySkip(DialogListener listener, DialogInterface dialogInterface) {
        listener.onSkip();
    }

    private static void runAndCancel(Runnable onSave, DialogInterface dialog, int which) {
        onSave.run();
        dialog.cancel();
    }

    private static void cancelAndRun(Runnable onDontSave, DialogInterface dialog, int which) {
        dialog.cancel();
        onDontSave.run();
    }

    /**
     * dismiss, unlike cancel, does not fire the dialog's cancel listener; onCancel may be null.
     */
    private static void dismissAndRun(Runnable onCancel, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (onCancel != null) onCancel.run();
    }

    private static void runOnPositive(Runnable runOnPositive, MaterialDialog dialog, DialogAction which) {
        runOnPositive.run();
    }

    /**
     * -1 is the marker for "no title", which showMessageWithTitle checks.
     */
    public static MaterialDialog showMessage(Context context, int resId) {
        return showMessageWithTitle(context, resId, -1);
    }

    /**
     * Either id set to -1 becomes null, so the title or the message is left out.
     */
    public static MaterialDialog showMessageWithTitle(Context context, int resId, int titleId) {
        return showOkDialog(context,
                resId != -1 ? context.getString(resId) : null,
                titleId != -1 ? context.getString(titleId) : null);
    }

    /**
     * The only button is OK, placed on the negative slot with no callback, so a press only closes
     * the dialog through autoDismiss.
     */
    public static MaterialDialog showOkDialog(Context context, CharSequence message, String titleString) {
        MaterialDialog.Builder alertDialogBuilder = new MaterialDialog.Builder(context);
        if (titleString != null) {
            alertDialogBuilder.title(titleString);
        }

        return alertDialogBuilder
                .content(message)
                .negativeText(android.R.string.ok)
                .autoDismiss(true)
                .show();
    }

    /**
     * With no buttonRunnable the button closes the dialog; with one, the runnable runs and
     * autoDismiss closes it.
     */
    public static MaterialDialog showDialogWithButton(Context context, String message, String title, int buttonCaption, final Runnable buttonRunnable) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .negativeText(buttonCaption)
                .autoDismiss(true)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (buttonRunnable != null) {
                            buttonRunnable.run();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Network error dialog whose text comes from NetworkErrorMessage for the given status and
     * retryMessageRes. A null titleRes uses the unknown-error title, and a null
     * positiveButtonTextRes leaves out the retry button. Unlike showErrorDialog, cancelling with
     * back sets no cancel listener, so it does not call onSkip.
     */
    public static MaterialDialog showNetworkErrorDialog(Context context, NetworkError status,
                                                        Integer titleRes, int retryMessageRes, final DialogListener listener,
                                                        Integer positiveButtonTextRes,
                                                        int negativeButtonTextRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(titleRes == null ?
                        R.string.errTitleUnknownError :
                        titleRes
                );
        builder.negativeText(negativeButtonTextRes).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        }).cancelable(true).autoDismiss(true);
        if (positiveButtonTextRes != null) {
            builder.positiveText(positiveButtonTextRes).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
        }
        builder.content(NetworkErrorMessage.getMessage(status, retryMessageRes,context));
        // Built and then shown in separate steps so the same instance can be returned to the
        // caller.
        MaterialDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * Outcome of an error dialog: onRetry comes from the positive button, and onSkip from the
     * negative button or, in showErrorDialog, from cancelling.
     */
    public interface DialogListener {
        void onRetry();

        void onSkip();
    }

    /**
     * Empty defaults so a caller overrides only the callback it cares about.
     */
    public static abstract class DialogListenerAdapter implements DialogListener {

        @Override
        public void onRetry() {
        }

        @Override
        public void onSkip() {
        }

    }

    /**
     * Owns one progress dialog from construction until dismiss; afterwards both methods do
     * nothing, so a handle cannot be shown again.
     */
    public static class ProgressHandle {
        private MaterialDialog dialog;

        private ProgressHandle(Context context, int content, final Runnable runnable, boolean dismissable) {
            // Title 0 means no title; runnable runs when the cancel button is pressed.
            dialog = buildCancellableDialog(context, 0, context.getString(content),
                    runnable, true, dismissable);
        }

        /**
         * cancel also fires any cancel listener. Clearing the field makes a second dismiss, or a
         * later show, do nothing.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }
    }

}
