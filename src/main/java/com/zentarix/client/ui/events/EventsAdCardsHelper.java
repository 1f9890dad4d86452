/*
 * Inserts ad cards into an event list, binds them to views from array resources, and turns event
 * clips on or off for one camera or for all cameras. seedAdCards adds a placeholder event tagged
 * with an AdCardTarget. inflateAd and bindCard fill the card view and attach the two click
 * listeners, which lead into the static event-clip methods; these may confirm by dialog and then
 * enqueue a network request. An empty serverId with cameraId 0 means all cameras throughout. A
 * static alertShown flag links the dialog's button handlers to its dismiss listener.
 */
package com.zentarix.client.ui.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.common.model.CameraEventEntity;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.legacy.ObjectsRoster;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.cameras.CamerasProvider;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.WebUrlBuilder;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import com.zentarix.client.model.data.AppUserRepository;
import app.analytics.AnalyticsTracker;
import camera.CameraId;
import kotlin.jvm.functions.Function0;
import kotlin.Pair;
import kotlin.Unit;
import locator.ServiceLocator;
import logging.Logger;

import java.util.UUID;

/**
 * Each instance is tied to one camera, or to all cameras through the shorter constructor; the
 * static methods need no instance.
 */
public class EventsAdCardsHelper {

    private static final Logger log = ServiceLocator.get(Logger.class);

    /**
     * Ordinals index R.array.ad_cards_targets in inflateAd, so the order of these constants must
     * match the order of entries in that array.
     */
    public enum AdCardTarget {
        CloudArchive, // Cloud archive card
        Events        // Events card
    }

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that creates the
     * helper; used to defer closing a single-camera Events card.
     */
    private final Handler handler = new Handler();

    /**
     * Set by inflateAd when it received a height of 0, so the caller can apply the height later
     * through isHeightPending and clearHeightPending; volatile so a read on another thread sees
     * the latest write.
     */
    private volatile boolean heightPending = false;

    private final AppUserRepository appUserRepository;
    /**
     * Together with cameraId, an empty string and 0 select all-cameras mode in both click
     * listeners.
     */
    private final String serverId;
    private final int cameraId;
    private final String appVersion;
    private final CamerasProvider camerasProvider;
    /**
     * Invoked after the Events card's actions on failure and cancellation as well as on success,
     * so the list is resynchronized in every such outcome.
     */
    private final Function0<Unit> updateRosterCallback;
    /**
     * Removes the card; runs only on success paths, or when a single-camera Events card is closed.
     */
    private final Function0<Unit> dismissCardListener;
    private final AnalyticsTracker baseAnalytics;

    /**
     * Static, so shared by every instance and dialog: true while the enable-confirmation dialog is
     * open and no button handler has run yet, letting onAlertDismissed run the error callback at
     * most once.
     */
    private static boolean alertShown = false;

    public EventsAdCardsHelper(String serverId, int cameraId, CamerasProvider cameraProvider, AppUserRepository userRepository, String appVersion,
                               Function0<Unit> updateRosterCallback, Function0<Unit> dismissCardListener, AnalyticsTracker baseAnalytics) {
        this.serverId = serverId;
        this.cameraId = cameraId;
        this.appVersion = appVersion;
        this.updateRosterCallback = updateRosterCallback;
        this.dismissCardListener = dismissCardListener;
        this.baseAnalytics = baseAnalytics;
        this.camerasProvider = cameraProvider;
        this.appUserRepository = userRepository;

        log.debug("EventsAdCardsHelper, camera: " + serverId + ":" + cameraId );
    }

    /**
     * The clicked view's tag is the card's event, set by bindCard; its card target decides between
     * the recording proposal and enabling event clips.
     */
    private final View.OnClickListener enableClickListener = new View.OnClickListener() {
        /**
         * Remove AD card and make data sync.
         */
        private void runCallbacks() {
            dismissCardListener.invoke();
            updateRosterCallback.invoke();
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            CameraEventEntity event = (CameraEventEntity) view.getTag();
            AdCardTarget adCard = getCardTarget(event);
            // Show recording proposal for the Cloud Archive card
            if (adCard == AdCardTarget.CloudArchive) {
                AppUtils.showRecordingProposal(context, serverId, cameraId, WebUrlBuilder.UrlSourceEvent.VideoRecordingProposalEvents, true, appVersion, baseAnalytics);
            }
            // Enable Events for All Ad card
            else if (adCard == AdCardTarget.Events) {
                // On success the card is removed and the list refreshed; on cancel or failure only
                // the list is refreshed, so the card stays.
                Runnable yesCallback = () -> runCallbacks();
                Runnable noCallback = () -> updateRosterCallback.invoke();
                // All-cameras mode (from the shorter constructor) goes through setEventClipsForAll
                // with an alert; otherwise the camera must be present in the provider's map.
                if (serverId.equals("") && cameraId == 0) {
                    log.debug("Enable event clips for all");
                    setEventClipsForAll(true, context, appUserRepository, camerasProvider,
                            yesCallback, noCallback, true);
                }
                else {
                    log.debug("Enable event clips for camera " + serverId + ":" + cameraId);
                    Pair<Server, Camera> cameraPair = camerasProvider.getCameraMap().get(CameraId.of(serverId, cameraId));
                    if (cameraPair == null) {
                        log.warn("camera not found in camera map");
                        // A camera the provider no longer knows is handled like a failure: the
                        // list is refreshed and the card kept.
                        noCallback.run();
                        return;
                    }
                    // Passing true opens the confirmation dialog; only a positive answer sends the
                    // request.
                    enableEventClips(context, true, appUserRepository, camerasProvider, cameraPair.getFirst(), cameraPair.getSecond(), yesCallback, noCallback, false);
                }
            }
        }
    };

    /**
     * Passes "", 0 and a null server and camera, which enableForCamera reads as all cameras.
     * Example: value true with withAlert true shows the dialog with the video preview message, and
     * confirming reaches enableGlobally.
     */
    public static void setEventClipsForAll(boolean value, Context context, AppUserRepository appUserRepository,
                                           final CamerasProvider camerasProvider, Runnable onSuccess,
                                           Runnable onError, boolean withAlert) {
        applyEventClipsMode(value, context, appUserRepository, camerasProvider, "", 0, null, null,
                onSuccess, onError, withAlert);
    }


    /**
     * With value true this only shows a dialog: the positive button leads to turnOnEventClips
     * without a second alert, cancel runs onError, and a dismiss with no button also runs onError
     * once. With value false, server and camera must be non-null because their ids are read
     * directly.
     */
    public static void enableEventClips(final Context context, final boolean value, final AppUserRepository appUserRepository,
                                           final CamerasProvider camerasProvider, final Server server,
                                           final Camera camera, final Runnable onSuccess,
                                           final Runnable onError, boolean onlyAll) {

        if (value) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title(R.string.AdCards_Instagram_chooseAll_alert_title)
                    .content(server != null ? R.string.AdCards_Instagram_chooseAll_alert_message :
                                        R.string.appSettings_videopreview_alertMessage)
                    .positiveText(R.string.AdCards_Instagram_alert_button_positive)
                    .negativeText(android.R.string.cancel)
                    .onPositive((dialog, which) -> onAlertConfirmed(server, context, appUserRepository,
                                                           camerasProvider, camera, onSuccess, onError, dialog, which))
                    .onNegative((dialog, which) -> onAlertCancelled(onError, dialog, which))
                    .dismissListener(dialog -> onAlertDismissed(onError, dialog))
                    .autoDismiss(true);
            if (!onlyAll) {
                builder.positiveText(R.string.AdCards_Instagram_alert_button_positive);
            }
            // Set before show so onAlertDismissed can tell a plain dismiss from a button press,
            // whose handlers clear it.
            alertShown = true;
            builder.show();
        }
        else {
            disableEventClips(context, appUserRepository, camerasProvider, server.getId(),
                              camera.getId(), server, camera, onSuccess, onError);
        }
    }

    /**
     * For the Events card in all-cameras mode, closing turns event clips off for all cameras; for
     * a single camera it only removes the card.
     */
    private final View.OnClickListener enableAllClickListener = new View.OnClickListener() {

        private void onEnableAllDone() {
            dismissCardListener.invoke();
            updateRosterCallback.invoke();
        }

        private void onEnableDone() {
            dismissCardListener.invoke();
            updateRosterCallback.invoke();
        }

        @Override
        public void onClick(View closeView) {
            CameraEventEntity event = (CameraEventEntity) closeView.getTag();
            AdCardTarget adCard = getCardTarget(event);
            // Close button of the Events card
            if (adCard == AdCardTarget.Events) {
                if (serverId.equals("") && cameraId == 0) {
                    // Disabling needs no dialog; on success the card is removed, on failure only
                    // the list is refreshed.
                    disableEventClips(closeView.getContext(), appUserRepository, camerasProvider, "", 0, null,
                                      null, () -> onEnableAllDone(), () -> updateRosterCallback.invoke());
                }
                else {
                    // Posted to the handler, so the card is removed on a later pass of the message
                    // loop rather than inside this click callback.
                    handler.post(() -> onEnableDone()); // close card
                }
            }
        }
    };

    /**
     * Turns event clips on or off for a camera, or for all cameras when no camera is given.
     * Shows an alert first when turning on with showAlert set.
     */
    private static void applyEventClipsMode(final boolean turnOn, final Context context, final AppUserRepository appUserRepository,
                                            final CamerasProvider camerasProvider, final String serverId, final int cameraId, final Server server,
                                            final Camera camera, final Runnable onSuccess, final Runnable onError, boolean showAlert) {
        // The alert route ignores serverId and cameraId: the dialog decides by server alone, and
        // its confirm handler comes back here with showAlert false, reaching enableForCamera.
        if (turnOn && showAlert) {
            enableEventClips(context, turnOn, appUserRepository, camerasProvider, server, camera,
                             onSuccess, onError, true);
        }
        else {
            enableForCamera(turnOn, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera, onSuccess, onError);
        }
    }


    /**
     * Valid positions run from 0 to the list size inclusive, and a pos equal to the size appends.
     * Example: with 5 events, pos 5 has no element to compare, so the card is added at the end;
     * pos 0 is skipped when the first item already carries the same target. Returns what addAt
     * reports.
     */
    private boolean seedAdCard(ObjectsRoster<CameraEventEntity> data, EventsAdCardsHelper.AdCardTarget adCard, int pos) {
        int dataSize = data.size();
        if (pos < 0 || pos > dataSize) {
            log.error("EventObject: cannot seed Ad " + adCard + " @ " + pos + " because max position is " + dataSize);
            return false;
        }

        AdCardTarget presentCard = (pos >= dataSize) ? null : getCardTarget(data.get(pos)); // null if pos == dataSize
        if (presentCard == adCard) {
            // ad card already on its place, nothing to do
            log.debug("EventObject: already have the same AD card on this position!");
            return false;
        }

        log.debug("EventObject: seedAd " + adCard + " @ " + pos);
        // A random UUID gives the placeholder an id distinct from real events; the tag set next is
        // what getCardTarget and inflateAd later read.
        String fakeUUID = UUID.randomUUID().toString();
        CameraEventEntity ev = CameraEventEntity.forId(fakeUUID);
        EventsAdapter.setEventTag(ev, adCard);

        return data.addAt(ev, pos);
    }

    void seedAdCards(ObjectsRoster<CameraEventEntity> data, AdCardTarget adCardTarget) {
        log.debug(null);

        // Cloud archive card goes to the end, events card to the top
        if (adCardTarget == AdCardTarget.CloudArchive) {
            seedAdCard(data, adCardTarget, data.size());
        }
        else if (adCardTarget == AdCardTarget.Events) {
            seedAdCard(data, adCardTarget, 0);
        }
    }

    /**
     * The event must carry an AdCardTarget tag, as seedAdCard sets; with any other tag the cast or
     * the ordinal lookup below throws.
     */
    void inflateAd(Context context, EventsAdapter.AdViewHolder adViewHolder, CameraEventEntity event, int height) {
        AdCardTarget adCardTarget = (AdCardTarget) EventsAdapter.getEventTag(event);

        // Apply the height if known, otherwise mark it as pending
        if (height != 0) {
            log.debug("inflateAd - height: " + height);

            // Height is in pixels; the item's layout params are replaced with full parent width
            // and this height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    height);
            adViewHolder.itemView.setLayoutParams(params);
        }
        else {
            heightPending = true;
        }

        TypedArray adCards = null, card = null;

        try {
            // Look up the card resources for the target
            adCards = context.getResources().obtainTypedArray(R.array.ad_cards_targets);
            // Each target needs an entry, since entries are picked by ordinal; a shorter array
            // throws before any view is touched.
            if (adCards.length() < AdCardTarget.values().length) {
                throw new RuntimeException("Not enough cards.");
            }
            TypedValue cardValueRef = new TypedValue();
            // The entry holds a reference to another typed array, the card's own parameters, which
            // is opened next.
            adCards.getValue(adCardTarget.ordinal(), cardValueRef);
            card = context.getResources().obtainTypedArray(cardValueRef.resourceId);
            // bindCard reads indices 0 to 5: title, body, button text, panel color, image and
            // close flag.
            if (card.length() < 6) {
                throw new RuntimeException("Not enough params for card.");
            }

            bindCard(context, adViewHolder, card, event);
        }
        finally {
            if (adCards != null) {
                adCards.recycle();
            }
            if (card != null) {
                card.recycle();
            }
        }
    }

    private void bindCard(Context context, EventsAdapter.AdViewHolder adViewHolder, TypedArray card, CameraEventEntity event) {
        // Title
        TextView title = adViewHolder.titleView();
        title.setTypeface(TypefaceHelper.getMediumTypeface(context));
        title.setText(card.getString(0));

        // Body
        TextView body = adViewHolder.bodyView();
        body.setTypeface(TypefaceHelper.getRegularTypeface(context));
        body.setText(card.getString(1));

        // Action button, hidden when the card has no button text
        String buttonText = card.getString(2);
        Button positiveButton = adViewHolder.positiveButton();
        if (buttonText != null) {
            positiveButton.setTag(event);
            positiveButton.setOnClickListener(enableClickListener);
            positiveButton.setText(buttonText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        // Panel background color
        View panelView = adViewHolder.panel();
        // Defaults to 0, fully transparent, when index 3 holds no color.
        int panelColor = card.getColor(3, 0);
        panelView.setBackgroundColor(panelColor);
        // Removes any listener left on the panel from an earlier bind of this holder.
        panelView.setOnClickListener(null);

        // Image
        ImageView imageView = adViewHolder.imageView();
        // -1 means index 4 has no resource; the image then becomes invisible but keeps its layout
        // space.
        int resImageId = card.getResourceId(4, -1);
        if (resImageId != -1) {
            imageView.setImageResource(resImageId);
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.INVISIBLE);
        }

        // Close button
        View closeButton = adViewHolder.closeButton();
        // The close button is wired only when index 5 is true; it then uses enableAllClickListener
        // with the same event tag.
        if (card.getBoolean(5, false)) {
            closeButton.setTag(event);
            closeButton.setOnClickListener(enableAllClickListener);
        }
        else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Never shows an alert; goes straight to enableForCamera with false.
     */
    private static void disableEventClips(final Context context, final AppUserRepository appUserRepository, final CamerasProvider camerasProvider, final String serverId,
                                         final int cameraId, final Server server, final Camera camera,
                                         final Runnable onSuccess, final Runnable onError) {
        applyEventClipsMode(false, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera,
                            onSuccess, onError, false);
    }

    /**
     * Called from onAlertConfirmed with showAlert false, so the dialog is not shown a second time.
     */
    private static void turnOnEventClips(final Context context, final AppUserRepository appUserRepository, final CamerasProvider camerasProvider,
                                         final String serverId, final int cameraId, final Server server, final Camera camera,
                                         final Runnable onSuccess, final Runnable onError, boolean showAlert) {
        applyEventClipsMode(true, context, appUserRepository, camerasProvider, serverId, cameraId, server, camera,
                            onSuccess, onError, showAlert);
    }

    /**
     * Every early exit runs onError. Server and camera are only checked for null here; the request
     * itself uses serverId and cameraId. Requests are enqueued through BaseActivity.createRequest,
     * so with any other kind of context no call is made and neither callback runs.
     */
    private static void enableForCamera(final boolean setToValue, final Context context, final AppUserRepository appUserRepository,
                                        final CamerasProvider camerasProvider,
                                        final String serverId, final int cameraId,
                                        final Server server, final Camera camera, final Runnable onSuccess,
                                        final Runnable onError) {

        // Example: serverId "" with cameraId 0 is global, and a null server and camera are then
        // allowed.
        final boolean globally = serverId.equals("") && cameraId == 0;

        if (!globally && server == null) {
            log.warn("server object is null");
            onError.run();
            return;
        }
        if (!globally && camera == null) {
            log.warn("camera object is null");
            onError.run();
            return;
        }

        // Checked before either branch, so no request is built without an access token.
        if (!NetworkSdkLookupKt.getNetworkSdk(context).hasAccessToken()) {
            log.warn("no access token");
            onError.run();
            return;
        }

        // Globally
        if (globally) {
            enableGlobally(context, appUserRepository, setToValue, onSuccess, onError);
            return;
        }

        // Only for one camera
        final CameraContext cCamera = new CameraContext(serverId, cameraId);

        NetworkCall<Void> backCall = NetworkSdkLookupKt.getNetworkSdk(context).getApi4Service()
                .enableVideoPreviewForCamera(cCamera.getCameraId(), setToValue);
        // The listener forwards each status change; onEnableCameraCallStatus acts only on success
        // and failure.
        CallStatusListener<Void> listener = (call, status, value, error) ->
                onEnableCameraCallStatus(cCamera, camerasProvider, setToValue, onSuccess, onError, call, status, value, error);
        // Picks the error text the request shows on failure, matching the direction of the change.
        int operationTitleRes = setToValue ? R.string.Settings_VideoPreview_failed_enable: R.string.Settings_VideoPreview_failed_disable;
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).<Void>createRequest()
                    .setMessageRes(R.string.NotificationsOptions_txtSavingEntry)
                    .setErrorMessageRes(operationTitleRes)
                    .listener(listener)
                    .enqueue(backCall);
        }
    }

    /**
     * On success the in-memory camera is updated before onSuccess, so a list refresh triggered
     * there sees the new setting; any status other than SUCCEEDED or FAILED is ignored.
     */
    private static void onEnableCameraCallStatus(CameraContext camera, CamerasProvider camerasProvider, boolean setToValue, Runnable onSuccess, Runnable onError, NetworkCall<Void> call, CallStatusListener.CallStatus status, Void value, NetworkError error) {
        if(status == CallStatusListener.CallStatus.SUCCEEDED) {
            camera.getCameraInMemoryUpdater(camerasProvider).setEventClipsEnabled(setToValue);
            onSuccess.run();
        } else if(status == CallStatusListener.CallStatus.FAILED) {
            onError.run();
        }
    }

    /**
     * Unlike the per-camera path, no error message is set on the request; failures are handled in
     * onEnableGlobalCallStatus with a retry dialog. The request is likewise enqueued only when the
     * context is a BaseActivity.
     */
    private static void enableGlobally(final Context context, final AppUserRepository appUserRepository, final boolean setToValue,
                                       final Runnable onSuccess, final Runnable onError) {
        NetworkCall<Void> backCall = NetworkSdkLookupKt.getNetworkSdk(context).getApi4Service()
                .enableVideoPreviewGlobally(setToValue);
        CallStatusListener<Void> l = (networkCall, status, callValue, networkError) ->
                onEnableGlobalCallStatus(appUserRepository, onSuccess, setToValue, context, onError, networkCall, status, callValue, networkError);
        if(context instanceof BaseActivity) {
            ((BaseActivity) context).<Void>createRequest()
                    .setMessageRes(R.string.NotificationsOptions_txtSavingEntry)
                    .listener(l)
                    .enqueue(backCall);
        }
    }

    private static void onEnableGlobalCallStatus(AppUserRepository appUserRepository, Runnable onSuccess, boolean setToValue, Context context, Runnable onError, NetworkCall<Void> call, CallStatusListener.CallStatus status, Void value, NetworkError error) {
        if(status == CallStatusListener.CallStatus.SUCCEEDED) {
            // With no cached user the server change still counts as success and only onSuccess
            // runs.
            User user = appUserRepository.getUserOrNull();
            if (user != null) {
                user.changedEventClipsMode(true);
                appUserRepository.requestUserUpdate();
            }
            onSuccess.run();
        } else if(status == CallStatusListener.CallStatus.FAILED) {
            log.warn( error == null ? "error":error.toString());
            int titleId = setToValue ? R.string.Settings_VideoPreview_failed_enable:R.string.Settings_VideoPreview_failed_disable;
            // Skip runs onError; retry calls enableGlobally again with the same callbacks, so a
            // new request is built and each further failure can show this dialog again.
            DialogHelper.showNetworkErrorDialog(context, error, null, titleId, new DialogHelper.DialogListener() {
                @Override
                public void onSkip() {
                    onError.run();
                }

                @Override
                public void onRetry() {
                    enableGlobally(context, appUserRepository, setToValue, onSuccess, onError);
                }
            }, R.string.Settings_VideoPreview_failed_retry, android.R.string.cancel);
        }
    }

    /**
     * Returns null for a null event and for any event whose tag is not an AdCardTarget.
     */
    static AdCardTarget getCardTarget(CameraEventEntity event) {
        if (event == null) {
            log.warn("cannot inflate AD: null event!");
            return null;
        }

        Object tag = EventsAdapter.getEventTag(event);
        if (!(tag instanceof AdCardTarget)) {
            return null;
        }

        return (AdCardTarget)tag;
    }

    /**
     * Clears alertShown first so onAlertDismissed does not also run noCallback when the dialog
     * closes. A server means one camera, whose ids are passed on, so camera must be non-null
     * alongside it.
     */
    private static void onAlertConfirmed(Server server, Context context, AppUserRepository appUserRepository,
                                         CamerasProvider camerasProvider, Camera camera,
                                         Runnable yesCallback, Runnable noCallback, MaterialDialog dialog, DialogAction which) {
        alertShown = false;
        if (server != null) {
            turnOnEventClips(context, appUserRepository, camerasProvider, server.getId(), camera.getId(), server,
                             camera, yesCallback, noCallback, false);
        }
        else {
            turnOnEventClips(context, appUserRepository, camerasProvider, "", 0, null, null, yesCallback, noCallback, false);
        }
    }

    /**
     * Clears the flag for the same reason, then reports the cancellation through noCallback.
     */
    private static void onAlertCancelled(Runnable noCallback, MaterialDialog dialog, DialogAction which) {
        alertShown = false;
        noCallback.run();
    }

    /**
     * The flag is still true only if neither button handler ran since the dialog was shown.
     */
    private static void onAlertDismissed(Runnable noCallback, DialogInterface dialog) {
        // Only when the dialog was closed without pressing a button
        if (alertShown) {
            noCallback.run();
            alertShown = false;
        }
    }

    /**
     * Tells the caller that inflateAd had no height to apply.
     */
    boolean isHeightPending() {
        return heightPending;
    }

    void clearHeightPending() {
        heightPending = false;
    }

    /**
     * Uses "" and 0 as serverId and cameraId, putting every action of this instance into
     * all-cameras mode.
     */
    public EventsAdCardsHelper(String appVersion, CamerasProvider cameraProvider, AppUserRepository userRepository,
                               Function0<Unit> updateRosterCallback,
                               Function0<Unit> dismissCardListener, AnalyticsTracker baseAnalytics) {
        this("", 0, cameraProvider, userRepository, appVersion, updateRosterCallback,
             dismissCardListener, baseAnalytics);
    }
}
