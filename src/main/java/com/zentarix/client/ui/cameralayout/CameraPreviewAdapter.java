/*
 * Shows the cameras of one layout as a grid of live previews. getView binds a ViewHolder per
 * camera, shows its cached bitmap or a placeholder, and opens a live stream for online cameras.
 * Stream events go through dispatchCallback onto the UI thread. There lookupRunnable walks the
 * controller's visible child views, finds the holder for the event's camera and passes it to the
 * matching HolderCallback. Frames are stored in the BitmapCache first and read back for display.
 * Each holder shows a progress indicator and a dim overlay as its last image ages. These
 * indicators are refreshed at most once every 250 ms, either during a lookup or through
 * requestRefresh.
 */
package com.zentarix.client.ui.cameralayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.ImageQuality;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cache.BitmapCache;
import app.cache.BitmapLoadListener;
import app.cache.CacheEntry;
import locator.ServiceLocator;
import camera.CameraId;
import app.core.CameraItem;
import app.core.CameraLayoutRepository;
import live.preview.LivePreviewListener;
import live.preview.LivePreviewManager;
import logging.Logger;

class CameraPreviewAdapter extends BaseAdapter {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    private final CameraLayoutController controller;

    private final CameraLayoutRepository layoutProvider;

    private final LayoutInflater inflater;

    private final BitmapCache bitmapCache;

    /**
     * Opens and closes live streams; their events come back through livePreviewListener.
     */
    private final LivePreviewManager livePreviewProvider = ServiceLocator.get(LivePreviewManager.class);

    /**
     * Set by setCameras; null gives an empty grid.
     */
    private List<CameraId> cameras;

    /**
     * Only affects views bound later: turning it off does not stop streams already open.
     */
    private boolean livePreviewEnabled = true;

    /**
     * Time of the last indicator refresh, shared by requestRefresh and lookups through
     * isRefreshDue.
     */
    private long lastRefresh = 0;

    /**
     * Re-evaluates the staleness indicators of every visible holder; views without a holder tag
     * are skipped.
     */
    private CameraLayoutController.ChildViewVisitor refreshVisitor = new CameraLayoutController.ChildViewVisitor() {

        @Override
        public boolean visit(View child) {
            if ((child != null)) {
                Object tag = child.getTag();
                if (tag != null) {
                    updateIndicators((ViewHolder) tag);
                }
            }

            return true;
        }
    };

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            controller.forEachChildView(refreshVisitor);
        }
    };

    /**
     * Fade-in duration in milliseconds.
     */
    private static long animationDuration = 200;

    /**
     * Camera and callback of the lookup in progress; written on the UI thread just before
     * lookupRunnable runs, then read by lookupVisitor and the callbacks.
     */
    private CameraId currentCamera;

    /**
     * When true, every holder visited in this lookup also has its indicators refreshed;
     * isRefreshDue decides this at the start of the walk.
     */
    private volatile boolean throttleOpen;

    private HolderCallback currentCallback;

    /**
     * Reset at the start of each lookup: viewMissing records a null or untagged child, holderFound
     * records a matching holder.
     */
    private AtomicBoolean viewMissing = new AtomicBoolean();
    private AtomicBoolean holderFound = new AtomicBoolean();

    // Looks up the holder of currentCamera among the visible views and hands it to currentCallback.
    private final Runnable lookupRunnable = new Runnable() {

        @Override
        public void run() {
            viewMissing.set(false);
            holderFound.set(false);

            throttleOpen = isRefreshDue();
            controller.forEachChildView(lookupVisitor);

            // The callback gets null only when every visited view had a holder and none matched;
            // if any view was missing, the callback is not invoked at all.
            if (!holderFound.get() && !viewMissing.get()) {
                LOG.log("Holder !!! not found for: " + currentCamera);

                currentCallback.accept(null);
            } else {
                LOG.log("Holder found ok: " + currentCamera);
            }
        }
    };

    private CameraLayoutController.ChildViewVisitor lookupVisitor = new CameraLayoutController.ChildViewVisitor() {

        @Override
        public boolean visit(View child) {
            // A null or untagged child makes the lookup inconclusive, and the walk continues with
            // the next view.
            if (child == null) {
                LOG.log("View is null: " + currentCamera);
                viewMissing.set(true);

                return true;
            }

            Object tag = child.getTag();
            if (tag == null) {
                LOG.log("Tag is null: " + currentCamera);
                viewMissing.set(true);

                return true;
            }

            ViewHolder holder = (ViewHolder) tag;
            boolean found = false;

            if (throttleOpen) {
                updateIndicators(holder);
            }

            if (holder.camera.equals(currentCamera)) {
                found = true;

                currentCallback.accept(holder);

                holderFound.set(true);
            }

            // Returns true for every view except the one whose holder matched.
            return !found;
        }
    };

    /**
     * Receives the holder found for a stream event, or null when every visible view had a holder
     * and none shows that camera.
     */
    interface HolderCallback {
        void accept(ViewHolder holder);
    }

    private LivePreviewListener livePreviewListener = new LivePreviewListener() {

        // Last error reported to this listener.
        NetworkError error;

        // Counts the error on the holder if one is visible.
        final HolderCallback errorCallback = new HolderCallback() {
            @Override
            public void accept(ViewHolder holder) {
                if (holder != null) {
                    NetworkError lastError = error;
                    holder.errorCount++;
                }
            }
        };

        final HolderCallback connectingCallback = new HolderCallback() {
            @Override
            public void accept(ViewHolder holder) {
                if (holder != null) {
                    holder.setStage(Stage.Connecting);
                }
            }
        };

        final HolderCallback openedCallback = new HolderCallback() {
            @Override
            public void accept(ViewHolder holder) {
                if (holder != null) {
                    holder.setStage(Stage.Opened);
                }
            }
        };

        // The frame was already put into the cache by onFrame, so it is read back asynchronously
        // and shown on the holder found; with no visible holder for the camera, that camera's
        // stream is stopped.
        final HolderCallback frameCallback = new HolderCallback() {

            @Override
            public void accept(final ViewHolder holder) {
                if (holder != null) {
                    // currentCamera is read here on the UI thread during the lookup, so it still
                    // names this frame's camera.
                    bitmapCache.getAsync(currentCamera.toString(), false, new BitmapLoadListener() {

                        @Override
                        public void onMiss(String key) {
                        }

                        @Override
                        public void onLoaded(String key, CacheEntry previewInfo) {
                            holder.showPreview(previewInfo);
                        }
                    });
                } else {
                    // We're receiving frame that not belongs to UI.
                    LOG.log("Image updating stopped for: " + currentCamera);

                    livePreviewProvider.stopStream(currentCamera);
                }
            }
        };

        @Override
        public void onOpened(CameraId camera) {
            dispatchCallback(camera, connectingCallback);
        }

        @Override
        public void onClosed(CameraId camera) {
            dispatchCallback(camera, openedCallback);
        }

        @Override
        public void onError(CameraId camera, NetworkError err) {
            synchronized (errorCallback) {
                error = err;
                dispatchCallback(camera, errorCallback);
            }
        }

        @Override
        public void onFrame(final CameraId camera, final Bitmap preview) {
            // The cache put happens before the lookup is posted so the UI-thread callback can read
            // this frame back; the lock serializes concurrent frames.
            synchronized (frameCallback) {
                bitmapCache.put(camera.toString(), false, preview);

                dispatchCallback(camera, frameCallback);
            }
        }

        // Each posted lookup carries its own camera and callback pair, which it sets on the UI
        // thread just before the walk.
        void dispatchCallback(final CameraId camera, final HolderCallback holderCallback) {
            synchronized (lookupRunnable) {
                controller.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        currentCamera = camera;
                        currentCallback = holderCallback;

                        lookupRunnable.run();
                    }
                });
            }
        }
    };

    CameraPreviewAdapter(CameraLayoutController controller, BitmapCache bitmapCache, CameraLayoutRepository layoutProvider) {
        this.bitmapCache = bitmapCache;

        this.controller = controller;
        this.layoutProvider = layoutProvider;

        this.inflater = (LayoutInflater) controller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the cached entry's age for the holder's camera. A miss or null entry counts as
     * Long.MAX_VALUE, which for an online camera shows the progress indicator and, unless a fade
     * is pending, the dim overlay.
     */
    private void updateIndicators(final ViewHolder holder) {
        bitmapCache.getAsync(holder.camera.toString(), false, new BitmapLoadListener() {

            @Override
            public void onMiss(String key) {
                holder.updateIndicators(Long.MAX_VALUE);
            }

            @Override
            public void onLoaded(String key, CacheEntry previewInfo) {
                long age = previewInfo != null ? previewInfo.getAgeMillis() : Long.MAX_VALUE;
                holder.updateIndicators(age);
            }
        });
    }

    /**
     * Animates alpha from 0.25 to 1 over animationDuration. The listener pins alpha to 0.25 at
     * start and to 1 on end or cancel, so a cancelled fade ends at full alpha.
     */
    private static void fadeIn(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]
                {
                        0.25f, 1f
                });

        animator.setDuration(animationDuration);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(0.25f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Nothing to do.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setAlpha(1f);
            }
        };

        animator.addListener(listener);
        animator.start();
    }

    private enum Stage {
        None, Connecting, Opened, Streaming
    }

    /**
     * Binds one grid cell and tags the view with itself, so lookups and recycled views get it back
     * through getTag.
     */
    static class ViewHolder {

        CameraId camera;

        // Whether the associated camera is online.
        boolean online;

        final ImageView preview;
        final TextView nameView;
        final View shadow;
        final ProgressBar progress;
        final View dim;

        private TextView stageView;
        private TextView errorView;

        // Set by a reset, so that the next shown frame fades in.
        private AtomicBoolean pendingFade = new AtomicBoolean();

        /**
         * Per-binding counters cleared by reset; firstFrameTime stays 0 until the first valid
         * frame is shown.
         */
        int frameCount;
        int errorCount;

        long firstFrameTime;

        ViewHolder(CameraId camera, View view) {
            this.camera = camera;

            preview = (ImageView) view.findViewById(R.id.preview);

            nameView = (TextView) view.findViewById(R.id.name);
            nameView.setTypeface(TypefaceHelper.getRegularTypeface(view.getContext()));

            shadow = view.findViewById(R.id.shadow);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            dim = view.findViewById(R.id.dim);

            errorView = (TextView) view.findViewById(R.id.debug_error);
            stageView = (TextView) view.findViewById(R.id.debug_stage_view);

            errorView.setVisibility(View.GONE);
            stageView.setVisibility(View.GONE);

            view.setTag(this);
        }

        void hideDebugViews() {
            errorView.setVisibility(View.GONE);
            stageView.setVisibility(View.GONE);
        }

        /**
         * Opens a low-quality stream for this holder's current camera; later events reach the
         * holder through the lookup by camera, not through this call.
         */
        public void startLivePreview(LivePreviewManager livePreviewProvider, LivePreviewListener livePreviewListener) {
            livePreviewProvider.open(camera, 1f, ImageQuality.LOW, livePreviewListener);
        }

        /**
         * Shows the online or offline placeholder centered at 0.25 alpha, hides the shadow and
         * sets pendingFade so the next real frame fades in. Only online cells hide the dim overlay
         * here; for offline cells the updateIndicators(0) call in getView hides it.
         */
        void resetPreview(boolean online) {
            shadow.setVisibility(View.INVISIBLE);

            int placeholderId = online ? R.drawable.vector_preview_online : R.drawable.vector_preview_offline;

            preview.setImageResource(placeholderId);
            preview.setAlpha(0.25f);
            preview.setScaleType(ImageView.ScaleType.CENTER);

            preview.setRotation(0);

            pendingFade.set(true);

            if (online) {
                dim.setVisibility(View.INVISIBLE);
            }

            LOG.log("Reset preview for: " + camera);
        }

        /**
         * Called on every bind in getView before the cache is checked.
         */
        void reset() {
            Stage stage = Stage.None;

            errorCount = frameCount = 0;

            firstFrameTime = 0L;

            hideDebugViews();
        }

        void setCamera(CameraId camera) {
            this.camera = camera;
        }

        /**
         * age is in milliseconds. Progress shows from 2000 ms and dim from 5000 ms, both only for
         * online cameras, and dim stays hidden while a fade is pending. Example: online at age
         * 3000 gives progress only; age 6000 with no pending fade gives both. Views are changed
         * and logged only when their visibility differs.
         */
        void updateIndicators(long age) {
            int progressVisibility = View.INVISIBLE;
            int dimVisibility = View.INVISIBLE;

            if (age >= 2000L && online) {
                progressVisibility = View.VISIBLE;
            }

            if (progressVisibility != progress.getVisibility()) {
                progress.setVisibility(progressVisibility);

                LOG.log("Outdated indicators, progress: " + progressVisibility);
            }

            if (age >= 5000L && online) {
                // No dim while a fade-in is pending.
                if (!pendingFade.get()) {
                    dimVisibility = View.VISIBLE;
                }
            }

            if (dimVisibility != dim.getVisibility()) {
                dim.setVisibility(dimVisibility);

                LOG.log("Outdated indicators, dim: " + dimVisibility);
            }
        }

        void showPreview(CacheEntry previewInfo) {
            // Invalid entries leave the cell, its counters and its indicators unchanged.
            if (!previewInfo.isValid()) {
                return;
            }

            if (firstFrameTime == 0L) {
                firstFrameTime = System.currentTimeMillis();
            }

            ++frameCount;

            setStage(Stage.Streaming);

            shadow.setVisibility(View.VISIBLE);

            preview.setImageBitmap(previewInfo.getBitmap());
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // compareAndSet makes only the first frame after a reset fade in; later frames show at
            // full alpha.
            if (pendingFade.compareAndSet(true, false)) {
                CameraPreviewAdapter.fadeIn(preview);
            } else {
                preview.setAlpha(1f);
            }

            // Uses the entry's own age, so a fresh frame hides the progress and dim indicators.
            updateIndicators(previewInfo.getAgeMillis());

            LOG.log("Image updated for: " + camera);
        }

        void setStage(Stage stage) {
            hideDebugViews();
        }
    }

    void setCameras(List<CameraId> cameras) {
        this.cameras = cameras;
    }

    @Override
    public int getCount() {
        return cameras == null ? 0 : cameras.size();
    }

    @Override
    public CameraId getItem(int position) {
        CameraId item = null;

        // Returns null for a null list or a position out of range.
        if (cameras != null && position >= 0 && position < cameras.size()) {
            item = cameras.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CameraId camera = getItem(position);

        ViewHolder holder;

        // A new cell builds its holder; a recycled cell keeps its holder and only switches the
        // camera.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_layout_item, null);
            holder = new ViewHolder(camera, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();

            if (!holder.camera.equals(camera)) {
                holder.setCamera(camera);
            }
        }

        // Rotation, online flag and name come from the layout repository's item for this camera.
        CameraItem cameraItem = layoutProvider.getCameraItem(camera.toString());
        holder.preview.setRotation(cameraItem.rotation);
        holder.online = cameraItem.online;
        holder.nameView.setText(cameraItem.name);

        final ViewHolder viewHolder = holder;

        // New lifecycle has begun.
        holder.reset();

        if (cameraItem.online) {
            bitmapCache.getAsync(camera.toString(), false, new BitmapLoadListener() {

                @Override
                public void onMiss(String key) {
                    // With no cached image the online placeholder shows and age 5000 turns on
                    // progress; dim would also qualify but stays hidden because resetPreview has
                    // just set pendingFade.
                    viewHolder.resetPreview(true);
                    viewHolder.updateIndicators(5000L);

                    if (livePreviewEnabled) {
                        viewHolder.startLivePreview(livePreviewProvider, livePreviewListener);
                    }
                }

                @Override
                public void onLoaded(String key, CacheEntry previewInfo) {
                    // The cache answers asynchronously; if the view was rebound to another camera
                    // in the meantime, the result is dropped.
                    if (!key.equals(viewHolder.camera.toString())) {
                        return;
                    }

                    viewHolder.showPreview(previewInfo);

                    if (livePreviewEnabled) {
                        viewHolder.startLivePreview(livePreviewProvider, livePreviewListener);
                    }
                }
            });
        } else {
            viewHolder.resetPreview(false);
            viewHolder.updateIndicators(0L);
        }

        return convertView;
    }

    void stopPreviews() {
        livePreviewProvider.closeAll();
    }

    void setLivePreviewEnabled(boolean enabled) {
        if (livePreviewEnabled != enabled) {
            livePreviewEnabled = enabled;

            if (enabled) {
                // Rebinds the views, which restarts the previews.
                notifyDataSetChanged();
            }
        }
    }

    void requestRefresh() {
        // Posts the refresh only when more than 250 ms have passed since the last refresh by this
        // method or by a lookup.
        if (isRefreshDue()) {
            controller.runOnUiThread(refreshRunnable);
        }
    }

    /**
     * Example: lastRefresh 1000 and now 1200 gives false and keeps 1000; now 1300 gives true and
     * stores 1300. A true result also starts a new window, so the next caller within 250 ms gets
     * false.
     */
    private boolean isRefreshDue() {
        long currentTime = System.currentTimeMillis();
        boolean refreshDue = (currentTime - lastRefresh) > 250;

        if (refreshDue) {
            lastRefresh = currentTime;
        }

        return refreshDue;
    }
}
