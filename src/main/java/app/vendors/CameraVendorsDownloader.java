/*
 * Fetches the camera vendor list through the network SDK, with or without models, and reports the
 * outcome to a VendorsListener. request enqueues a call whose listener handles success on a new
 * thread, which copies the list, starts preloading logos of popular vendors and then hands the
 * copy over. On failure, or when no access token is present, it either schedules another request a
 * second later or reports onFailure. All access to the current call runs under lock, and a
 * canceled call stops both success and failure reporting.
 */
package app.vendors;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.CameraVendor;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import locator.ServiceLocator;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

class CameraVendorsDownloader {

	private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private final Logger logger = ServiceLocator.get(Logger.class);
    private final boolean includeModels;
    private final VendorsListener listener;
    private final Object lock = new Object();
    private final boolean retryOnFail;
    /**
     * Shared retry budget: getAndDecrement returns the old value, so the values 5 down to 1 each
     * allow one retry and the sixth failure reaches onFailure.
     */
    private final AtomicInteger retriesLeft = new AtomicInteger(5);
    @Nullable
    private NetworkCall<List<CameraVendor>> call;

    CameraVendorsDownloader(boolean includeModels, VendorsListener listener, boolean retryOnFail) {
        this.includeModels = includeModels;
        this.listener = listener;
        this.retryOnFail = retryOnFail;
    }

    private int consumeRetry() {
        synchronized (lock) {
            return retriesLeft.getAndDecrement();
        }
    }

    private void retryOrNotifyFailure() {
        synchronized (lock) {
            // skip failure if we were canceled
            if (call != null && call.isCanceled()) {
                return;
            }
            // With retryOnFail false every failure goes straight to the listener; call is still
            // null when request failed for a missing token before any call was made, so that path
            // is never treated as canceled.
            if (retryOnFail && consumeRetry() > 0) {
                // A new Timer runs request about 1000 ms later on its own thread, and a
                // RuntimeException thrown there is swallowed inside the task.
                new Timer(CameraVendorsDownloader.class.getName() + ".Retry")
                        .schedule(new TimerTask() {
                            @Override
                            public void run() {

                                try {
                                    request();
                                } catch (RuntimeException e) {
                                    // ignore this
                                }
                            }
                        }, 1000);
            } else {
                listener.onFailure();
            }
        }
    }

    // preload logos of popular vendors
    private void loadLogos(List<CameraVendor> vendors) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        for (final CameraVendor cn : vendors) {
            if (cn.isPopular()) {
                // loadImage returns before the image arrives, so the log below marks only the
                // start and completion is logged by the listener.
                imageLoader.loadImage(cn.getLogoUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        logger.debug("Load done: " + imageUri);
                    }
                });
                logger.debug("Load started: " + cn.getLogoUrl());
            }
        }
    }

    private List<CameraVendor> withLogosLoaded(List<CameraVendor> source) {
        // The listener receives this copy, which VendorsRepository.storeVendors then sorts in
        // place, so the list from the SDK callback keeps its order.
        ArrayList<CameraVendor> copy = new ArrayList<>(source);
        loadLogos(copy);
        return copy;
    }

    void cancel() {
        synchronized (lock) {
            if (call != null) {
                call.cancel();
            }
        }
    }

    boolean retriesExhausted() {
        synchronized (retriesLeft) {
            return retriesLeft.get() <= 0;
        }
    }

    void request() {
        synchronized (lock) {
            if (!networkSdk.hasAccessToken()) {
                retryOrNotifyFailure();
                return;
            }
            // The new call replaces any earlier one, so cancel reaches only the most recent
            // request.
            call = NetworkSdkLookupKt.getNetworkSdk(CameraVendorsDownloader.this).getApi4Service().getCameraVendors(includeModels);
            call.enqueue(callListener);
            logger.debug("request called");
        }
    }

    private final CallStatusListener<List<CameraVendor>> callListener = new CallStatusListener<List<CameraVendor>>() {
        @Override
        public void onChanged(NetworkCall<List<CameraVendor>> call, CallStatus status, final List<CameraVendor> vendors, NetworkError error) {
            synchronized (lock) {
                // A canceled call reports nothing, and statuses other than SUCCEEDED and FAILED
                // are ignored.
                if (call.isCanceled()) return;
                if (status == CallStatus.SUCCEEDED) {
                    // Logo preloading and the listener call run on a separate thread that does not
                    // hold lock.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<CameraVendor> loaded = withLogosLoaded(vendors);
                            listener.onVendorsLoaded(loaded);
                            logger.debug("update all vendors: got " + loaded.size());
                        }
                    }, "CameraVendorsDownloader.updateVendors")
                            .start();
                } else if (status == CallStatus.FAILED) {
                    retryOrNotifyFailure();
                    logger.debug("update err: " + error);
                }
            }
        }
    };

    interface VendorsListener {

        void onVendorsLoaded(List<CameraVendor> vendors);

        void onFailure();
    }

}
