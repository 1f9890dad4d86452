/*
 * A list card that shows one camera's title, live label with an optional bell icon, status line
 * and preview image. It acts as its own LifecycleOwner, so LiveData observers follow window
 * attachment. bindCamera is the entry point: it moves the notification-settings observer from the
 * previous camera to the new one, sets the title and status, and then either asks PreviewManager
 * for a preview keyed by the CameraId string or shows the offline placeholder. PreviewManager
 * reports back through onStarted, onLoaded and onFailed, and showPreview applies only results
 * whose key still matches the preview's tag. Changes to notification settings redraw the bell
 * icon.
 */
package com.zentarix.client.ui.cameras;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.ServerListCacheUpdater;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.cameras.CameraFilters;
import com.zentarix.client.utility.kt.ViewTextUtilsKt;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.notificationsettings.NotificationSettings;

import com.zentarix.client.model.data.AppUserRepository;

import camera.CameraId;

import kotlin.Pair;

import logging.Logger;

import locator.ServiceLocator;

import app.cache.CacheEntry;

import app.preview.PreviewListener;
import app.preview.PreviewListener.LoadSource;
import app.preview.PreviewManager;

import settings.NotificationSettingsInteractor;

public abstract class CameraCardHolder extends BaseCameraViewHolder implements PreviewListener, LifecycleOwner {

    private static final Logger log = ServiceLocator.get(Logger.class);
    /**
     * The width in pixels of a 130dp preview, used to scale bitmaps before the overlay is drawn on
     * them.
     */
    private final float previewWidthPx;

    public final TextView titleView;
    public final CheckBox selectorCheckBox;
    public final TextView liveLabel;
    private final ServerListCacheUpdater serverRoster;
    private final AppUserRepository userRepository;
    private final NotificationSettingsInteractor notificationSettingsInteractor;
    public ExpandableListView listView;
    /**
     * The bound camera's rotation angle, applied again to each preview that loads; it is 0 when
     * the camera is null.
     */
    private int rotation;
    /**
     * Null until the first bindCamera call, and updateBellIcon does nothing while it is null.
     */
    private Boolean useBells;
    private Observer<NotificationSettings> settingsObserver = this::onNotificationSettingsChanged;
    private Camera camera;
    private Server server;
    /**
     * Set only for online cameras in bindCamera. The callbacks compare its string form with the
     * key that PreviewManager reports.
     */
    protected CameraId cameraKey;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public CameraCardHolder(
            View view,
            CamerasProvider camerasProvider,
            ServerListCacheUpdater serverRoster,
            AppUserRepository userRepository,
            NotificationSettingsInteractor notificationSettingsInteractor
    ) {
        super(view, camerasProvider);
        liveLabel = view.findViewById(R.id.txtLive);
        liveLabel.setTypeface(TypefaceHelper.getMediumTypeface(view.getContext()));
        titleView = view.findViewById(R.id.txtTitle);
        titleView.setTypeface(TypefaceHelper.getRegularTypeface(view.getContext()));
        selectorCheckBox = view.findViewById(R.id.camera_selector);

        this.serverRoster = serverRoster;
        this.userRepository = userRepository;
        this.notificationSettingsInteractor = notificationSettingsInteractor;
        previewWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                130.0F, view.getResources().getDisplayMetrics());

        // Observers get LiveData updates only while the card is attached (STARTED or above).
        // Detaching drops to CREATED and unregisters the observer, and attaching registers it again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                setSettingsObserved(true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                setSettingsObserved(false);
            }
        });
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
    }

    /**
     * Scales the bitmap to the preview width, keeping its aspect ratio, fills it with the overlay
     * color and draws the not-configured icon rotated and centred on top. For example, with
     * previewWidthPx 260 and a 640x480 bitmap, the factor is 260.5/640, which gives 260x195 after
     * truncation.
     */
    private Bitmap createOverlayBitmap(int rotation, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int newBitmapWidth = (int) (bitmapWidth * ((previewWidthPx + 0.5f) / bitmapWidth));
        int newBitmapHeight = (int) (bitmapHeight * ((previewWidthPx + 0.5f) / bitmapWidth));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newBitmapWidth, newBitmapHeight, false);
        Canvas canvas = new Canvas(scaledBitmap);

        Bitmap nophoneDrawable;

        nophoneDrawable = UiHelper.drawableToBitmap(view.getContext(), R.drawable.vector_prev_not_configured);

        int nophoneDrawableWidth = nophoneDrawable.getWidth();
        int nophoneDrawableHeight = nophoneDrawable.getHeight();

        Paint paint = new Paint();

        paint.setColor(ContextCompat.getColor(view.getContext(), R.color.colorOverlayLight));
        canvas.drawRect(0, 0, newBitmapWidth, newBitmapHeight, paint);

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        // The rotation pivots on the icon's own centre. The translation then places the icon's
        // top-left corner so that the icon sits in the middle of the scaled bitmap.
        matrix.setRotate(rotation, nophoneDrawableWidth / 2, nophoneDrawableHeight / 2);
        matrix.postTranslate((newBitmapWidth - nophoneDrawableWidth) / 2, (newBitmapHeight - nophoneDrawableHeight) / 2);

        canvas.drawBitmap(nophoneDrawable, matrix, paint);

        return scaledBitmap;
    }

    /**
     * Live is allowed only when AppUtils reports a null or blank status and the camera is not a
     * fake entry in the camera map. A null camera passes the fake check.
     */
    private boolean isLiveAllowed(final Camera camera) {
        String status = AppUtils.getCameraStatusText(camera, camerasProvider, view.getContext());
        return (status == null || kotlin.text.StringsKt.isBlank(status))
                && (camera == null || !camerasProvider.getCameraMap().isFakeCamera(camera));
    }

    private void onNotificationSettingsChanged(NotificationSettings settings) {
        updateBellIcon();
    }

    /**
     * Called on window attach and detach, and does nothing until bindCamera has set both a camera
     * and a server. Because this card is the owner, LiveData delivers to the observer only while
     * the lifecycle is STARTED or above.
     */
    private void setSettingsObserved(boolean observed) {
        if (camera == null || server == null) {
            return;
        }
        if (observed) {
            notificationSettingsInteractor
                    .getCameraNotificationSettingsOrDefault(CameraId.key(server.getId(), camera.getId()))
                    .getValue()
                    .observe(this, settingsObserver);
        } else {
            notificationSettingsInteractor
                    .getCameraNotificationSettingsOrDefault(CameraId.key(server.getId(), camera.getId()))
                    .getValue()
                    .removeObserver(settingsObserver);
        }
    }

    /**
     * Needs the server, camera and useBells flag from bindCamera, and leaves the icon untouched
     * when live is not allowed. It shows the tinted bell at the end of the label only when bells
     * are on and CameraFilters.shouldShowBell accepts the current settings and user. In every
     * other case it removes the drawable.
     */
    private void updateBellIcon() {
        if (server == null || camera == null || useBells == null) {
            return;
        }
        if (!isLiveAllowed(camera)) {
            return;
        }
        if (useBells) {
            if (CameraFilters.shouldShowBell(server, camera,
                    notificationSettingsInteractor.getCameraNotificationSettingsOrNull(
                            CameraId.key(server.getId(), camera.getId())
                    ),
                    userRepository.getUserOrNull())) {
                Drawable liveLabelIcon = UiHelper.getTintedDrawable(view.getContext(), R.drawable.bell_fix, R.color.menu_icon_tint_dark);
                liveLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, liveLabelIcon, null);
            } else {
                liveLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            liveLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The tag check drops results for a key this card no longer shows, because bindCamera sets a
     * new tag on each bind and sets it to null for offline cameras.
     */
    private void showPreview(final String cameraTag, final Bitmap bitmap,
                             final int rotation, final long lastModified) {
        if (cameraTag != null && cameraTag.equals(preview.getTag())) {
            final Pair<Server, Camera> pair = camerasProvider.getCameraMap().get(cameraTag);
            // If the camera is no longer in the map, the card is left as it is.
            if (pair == null) {
                return;
            }
            final Camera camera = pair.getSecond();
            if (bitmap != null && !bitmap.isRecycled()) {
                progressBar.setVisibility(View.GONE);
                preview.setVisibility(View.VISIBLE);
                preview.setRotation(rotation);
                preview.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Cameras that are not paid, or that are null, get the overlay version instead of
                // the plain bitmap.
                if (camera == null || !camera.isPaid()) {
                    preview.setImageBitmap(createOverlayBitmap(rotation, bitmap));
                } else {
                    preview.setImageBitmap(bitmap);
                }
                updateStatus(camera, lastModified);
            } else if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
                preview.setRotation(0);
                preview.setScaleType(ImageView.ScaleType.CENTER);
                preview.setImageResource(R.drawable.vector_preview_online);
                updateStatus(camera, System.currentTimeMillis());
            }
        }
    }

    /**
     * Both sources call showPreview without a bitmap, so its no-bitmap path decides what is shown.
     * Any other LoadSource value throws IllegalArgumentException.
     */
    @Override
    public void onFailed(LoadSource from, String cameraKey) {
        if (this.cameraKey != null && cameraKey.equals(this.cameraKey.toString())) {
            switch (from) {
                case CACHE:
                    showPreview(cameraKey, null, rotation, -1);
                    break;

                case NETWORK:
                    final long lastModified = System.currentTimeMillis();
                    showPreview(cameraKey, null, rotation, lastModified);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown source type");
            }
        }
    }

    /**
     * Only a cache load whose key matches the preview's tag clears the image and shows the
     * progress bar. A network start leaves the current image in place.
     */
    @Override
    public void onStarted(LoadSource from, String cameraKey) {
        if (from == LoadSource.CACHE && cameraKey == preview.getTag()) {
            preview.setImageDrawable(null);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the bitmap and its last-modified time only when the key matches the bound camera,
     * and ignores results for other cameras.
     */
    @Override
    public void onLoaded(CacheEntry entity, String cameraKey, LoadSource from) {
        if (this.cameraKey != null && cameraKey.equals(this.cameraKey.toString())) {
            showPreview(cameraKey, entity.getBitmap(), rotation, entity.getLastModified());
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The camera may be null. The server must be non-null whenever the camera is online or not
     * fake, because both of those branches read server.getId().
     */
    public void bindCamera(Camera camera, Server server,
                           boolean useBells,
                           PreviewManager imageLoader,
                           String fragToHighlight) {

        rotation = camera == null ? 0 : camera.getRotationAngle();

        // Stops observing the old camera's settings before the fields change, so that a reused
        // card does not keep receiving updates for the camera it showed before.
        if (this.camera != null && this.server != null) {
            notificationSettingsInteractor
                    .getCameraNotificationSettingsOrDefault(CameraId.key(this.server.getId(), this.camera.getId()))
                    .getValue()
                    .removeObserver(settingsObserver);
        }
        this.camera = camera;
        this.useBells = useBells;
        this.server = server;
        if (this.camera != null && this.server != null) {
            notificationSettingsInteractor
                    .getCameraNotificationSettingsOrDefault(CameraId.key(this.server.getId(), this.camera.getId()))
                    .getValue()
                    .observe(this, settingsObserver);
        }

        final String status = AppUtils.getCameraStatusText(camera, camerasProvider, view.getContext());
        // Passing -1 stops setStatusLine from showing a time, so a blank status stays empty until
        // a preview reports its last-modified time.
        setStatusLine(status, camera, -1);
        liveLabel.setVisibility(isLiveAllowed(camera) ? View.VISIBLE : View.GONE);

        if (camera == null || camerasProvider.getCameraMap().isFakeCamera(camera)) {
            final String offline = view.getResources().getString(R.string.unknown_camera);
            // For example, a fake camera with id 7 gets the unknown-camera string followed by "
            // #7", while a null camera or a negative id gets no suffix.
            String suffix = camera == null || camera.getId() < 0 ? "" : " #" + camera.getId();
            titleView.setText(offline + suffix);
        } else {
            final String key = CameraId.key(server.getId(), camera.getId());
            final Pair<Server, Camera> pair = camerasProvider.getCameraMap().get(key);
            // Prefer the camera's current name from the camera map
            final String cameraName = (pair != null ? pair.getSecond() : camera).getName();

            // With empty filter text the plain name is shown; otherwise matches of the fragment
            // are highlighted by highlightMatches.
            titleView.setText(TextUtils.isEmpty(fragToHighlight) ?
                    cameraName :
                    ViewTextUtilsKt.highlightMatches(cameraName, fragToHighlight));
        }

        // Only online cameras request a preview. The tag set here is what showPreview and
        // onStarted compare against.
        if (camera != null && camera.isOnline()) {
            this.cameraKey = new CameraId(server.getId(), camera.getId());

            final String cameraKey = this.cameraKey.toString();
            preview.setTag(cameraKey);

            log.log("blinking cameras - loadCameraPreview: " + cameraKey);
            imageLoader.loadPreview(cameraKey, this,
                    serverRoster.getLastUpdateTime());
        } else {
            progressBar.setVisibility(View.GONE);
            preview.setVisibility(View.VISIBLE);
            // Clearing the tag makes any preview result for an earlier camera fail the tag check
            // in showPreview.
            preview.setTag(null);
            preview.setRotation(0);
            preview.setScaleType(ImageView.ScaleType.CENTER);
            preview.setImageResource(R.drawable.vector_preview_offline);
        }

        // A card that is already attached moves to RESUMED once it is bound; detaching later sets
        // it back to CREATED.
        if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        }
    }
}
