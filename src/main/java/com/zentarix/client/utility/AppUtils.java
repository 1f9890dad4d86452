/*
 * Static helpers used across the app: string joining and capitalizing, camera permission and
 * status text, date and relative-time formatting, dialogs that lead to cloud-recording web pages,
 * file, storage and media-scan helpers, and view-tree walking. The recording-proposal path goes
 * from showRecordingProposal, with or without a confirmation dialog, to openSourceEventUrl, which
 * tracks an analytics event and opens a WebUrlBuilder URL in a browser. formatTimestamp underlies
 * the relative-time, mute and offline texts and falls back to formatTimeOptionalSeconds and
 * formatDayAndMonth. The nested ScreenOrientationLock keeps one static lock state tied to the last
 * activity passed in.
 */
package com.zentarix.client.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import androidx.appcompat.app.AlertDialog;
import com.extcam.cameraviewer.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.WebUrlBuilder.UrlSourceEvent;
import com.zentarix.client.utility.kt.FileNameUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;

import app.analytics.event.AnalyticsEvent;
import locator.ServiceLocator;
import logging.Logger;
import app.text.TimeUtils;
import app.analytics.AnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A set of various utility methods.
 *
 */

public class AppUtils {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    /**
     * Fixed US locale keeps the timestamp in buildFileName in ASCII digits whatever the device
     * language; the single instance is shared by every call.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    public static boolean enabled = true;

    public static String joinCommaSeparated(String[] strings) {
        return joinWithGlue(strings, ", ", "");
    }

    /**
     * Nulls become defaultValue and the delimiter goes only between items, so {"a", null, "b"}
     * with ", " and "" gives "a, , b"; an empty array gives "".
     */
    public static String joinWithGlue(String[] strings, String delim, String defaultValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i] != null ? strings[i] : defaultValue);
            if (i < strings.length - 1) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    /**
     * True when the provider does not know the id, so an id that is not loaded yet also counts as
     * unknown.
     */
    public static boolean isCameraUnknown(String cameraId, CamerasProvider provider) {
        return !provider.containsCamera(cameraId);
    }

    /**
     * A camera shared with the user without the right to watch its archive. An unknown camera, or
     * one on the user's own server, is not restricted.
     */
    public static boolean isCameraRestricted(String cameraId, CamerasProvider provider) {
        kotlin.Pair<com.zentarix.sdk.network.data.v4.camera.Server, Camera> entry = provider.getCameraMapErratic().get(cameraId);
        // A missing entry or a camera on a server the user owns is never restricted, whatever its
        // permission list holds.
        if (entry == null || entry.getFirst().isOwner()) {
            return false;
        }
        java.util.List<com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes> permissions = entry.getSecond().getCameraPermissions();
        // A null permission list counts as unrestricted; otherwise either ADMIN or ARCHIVE is
        // enough to lift the restriction.
        return permissions != null
                && !permissions.contains(com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes.ADMIN)
                && !permissions.contains(com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes.ARCHIVE);
    }

    public static boolean isDebuggable(Context context) {
        // Reads the FLAG_DEBUGGABLE bit of the installed package's flags, not the build
        // configuration.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static boolean isValidEmail(CharSequence string) {
        // Null-safe wrapper: null gives false instead of reaching the matcher.
        return string != null && matchesEmailAddress(string.toString());
    }

    public static boolean matchesEmailAddress(String string) {
        // matches() needs the whole string to be one address, so leading or trailing spaces make
        // it fail.
        return Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called back by MediaScannerConnection after a scan; it also broadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE for the resulting uri, and a failed broadcast is only logged.
     */
    private static void sendMediaScanIntent(Context context, String path, final Uri uri) {
        LOG.info("Scanned " + path + ":");
        LOG.info("-> uri=" + uri);

        try {
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            context.sendBroadcast(scanFileIntent);
        } catch (Exception ex) {
            LOG.error("Unable to send ACTION_MEDIA_SCANNER_SCAN_FILE intent");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Positive-button action of the recording proposal dialog: opens the URL first, then closes
     * the dialog.
     */
    private static void openEventLinkAndDismiss(Context context, UrlSourceEvent event, String serverId,
                                                int cameraId, String appVersion, AnalyticsTracker analytics,
                                                DialogInterface dialog, int which) {

        openSourceEventUrl(context, event, serverId, cameraId, appVersion, analytics);
        dialog.cancel();
    }

    public static void showAlert(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so only the OK button closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, AppUtils::dismissDialog);

        builder.create().show();
    }

    public static void openSourceEventUrl(final Context context, final UrlSourceEvent sourceEvent, final String serverId, final int cameraId, final String appVersion, final AnalyticsTracker analytics) {
        AnalyticsEvent eventType = null;

        // CameraConfigure and CameraAdvancedTariffProposalEvent have no case, so they open the URL
        // without tracking any analytics event.
        switch (sourceEvent) {
            case CameraAddCloudRecording:
            case VideoRecordingProposalArchive:
                eventType = AnalyticsEvent.CloudArchive.INSTANCE;
                break;
            case CameraCloudRecordingManage:
                eventType = AnalyticsEvent.CloudRecordingManage.INSTANCE;
                break;
            case VideoRecordingProposalEvents:
                eventType = AnalyticsEvent.VideoRecordingEvents.INSTANCE;
                break;
        }

        if (eventType != null) {
            analytics.trackEvent(eventType);
        }

        // The int camera id is passed as text; the URL includes language, client version and the
        // event name (see WebUrlBuilder.buildRedirectParams).
        String link = WebUrlBuilder.getCloudArchiveUrl(context, sourceEvent, serverId, String.valueOf(cameraId), appVersion);

        Uri uri = Uri.parse(link);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts a plain ACTION_VIEW intent with no flags, so the context passed in must be able
        // to start activities.
        context.startActivity(browserIntent);
    }

    private static long copyStream(InputStream input, OutputStream output) throws IOException {
        // Default buffer of 16 KiB.
        return copyStream(input, output, 16 * 1024);
    }

    /**
     * Does not close either stream; the caller owns both. Returns the number of bytes copied.
     */
    public static long copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        long total = 0;
        byte[] buffer = new byte[bufferSize];

        int bytesRead;
        // Only -1 ends the loop; a read of 0 bytes writes nothing and reads again.
        while ((bytesRead = input.read(buffer)) > -1) {
            output.write(buffer, 0, bytesRead);
            total += bytesRead;
        }
        return total;
    }

    public static void showRecordingProposal(final Context context, final String serverId, final int cameraId,
                                             UrlSourceEvent sourceEvent, boolean forceNoPrompt,
                                             final String appVersion, final AnalyticsTracker analytics) {

        // forceNoPrompt skips the dialog and opens the page at once; otherwise the page opens only
        // if the user confirms.
        if (forceNoPrompt) {
            openSourceEventUrl(context, sourceEvent, serverId, cameraId, appVersion, analytics);
        } else {
            showRecordingProposalDialog(context, sourceEvent, serverId, cameraId, appVersion, analytics);
        }
    }

    public static void removeLayoutListener(ViewTreeObserver viewTreeObserver,
                                            ViewTreeObserver.OnGlobalLayoutListener listener) {
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }

    public static void scanMediaFile(final Context context, File file) {
        // No MIME types are passed (null), so the scanner decides the type from the file itself.
        MediaScannerConnection.scanFile(
                context,
                new String[]{file.getAbsolutePath()},
                null,
                (path, uri) -> sendMediaScanIntent(context, path, uri));
    }

    public static Bitmap rotateBitmap(Bitmap b, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the result; for angles that are not multiples of 90 the new
        // bitmap is larger to hold the rotated corners.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    public static void setBackground(View control, Drawable drawable) {
        ViewCompat.setBackground(control, drawable);
    }

    /**
     * Parses the text as HTML and turns on LinkMovementMethod, without which the links would show
     * but not respond to taps.
     */
    private static void setLinkifiedHtml(TextView control, String text) {
        control.setText(Html.fromHtml(text));
        control.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds "day month" or "month day" in the order the locale's MEDIUM date format uses, with a
     * short month name in title case.
     */
    @SuppressWarnings("deprecation")
    private static String formatDayAndMonth(Context context, Date dt) {
        Locale locale = context.getResources().getConfiguration().locale;
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale);

        FieldPosition dayPos = new FieldPosition(DateFormat.DATE_FIELD);
        FieldPosition monthPos = new FieldPosition(DateFormat.MONTH_FIELD);
        StringBuffer buff = new StringBuffer();
        // Formatting twice with separate FieldPositions records where the day and the month begin
        // in the locale pattern; only those positions are used, not the text.
        format.format(dt, buff, dayPos);
        buff.setLength(0);
        format.format(dt, buff, monthPos);

        DateFormat monthFormat = new SimpleDateFormat("MMM", locale);
        String monthName = monthFormat.format(dt);
        // Forces title case, e.g. "JAN" or "jan" becomes "Jan"; an empty month name would throw
        // here.
        monthName = monthName.substring(0, 1).toUpperCase(locale) + monthName.substring(1).toLowerCase(locale);

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(dt);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        // A day field before the month field, as in many European locales, gives "5 Jan";
        // otherwise "Jan 5".
        if (dayPos.getBeginIndex() < monthPos.getBeginIndex()) {
            return day + " " + monthName;
        } else {
            return monthName + " " + day;
        }
    }


    public static void showRecordingProposalDialog(final Context context, final UrlSourceEvent sourceEvent, final String serverId, final int cameraId,
                                                   final String appVersion, final AnalyticsTracker analytics) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Empty title; the negative button just cancels, the positive one opens the
        // cloud-recording URL through openEventLinkAndDismiss.
        builder.setTitle("")
                .setMessage(context.getString(R.string.cloudRecordingProposal))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cloudRecordingProposalCancelButton), AppUtils::cancelDialog)
                .setPositiveButton(context.getString(R.string.cloudRecordingProposalOkButton),
                        (dialog, which) -> openEventLinkAndDismiss(context, sourceEvent,
                                serverId, cameraId, appVersion, analytics, dialog, which));

        builder.create().show();
    }

    public static String formatDateOrToday(Context context, Date dt) {
        // Checks the local calendar day, so a future time on the same day also gives the "today"
        // word.
        if (DateUtils.isToday(dt.getTime())) {
            return context.getString(R.string.todayWord);
        } else {
            return formatDayAndMonth(context, dt);
        }
    }

    public static void setTextWithHtml(TextView control, String text) {
        // Only text containing "href" is parsed as HTML; other text, even with tags, is shown as
        // plain text.
        if (text.contains("href")) {
            setLinkifiedHtml(control, text);
        } else {
            control.setText(text);
        }
    }

    public static String formatTimeWithSeconds(Context s, Date dt) {
        return formatTimeOptionalSeconds(s, dt, false);
    }

    /**
     * Builds the pattern from the device's 12/24-hour setting: 24-hour gives "HH:mm:ss" or
     * "HH:mm", 12-hour gives "h:mm:ss a" or "h:mm a".
     */
    private static String formatTimeOptionalSeconds(Context s, Date dt, boolean withoutSeconds) {
        String formatString = "h:mm";

        if (android.text.format.DateFormat.is24HourFormat(s)) {
            formatString = "HH:mm";
        }

        String secondInterval = withoutSeconds ? "" : ":ss";
        String amPmInterval = android.text.format.DateFormat.is24HourFormat(s) ? "" : " a";

        formatString = formatString + secondInterval + amPmInterval;

        // The default locale decides the AM/PM marker text.
        SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.getDefault());
        return format.format(dt);
    }

    public static String formatTimeWithoutSeconds(Context s, Date dt) {
        return formatTimeOptionalSeconds(s, dt, true);
    }

    /**
     * Returns null unless a mute end time exists and alerts are temporarily muted.
     */
    public static String getMuteText(NotificationSettings alertSettingsWrapper, Context context) {
        String result = null;

        if (alertSettingsWrapper.getMuteUntil() != null) {
            if (alertSettingsWrapper.isAlertsTemporaryMuted()) {
                // getMuteUntil holds seconds, so it is multiplied by 1000 before Date; e.g. 90
                // becomes 90000 ms.
                Date muteUntil = new Date(((long) alertSettingsWrapper.getMuteUntil()) * 1000);
                long muteUntilTimeInMilliseconds = muteUntil.getTime();
                result = context.getString(R.string.Notifications_OfflineUntil,
                        formatTimestamp(context, muteUntilTimeInMilliseconds, false, true));
            }
        }

        return result;
    }

    public static String getCameraStatusText(Camera vc, CamerasProvider provider, Context context) {
        return buildCameraStatusText(vc, provider, context, true);
    }

    /**
     * Joins the offline or disconnected reason with the unpaid note; e.g. a user-disabled unpaid
     * camera gives "<turned off>, <unpaid>". Null or fake cameras, and cameras with no note, give
     * "".
     */
    public static String buildCameraStatusText(Camera vc, CamerasProvider provider, Context context,
                                               boolean firstCapital) {
        if (vc == null || provider.getCameraMap().isFakeCamera(vc)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // The imitating-offline flag outranks isConnected, so a camera turned off on purpose is
        // never also called disconnected.
        if (vc.isImitatingOffline()) {
            if (vc.isTemporaryOffline()) {
                Date temporaryOfflineUntil = vc.getTemporaryOfflineUntil();
                // A missing end time becomes 0, which formatTimestamp renders as an old date.
                long offlineForMilliseconds = temporaryOfflineUntil != null ? temporaryOfflineUntil.getTime() : 0;
                builder.append(context.getString(R.string.Cameras_OfflineUntil, formatTimestamp(context, offlineForMilliseconds, false, true)));
            } else {
                // AUTO online mode means a schedule turned the camera off; otherwise it was turned
                // off by hand.
                int stringId = AutoValue.AUTO == vc.getOnlineMode() ?
                        R.string.vSettings_txtMonitorStatusTurnedOffByTime :
                        R.string.vSettings_txtMonitorStatusTurnedOff;
                builder.append(context.getString(stringId));
            }
        } else if (!vc.isConnected()) {
            builder.append(context.getString(R.string.vSettings_txtMonitorStatusDisconnected));
        }

        if (!vc.isPaid()) {
            // The comma goes in only when an earlier note exists.
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }

            builder.append(context.getString(R.string.vCameras_txtStatusCameraUnpayed));
        }

        if (!TextUtils.isEmpty(builder)) {
            String text = builder.toString();
            return firstCapital ? capitalizeFirst(text) : text;
        }

        return "";
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Check that Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Values come in SparseArray index order, which is ascending key order; keys are dropped.
     */
    public static <T> List<T> toList(SparseArray<T> array) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

    /**
     * Returns a number of bytes available on the file system that holds the given file.
     */
    public static long getAvailableBytes(File file) {
        return getAvailableBytesAt(file.getPath());
    }

    private static long getAvailableBytesAt(String path) {
        StatFs stat = new StatFs(path);
        return availableBytesOf(stat);
    }

    private static long availableBytesOf(StatFs stat) {
        // Free bytes for an app (available, not all free blocks) are block size times available
        // blocks, both as long to avoid int overflow.
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    /**
     * Null or empty gives ""; only the first character is uppercased, the rest stays as it is.
     */
    public static String capitalizeFirst(String string) {
        String result = "";

        if (string != null && string.length() != 0) {
            char first = string.charAt(0);

            if (Character.isUpperCase(first)) {
                result = string;
            } else {
                result = Character.toUpperCase(first) + string.substring(1);
            }
        }

        return result;
    }

    public static void walkActivityViews(Activity activity, ViewMatcher handler) {
        View root = getContentView(activity);

        walkViews(root, handler);
    }

    /**
     * Depth-first, pre-order. A false from the matcher stops this branch and, through the return
     * value, all remaining siblings and ancestors' siblings too.
     */
    private static boolean walkViews(View root, ViewMatcher handler) {
        boolean walk = false;

        try {
            walk = handler.matches(root);
            // The cast throws for leaf views; the catch below ends their walk, keeping the
            // matcher's result.
            ViewGroup parent = (ViewGroup) root;
            for (int i = 0; walk && i < parent.getChildCount(); i++) {
                walk = walkViews(parent.getChildAt(i), handler);
            }
        } catch (ClassCastException e) {
            // Not a ViewGroup: there are no children to walk
        }

        return walk;
    }

    /**
     * Builds "prefix-yyyy-MM-dd-HH-mm-ss[-suffix]". With a path, the suffix is the file name, its
     * extension replaced when one is given; without a path it is ".ext", giving
     * "prefix-<time>-.ext"; with neither, no suffix.
     */
    public static String buildFileName(String prefix, long millis, String filePath, String extension) {
        final String suffix;

        if (filePath != null && (!kotlin.text.StringsKt.isBlank(filePath))) {
            if (extension != null && !kotlin.text.StringsKt.isBlank(extension)) {
                suffix = FileNameUtilsKt.nameWithoutExtension(filePath) + "." + extension;
            } else {
                suffix = FileNameUtilsKt.fileName(filePath);
            }
        } else {
            if (extension == null || kotlin.text.StringsKt.isBlank(extension)) {
                suffix = "";
            } else {
                suffix = "." + extension;
            }
        }

        String date = FILE_NAME_FORMAT.format(new Date(millis));

        return prefix + "-" +
                date +
                ((suffix != null && (!kotlin.text.StringsKt.isBlank(suffix))) ? "-" + suffix : "");
    }

    public static String formatFileSize(Context context, long bytes) {
        // Zero and negative sizes give a plain "0" without a unit.
        if (bytes <= 0) {
            return "0";
        }

        String[] units = context.getResources().getStringArray(R.array.exported_archive_size_units);

        // The unit index is the base-1024 logarithm, rounded down: 1536 bytes gives 1.06, so index
        // 1, and the value 1536/1024 prints as "1.5" with units[1].
        int unit = (int) (Math.log10(bytes) / Math.log10(1024));

        // At most one decimal, no grouping: 1.25 prints as "1.2" and 3.0 as "3".
        DecimalFormat decimalFormat = new DecimalFormat("###0.#");

        String size = decimalFormat.format(bytes / Math.pow(1024, unit));

        return context.getString(R.string.exported_size_with_unit, size, units[unit]);
    }

    /**
     * Holds a forced orientation that overrides the orientation screens ask for. forcedPortrait
     * null means nothing is forced, true forces portrait and false forces landscape.
     */
    public static class ScreenOrientationLock {

        /**
         * One state for the whole app; getLockState replaces it whenever a different activity is
         * passed in, so the forced value is lost when activities change.
         */
        static LockState lockState;

        public static void lockPortraitIfTv(Activity activity) {
            LockState lockState = getLockState(activity);

            // Set from the portrait_only boolean resource, not from a TV check.
            if (activity.getResources().getBoolean(R.bool.portrait_only)) {
                lockState.forcedPortrait = true;
            }

            reapplyLock(activity);
        }

        public static void lockLandscapeIfTv(Activity activity) {
            LockState lockState = getLockState(activity);

            // On devices with the TV feature this forces landscape, overriding any earlier
            // portrait force.
            if (isTvDevice(activity)) {
                lockState.forcedPortrait = false;
            }

            reapplyLock(activity);
        }

        static LockState getLockState(Activity activity) {
            // State is keyed by activity hashCode, so a recreated activity starts with nothing
            // forced.
            if (lockState == null || lockState.activityHash != activity.hashCode()) {
                lockState = new LockState(activity.hashCode());
            }
            return lockState;
        }

        static class LockState {

            final int activityHash;

            Boolean forcedPortrait;

            LockState(int activityHash) {
                this.activityHash = activityHash;
            }

            private Boolean getForcedOrientation() {
                return forcedPortrait;
            }
        }

        private static boolean isTvDevice(Context context) {
            return context.getPackageManager().hasSystemFeature("com.google.android.tv");
        }

        /**
         * A forced value wins over the argument, so asking for landscape while portrait is forced
         * still locks portrait.
         */
        public static void setOrientation(Activity activity, boolean portrait) {
            LockState lockState = getLockState(activity);

            Boolean forcedOrientation = lockState.getForcedOrientation();

            if (forcedOrientation != null) {
                portrait = forcedOrientation;
                LOG.debug("screen lock: forced to " + (portrait ? "port" : "land"));
            } else {
                LOG.debug("screen lock: locked to " + (portrait ? "port" : "land"));
            }

            activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Does nothing when no orientation is forced; otherwise reapplies it through
         * setOrientation.
         */
        private static void reapplyLock(Activity activity) {
            LockState lockState = getLockState(activity);

            Boolean forcedOrientation = lockState.getForcedOrientation();

            if (forcedOrientation != null) {
                setOrientation(activity, forcedOrientation);
            }
        }

        public static void unlockOrientation(Activity activity) {
            LockState lockState = getLockState(activity);

            Boolean forcedOrientation = lockState.getForcedOrientation();

            // While an orientation is forced the lock stays, and the sensor is not handed back.
            if (forcedOrientation != null) {
                return;
            }

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            LOG.debug("screen lock: unlocked");
        }
    }

    public static View getContentView(Activity activity) {
        // Returns the content frame that holds the activity's own layout, not the whole decor
        // view.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static File getAppStorageDir(Context context) {
        String appFolderName = "Camera Viewer".replaceAll(" ", "\\ ");
        File baseDir = null;

        // Uses shared external storage only when it is mounted and is a directory; otherwise the
        // folder goes under the app's cache dir. The directory is not created here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir.isDirectory()) {
                baseDir = new File(externalDir, appFolderName);
            }
        }

        if (baseDir == null) {
            // Fallback to private app storage
            baseDir = new File(context.getApplicationContext().getCacheDir(), appFolderName);
        }

        return baseDir;
    }

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // Avoids repeating the maker when the model already starts with it (case-sensitive), e.g.
        // maker "Acme" and model "Acme X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    static String getLanguageCode() {
        // Lowercase ISO language of the default locale; WebUrlBuilder puts it in redirector URLs.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public static File collectLogcat(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        File file = new File(path, "logcat" + ".txt");

        try {
            // "-d" dumps the current log buffer and exits, so the copy below ends when the dump
            // ends.
            Process process = Runtime.getRuntime().exec("logcat -d");

            InputStream inputStream = process.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            copyStream(inputStream, fos);

            inputStream.close();
            fos.close();
        } catch (IOException e) {
            LOG.exception(e);
            // null tells the caller no log file was produced.
            file = null;
        }
        return file;
    }

    /**
     * @param s -- context
     * @return screen width in pixels
     */
    public static int getScreenWidth(Context s) {
        Resources resources = s.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return metrics.widthPixels;
    }

    public static String formatTimeAgo(Context context, long timeStamp) {
        return formatTimestampAgo(context, timeStamp, true);
    }

    public static String formatTimestampAgo(Context context, long timeStamp, boolean timeAgo) {
        return formatTimestamp(context, timeStamp, timeAgo, false);
    }

    /**
     * With timeAgo, times under 10 s old (or in the future) are "just now", under 60 s "a minute
     * ago", under an hour rounded minutes; e.g. 150 s gives round(2.5) = 3 minutes. Older times,
     * or timeAgo false, give the time today, "yesterday at", or a date with time.
     */
    public static String formatTimestamp(Context context, long timeStamp, boolean timeAgo, boolean shortFormat) {
        long now = System.currentTimeMillis();
        String result = null;
        if (timeAgo) {
            long duration = now - timeStamp;
            int delta = (int) (duration / 1000); // in seconds
            if (delta < 10) {
                result = context.getString(R.string.cardview_EventTime_JustNow);
            } else if (delta < 60) {
                result = context.getString(R.string.cardview_EventTime_MinuteAgo);
            } else if (delta < TimeUnit.HOURS.toSeconds(1)) {
                int minutes = Math.round(delta / 60f);
                result = context.getResources().getQuantityString(R.plurals.cardview_EventTime_FewMinutesAgo, minutes, minutes);
                if (minutes == 1) {
                    // For one minute the digit is taken out of the plural text so it reads as
                    // words only.
                    result = result.replace("1", "").trim();
                }
            }
        }
        if (result == null) {
            boolean sameDayIncludingPast = TimeUtils.isSameDay(timeStamp, now);

            Date eventTime = new Date(timeStamp);
            String timeString = formatTimeWithoutSeconds(context, eventTime);
            // show date if this is not 'something ago' and not today
            if (!sameDayIncludingPast) {
                // One second before the start of today lies in yesterday, so matching its day
                // means the timestamp is from yesterday.
                boolean isYesterday = TimeUtils.isSameDay(timeStamp, TimeUtils.startOfDay(now) - 1000);
                if (isYesterday) {
                    result = context.getString(R.string.cardview_EventTime_YesterdayAt, timeString);
                } else {
                    if (shortFormat) {
                        // shortFormat puts time then date in one short string; the full form also
                        // passes TimeUtils.formatTime output.
                        result = context.getString(R.string.Utils_DateTime_Short, timeString,
                                AppUtils.formatDateOrToday(context, eventTime));
                    } else {
                        result = context.getString(R.string.cardview_EventTime_Full, AppUtils.formatDateOrToday(context, eventTime),
                                TimeUtils.formatTime(eventTime), timeString);
                    }
                }
            } else {
                result = timeString;
            }
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public static String getUtcOffsetString() {
        // Offset for the current instant, so daylight saving is included; milliseconds are turned
        // into minutes.
        int offsetMinutes = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        int totalMinutesDiff = Math.abs(offsetMinutes);
        int hourDiff = totalMinutesDiff / 60;
        int minuteDiff = totalMinutesDiff % 60;
        // Sign comes from the raw offset and the parts from its absolute value: -330 minutes gives
        // "-05:30", 0 gives "+00:00".
        return String.format("%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", hourDiff, minuteDiff);
    }
}
