/*
 * A debug settings screen lets a tester edit the API, streamer and web redirect URLs and the
 * local-connection flag, tamper with the stored access token to simulate broken sessions, send
 * test pushes through the server or Firebase, and tune event preview parameters. initViews runs
 * from onCreate after the layout is set: it loads current values into the views and wires their
 * click and toggle handlers. isActive compares the URL fields and toggle against the values
 * captured at load time. onSave writes them back through ApiServerUrls, WebUrls and AppSettings,
 * stores the preview parameters in the user data cache, and then closes the screen through
 * onDiscard.
 */
package com.zentarix.client.ui.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.extcam.cameraviewer.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.ApiServerUrls;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraMap;
import com.zentarix.client.model.WebUrls;
import com.zentarix.client.ui.BaseSettingsActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.SettingsToggleItem;
import com.zentarix.client.widget.ActiveStateProvider;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.auth.AccessToken;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import app.cache.BitmapCache;
import app.preview.EventPreviewParams;
import kotlin.Pair;
import logging.Logger;
import locator.ServiceLocator;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Implements ActiveStateProvider through isActive, which reports whether the URL fields or the
 * local-connection toggle hold unsaved edits.
 */
public final class DebugSettingsController extends BaseSettingsActivity implements ActiveStateProvider {

    /** The preview bitmap cache, which the clear-cache button empties. */
    private BitmapCache getCacheManager() {
        return ServiceLocator.get(BitmapCache.class);
    }

    /**
     * Resolved once, when the class is initialised, so ServiceLocator must already have a Logger
     * registered the first time this class is used; the static push helpers share it.
     */
    private static final Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Holds the API URL as loaded in initViews; isActive compares the edit field against it to
     * detect unsaved changes. The streamer, web and local-connection fields below work the same
     * way.
     */
    private String apiUrl;
    private EditText apiUrlEdit;

    private String streamerUrl;
    private EditText streamerUrlEdit;

    private String webUrl;
    private EditText redirectUrlEdit;

    private boolean connectLocallyAllowed;
    private SettingsToggleItem connectLocallyToggle;

    private View eventAnimationsPanel;
    private TextView qtyView;
    private View restoreQtyButton;
    private TextView frameWidthView;
    private View restoreFrameWidthButton;
    private TextView frameHeightView;
    private View restoreFrameHeightButton;
    private TextView animationDelayView;
    private View restoreAnimationDelayButton;

    /**
     * Obtained while the activity is being constructed, before onCreate. The token-tampering and
     * push handlers all share this one instance.
     */
    final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);

    private void onDebugBannerToggled(CompoundButton view, boolean isChecked) {
        // Written to the cache as soon as the box changes, not in onSave, so discarding the screen
        // does not undo it.
        getUserDataCache().setDebugEmailBanner(isChecked);
    }

    /**
     * Only resets the views to their defaults and unchecks the toggle; nothing is stored until
     * onSave. isActive turns true if these defaults differ from the loaded values.
     */
    private void restoreAllUrls(View view) {
        this.apiUrlEdit.setText(ApiServerUrls.API_SERVER_DEFAULT_URL);
        this.streamerUrlEdit.setText(ApiServerUrls.STREAMER_SERVER_DEFAULT_URL);
        this.redirectUrlEdit.setText("https://web.example/");
        this.connectLocallyToggle.setChecked(false);
    }

    private void openConfiguration(View view) {
        final Intent intent = new Intent(this, ConfigurationController.class);
        startActivity(intent);
    }

    /**
     * With a token present, calls clear on the SDK; without one, it only shows a toast.
     */
    private void makeSessionInvalid(View view) {
        final ZentarixNetworkSdk sdk = networkSdk;
        if (!sdk.hasAccessToken()) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        }
        else {
            sdk.clear();
            Toast.makeText(this, "access token Invalid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the stored token with a copy that keeps the creation time but carries the fixed id
     * "invalid_token_id". This simulates a session whose id does not match the real one.
     */
    private void makeSessionUnknown(View view) {
        final ZentarixNetworkSdk sdk = networkSdk;
        final AccessToken accessToken = sdk.getAccessToken();
        sdk.getAccessToken();
        if (accessToken == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            final RawAccessToken tokenData2 = new RawAccessToken(accessToken, accessToken.getCreatedAt(), "invalid_token_id");
            AccessToken revokedToken = new AccessToken(tokenData2);
            sdk.setAccessToken(revokedToken);
            Toast.makeText(this, "access token Invalid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like makeSessionUnknown, but it also replaces the refresh token id, so both the access and
     * refresh identifiers are wrong.
     */
    private void makeRefreshTokenUnknown(View view) {
        final ZentarixNetworkSdk sdk = networkSdk;
        final AccessToken accessToken = sdk.getAccessToken();
        if (accessToken == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            final RawAccessToken tokenData2 = new RawAccessToken(accessToken, accessToken.getCreatedAt(), "invalid_token_id", "invalid_refresh_token_id");
            AccessToken revokedToken = new AccessToken(tokenData2);
            sdk.setAccessToken(revokedToken);
            Toast.makeText(this, "Refresh token invalid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the token's id, refresh token and creation time, so the only change from the current
     * token is the lifetime argument of 0.
     */
    private void makeSessionExpired(View view) {
        final ZentarixNetworkSdk sdk = networkSdk;
        final AccessToken accessToken = sdk.getAccessToken();
        if (accessToken == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            // Same token, but with a zero lifetime
            final RawAccessToken tokenData2 = new RawAccessToken(accessToken, accessToken.getCreatedAt(), accessToken.getId(), accessToken.getRefreshToken(), 0);
            AccessToken expiredToken = new AccessToken(tokenData2);
            sdk.setAccessToken(expiredToken);
            Toast.makeText(this, "access token Expired", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the full token to the clipboard, but the toast shows only its first seven characters,
     * which requires the token to be at least seven characters long.
     */
    private void copyFirebaseToken(String token, View view) {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("firebaseToken", token));
        Toast.makeText(this, "Token copied: " + token.substring(0, 7), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and context-based, so it can be called with any Context. Without an access token it
     * only shows a toast and sends nothing. Otherwise it enqueues the request asynchronously and
     * reports the outcome through logPushResult.
     */
    public static void sendTestPush(ZentarixNetworkSdk sdk, final Context context, String cameraId, String tag) {
        if (sdk.getAccessToken() == null) {
            Toast.makeText(context, "Access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            // Adapts the CallStatusListener callback to logPushResult, passing along the context
            // captured here.
            final CallStatusListener<Void> listener = (c, status, result, error) -> logPushResult(context, c, status, result, error);
            sdk.getApi5Service().sendTestPushNotification(cameraId, tag).enqueue(listener);
        }
    }

    /**
     * The key of the chosen map entry is used as the camera id. A null entry, meaning there are no
     * cameras, is reported with a toast instead of a request.
     */
    private void sendPushToFirstCamera(String tag) {
        final Map.Entry<String, Pair<Server, Camera>> entry = findFirstCamera();
        final String cameraId = entry != null ? entry.getKey() : null;
        if (cameraId == null) {
            Toast.makeText(this, "No cameras found!", Toast.LENGTH_SHORT).show();
        } else {
            sendTestPush(networkSdk, this, cameraId, tag);
        }
    }

    /**
     * Must run after setContentView, because every findViewById call here depends on the inflated
     * debug_settings layout.
     */
    private void initViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        setupToolbar();
        setTitle(R.string.vAppSettings_txtDebugTitle);

        apiUrlEdit = findViewById(R.id.apiUrlEdit);
        // The URL read here is both shown in the field and kept as the baseline that isActive
        // compares against.
        apiUrl = ApiServerUrls.getApiUrl(this);
        apiUrlEdit.setText(apiUrl);
        findViewById(R.id.restoreApiUrlButton).setOnClickListener(this::onRestoreApiUrlClick);
        streamerUrlEdit = findViewById(R.id.streamingUrlEdit);
        streamerUrl = ApiServerUrls.getStreamerUrl(this);
        streamerUrlEdit.setText(streamerUrl);
        findViewById(R.id.restoreStreamUrlButton).setOnClickListener(this::onRestoreStreamerUrlClick);
        redirectUrlEdit = findViewById(R.id.redirectUrlEdit);
        webUrl = WebUrls.getWebUrlPrefix(this);
        redirectUrlEdit.setText(webUrl);
        findViewById(R.id.restoreRedirectUrlButton).setOnClickListener(this::restoreRedirectUrl);
        connectLocallyToggle = findViewById(R.id.allowConnectLocallySwitch);
        connectLocallyToggle.hideBorders();
        connectLocallyAllowed = AppSettings.isConnectToCameraLocallyAllowed(this);
        connectLocallyToggle.setChecked(connectLocallyAllowed);
        findViewById(R.id.restoreAllUrlsButton).setOnClickListener(this::restoreAllUrls);
        findViewById(R.id.view_configuration).setOnClickListener(this::openConfiguration);

        findViewById(R.id.make_session_invalid).setOnClickListener(this::makeSessionInvalid);
        findViewById(R.id.make_session_unknown).setOnClickListener(this::makeSessionUnknown);
        findViewById(R.id.make_refresh_token_unknown).setOnClickListener(this::makeRefreshTokenUnknown);
        findViewById(R.id.make_session_expired).setOnClickListener(this::makeSessionExpired);

        TextView fcmTokenView = findViewById(R.id.firebaseToken);
        // The FCM token arrives asynchronously. Because the listener is registered with this
        // activity, the Task API removes it when the activity stops, so it does not update views
        // after that.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this, task -> {
            if (!task.isSuccessful()) {
	            Toast.makeText(this, "FCM token not found", Toast.LENGTH_SHORT).show();
            } else {
            	String token = task.getResult();
            	fcmTokenView.setText(token);
            	// Binds the copy action only after the token is known, so tapping the view before
            	// then does nothing.
            	fcmTokenView.setOnClickListener(v -> copyFirebaseToken(token, v));
            }
        });

        findViewById(R.id.sendPushByServer).setOnClickListener(this::onSendMotionPushClick);
        findViewById(R.id.sendPushByFirebase).setOnClickListener(this::onSendPushByFirebaseClick);
	    findViewById(R.id.sendFaceByFirebase).setOnClickListener(this::onSendFaceByFirebaseClick);

        initDoorbellButtons();

        // Throws an unchecked exception straight from the click handler, so it propagates out of
        // the UI event and ends the process unless something catches it.
        findViewById(R.id.redButton).setOnClickListener(DebugSettingsController::onRedButtonClick);

        eventAnimationsPanel = findViewById(R.id.eventAnimationsSettings);
        qtyView = findViewById(R.id.qty);
        restoreQtyButton = findViewById(R.id.restoreQtyButton);
        frameWidthView = findViewById(R.id.frameWidth);
        restoreFrameWidthButton = findViewById(R.id.restoreFrameWidthButton);
        frameHeightView = findViewById(R.id.frameHeight);
        restoreFrameHeightButton = findViewById(R.id.restoreFrameHeightButton);
        animationDelayView = findViewById(R.id.animation_delay);
        restoreAnimationDelayButton = findViewById(R.id.restoreAnimationDelay);
        // The panel is made visible here, so onSave takes its branch that stores the preview
        // parameters.
        eventAnimationsPanel.setVisibility(View.VISIBLE);
        EventPreviewParams params = getUserDataCache().getDebugEventsConfig();
        // A debug config saved by an earlier onSave takes priority. Only when none is stored are
        // the values built from the context.
        if (params == null) {
            params = EventPreviewParams.Companion.fromContext(this);
        }
        frameWidthView.setText(String.valueOf(params.getWidth()));
        frameHeightView.setText(String.valueOf(params.getHeight()));
        qtyView.setText(String.valueOf(params.getQty()));
        animationDelayView.setText(String.valueOf(params.getAnimationDelay()));

        // An effectively final copy is needed for the lambdas. The restore buttons therefore
        // return each field to the value loaded when the screen opened, which is the saved config
        // if one exists, not necessarily the context defaults.
        final EventPreviewParams finalParams = params;
        restoreFrameHeightButton.setOnClickListener((v) -> resetFrameHeight(finalParams, v));
        restoreFrameWidthButton.setOnClickListener((v) -> resetFrameWidth(finalParams, v));
        restoreQtyButton.setOnClickListener((v) -> resetQty(finalParams, v));
        restoreAnimationDelayButton.setOnClickListener((v) -> resetAnimationDelay(finalParams, v));

        findViewById(R.id.clearCache).setOnClickListener(this::onClearCacheClick);

        // Both checkboxes persist as soon as they are toggled, independently of onSave and
        // isActive.
        CheckBox useRandomId = findViewById(R.id.setRandomIdDuringLogin);
        useRandomId.setChecked(getUserDataCache().getUseRandomUid());
        useRandomId.setOnCheckedChangeListener(this::onRandomUidToggled);

        CheckBox debugBanner = findViewById(R.id.debugBanner);
        debugBanner.setChecked(getUserDataCache().getDebugEmailBanner());
        debugBanner.setOnCheckedChangeListener(this::onDebugBannerToggled);
    }

    /**
     * Trims the text and parses it as an int. Any failure yields 0: blank text, non-digits, or a
     * value beyond int range. For example, " 42 " gives 42, while "" and "abc" both give 0.
     */
    private static int parseIntOrZero(TextView input) {
        try {
            final String text = input.getText().toString().trim();
            return Integer.valueOf(text);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Reveals the doorbell section and wires its two buttons: one sends a server push with the
     * "doorbell-call" tag, the other a Firebase doorbell message.
     */
    private void initDoorbellButtons() {
        findViewById(R.id.doorbell_buttons_wrapper).setVisibility(View.VISIBLE);
        findViewById(R.id.sendBoorbellPushByFirebase).setOnClickListener(this::onDoorbellCallClick);
        findViewById(R.id.doorbellCallFromFcm).setOnClickListener(this::onDoorbellFcmClick);
    }

    /**
     * Serves as the predicate for CameraMap.findEntry. It casts the raw entry's value to a
     * server/camera pair and counts the entry as online only when both the server and the camera
     * are online.
     */
    private static Boolean isCameraOnline(Map.Entry entry) {
        final Server server = ((Pair<Server, Camera>) entry.getValue()).getFirst();
        final Camera camera = ((Pair<Server, Camera>) entry.getValue()).getSecond();
        return server.isOnline() && camera.isOnline();
    }

    private void onDoorbellCallClick(View view) {
        sendPushToFirstCamera("doorbell-call");
    }

    private void onDoorbellFcmClick(View view) {
        if (networkSdk.getAccessToken() == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            // The target token comes from the firebaseKey field the tester types into, not from
            // the FCM token shown on screen.
            final String token = ((EditText) findViewById(R.id.firebaseKey)).getText().toString();
            FirebasePushSender.sendDoorbellMessage(this, token);
        }
    }

    /**
     * Only SUCCEEDED and FAILED produce a toast and a log line; any other status passes silently.
     * The failure toast uses the long duration so the error text stays readable.
     */
    private static void logPushResult(Context context, NetworkCall c, CallStatusListener.CallStatus status, Void aVoid, NetworkError error) {
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            Toast.makeText(context, "Send by Server: OK", Toast.LENGTH_SHORT).show();
            logger.log("Server send: OK");
        } else if (status == CallStatusListener.CallStatus.FAILED) {
            Toast.makeText(context, "Send by Server: FAILED, " + error, Toast.LENGTH_LONG).show();
            logger.log("Server send: " + error);
        }
    }

    /**
     * Resets only the field. The stored URL changes only when onSave runs.
     */
    private void onRestoreApiUrlClick(View view) {
        this.apiUrlEdit.setText(ApiServerUrls.API_SERVER_DEFAULT_URL);
    }

    private void onRestoreStreamerUrlClick(View view) {
        this.streamerUrlEdit.setText(ApiServerUrls.STREAMER_SERVER_DEFAULT_URL);
    }

    private void onSendMotionPushClick(View view) {
        sendPushToFirstCamera("motion");
    }

    private void onSendPushByFirebaseClick(View view) {
        if (networkSdk.getAccessToken() == null) {
            Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
        } else {
            // The access token is checked first even though the message goes through
            // FirebasePushSender with the token typed into firebaseKey.
            final String token = ((EditText) findViewById(R.id.firebaseKey)).getText().toString();
            FirebasePushSender.sendPushByFirebase(this, token);
        }
    }

	private void onSendFaceByFirebaseClick(View view) {
		if (networkSdk.getAccessToken() == null) {
			Toast.makeText(this, "access token is null!", Toast.LENGTH_SHORT).show();
		} else {
			final String token = ((EditText) findViewById(R.id.firebaseKey)).getText().toString();
			FirebasePushSender.sendFaces(this, token);
		}
	}

    private static void onRedButtonClick(View view) {
        throw new RuntimeException("Someone pressed the Red Button!");
    }

    /**
     * Restores the value captured in initViews, discarding what the tester typed into that field.
     */
    private void resetFrameHeight(EventPreviewParams finalParams, View view) {
        frameHeightView.setText(String.valueOf(finalParams.getHeight()));
    }

    private void resetFrameWidth(EventPreviewParams finalParams, View view) {
        frameWidthView.setText(String.valueOf(finalParams.getWidth()));
    }

    private void resetQty(EventPreviewParams finalParams, View view) {
        qtyView.setText(String.valueOf(finalParams.getQty()));
    }

    private void resetAnimationDelay(EventPreviewParams finalParams, View view) {
        animationDelayView.setText(String.valueOf(finalParams.getAnimationDelay()));
    }

    /**
     * Empties the preview bitmap cache at once, without waiting for save.
     */
    private void onClearCacheClick(View view) {
        getCacheManager().clear();
    }

    private void restoreRedirectUrl(View view) {
        this.redirectUrlEdit.setText("https://web.example/");
    }

    private void onRandomUidToggled(CompoundButton view, boolean isChecked) {
        getUserDataCache().setUseRandomUid(isChecked);
    }

    @Override
    public boolean requiresToken() {
        return false;
    }

    @Override
    public boolean isActive() {
        // Returns true when any URL field or the toggle differs from its loaded value. The preview
        // fields and checkboxes are not considered. Typing a URL back to its original text makes
        // this false again.
        return !this.apiUrl.equals(this.apiUrlEdit.getText().toString()) ||
                !this.streamerUrl.equals(this.streamerUrlEdit.getText().toString()) ||
                !this.webUrl.equals(this.redirectUrlEdit.getText().toString()) ||
                this.connectLocallyAllowed != this.connectLocallyToggle.isChecked();
    }

    @Override
    public void onDiscard() {
        // Closes the screen without writing the URL fields or the preview parameters.
        finish();
    }

    @Override
    public void onSave() {
        // Persists whatever the fields contain, without validating the URL text.
        ApiServerUrls.setUrls(this.apiUrlEdit.getText().toString(),
                this.streamerUrlEdit.getText().toString(), this);
        WebUrls.setUrl(this, this.redirectUrlEdit.getText().toString());
        AppSettings.setIsConnectToCameraLocallyAllowed(this, connectLocallyToggle.isChecked());
        if (eventAnimationsPanel.getVisibility() == View.VISIBLE) {
            // The constructor takes width, height, animation delay and quantity in that order,
            // which differs from the order of the views on screen. Each unparsable field is stored
            // as 0.
            EventPreviewParams previewParams = new EventPreviewParams(
                    parseIntOrZero(frameWidthView),
                    parseIntOrZero(frameHeightView),
                    parseIntOrZero(animationDelayView),
                    parseIntOrZero(qtyView)
            );
            getUserDataCache().setDebugEventsConfig(previewParams);
        }
        else {
            // Clearing the stored config makes the next initViews fall back to
            // EventPreviewParams.fromContext.
            getUserDataCache().setDebugEventsConfig(null);
        }

        // Saving always ends by closing the screen through the same path as discarding.
        onDiscard();
    }

    // Shows the response body, or the error body when there is none
    void handleFirebaseResponse(Response<ResponseBody> response) {
        try {
            // body.string() consumes the body. When the response has no body, the message becomes
            // the error body's text, or "n/a" if that is also missing.
            ResponseBody body = response.body();
            String message = body != null ? body.string() : "n/a";
            if (body == null) {
                body = response.errorBody();
                if (body != null) {
                    message = body.string();
                }
            }
            // Html.fromHtml lets markup in the server reply appear as formatted text in the toast.
            Toast.makeText(this, Html.fromHtml(message), Toast.LENGTH_LONG).show();
            logger.log("Firebase send: " + message);
        } catch (IOException e) {
            Toast.makeText(this, "Send by Firebase: OK, but " + e.getMessage(), Toast.LENGTH_SHORT).show();
            logger.log("Firebase send: " + e.getMessage());
        }
    }

    // Prefers an online camera, falls back to the first one
    Map.Entry<String, Pair<Server, Camera>> findFirstCamera() {
        final CameraMap cameras = getCameraMap();
        // When no camera is online, the first entry of getEntryList is used. An empty map yields
        // null, which sendPushToFirstCamera reports as "No cameras found!".
        final Map.Entry<String, Pair<Server, Camera>> entry =  cameras.findEntry(DebugSettingsController::isCameraOnline);
        return entry != null ? entry : !cameras.isEmpty() ? cameras.getEntryList().get(0) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.log(null);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.debug_settings);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflated settings_menu supplies the action_save item that onOptionsItemSelected
        // handles.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action stores the edits and closes the screen. Other items go to the base
        // class.
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.log(null);
    }

    @Override
    protected void onStop() {
        logger.log(null);
        super.onStop();
    }
}
