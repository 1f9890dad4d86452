/*
 * Polls the server for the status of one attachment token and turns status changes into
 * TokenListener callbacks. The constructor sends the first request at once. A successful response
 * is passed to handleTokenStatus only when its status differs from the previous one, and that
 * method's result decides whether another request goes out 2 seconds later or tracking stops; a
 * failed call reports the error and stops. The listener reference is both the lock and the stopped
 * flag: once it is null, late responses and timer tasks are dropped.
 */
package app.camera.attach;

import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.AttachmentToken;
import com.zentarix.sdk.network.data.v5.AttachmentTokenStatus;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import locator.ServiceLocator;
import logging.Logger;

/**
 * Tracks attachment token status, handles attachment token status responses
 */
class AttachmentTokenTracker {

    private final String token;
    private final AtomicReference<TokenListener> listener;
    /**
     * Null until a status change has been handled; an unchanged status is not reported again but
     * still leads to another poll.
     */
    private AttachmentTokenStatus lastTokenStatus;
    private Timer timer;
    private final static Logger log = ServiceLocator.get(Logger.class);

    public interface TokenListener {
        void onTimeout();
        void onError(NetworkError error);
        void onAttached(final String serverId);
        void onTokenNotUsed();
    }

    public AttachmentTokenTracker(final String token, final TokenListener listener) {
        this.token = token;
        this.listener = new AtomicReference<>(listener);
        this.lastTokenStatus = null;
        requestTokenStatus();
    }

    private void handleTokenResponse(
            NetworkCall<AttachmentToken> call,
            CallStatusListener.CallStatus status,
            AttachmentToken token,
            NetworkError error) {
        // Responses that arrive after stop() are ignored, so no callback reaches a listener that
        // has been let go.
        if (isStopped()) {
            return;
        }
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            boolean runAgain = true;
            AttachmentTokenStatus newStatus = token.getStatus();
            // Only a change is handled. While lastTokenStatus is still null, a first response
            // whose status is also null counts as unchanged, so it polls again without calling
            // onTimeout.
            if (newStatus != lastTokenStatus) {
                runAgain = handleTokenStatus(token);
                lastTokenStatus = newStatus;
            }
            if (runAgain) {
                scheduleNextPoll();
            } else {
                stop();
            }
        } else if (status == CallStatusListener.CallStatus.FAILED) {
            // The error is reported before stop(), because stop() clears the listener that
            // reportError reads.
            reportError(error);
            stop();
        }
    }

    private void reportError(NetworkError error) {
        log.info("Got token info error: " + error);
        listener.get().onError(error);
    }

    /**
     * Handles attachment token status
     *
     * @param tokenStatus       attachment token status response
     * @return true if another updated status is needed, else false
     */
    private boolean handleTokenStatus(AttachmentToken tokenStatus) {

        if (tokenStatus == null) {
            listener.get().onTimeout();
            return false;
        }

        boolean runAgain = false;

        if (tokenStatus.getStatus() == null) {
            log.debug("Server attachment tokenInfo status is Unknown");
            listener.get().onTimeout();
            // A missing status is reported as a timeout, yet polling continues.
            return true;
        } else {
            // PENDING keeps polling; FINISHED, TIMED_OUT and any status matching no case leave
            // runAgain false, so the caller stops.
            switch (tokenStatus.getStatus()) {
                case PENDING:
                    log.debug("Server attachment tokenInfo status = not-used");
                    listener.get().onTokenNotUsed();
                    runAgain = true;
                    break;
                case FINISHED:
                    log.debug("Server attachment tokenInfo status = finished");
                    listener.get().onAttached(tokenStatus.getServerId());
                    break;
                case TIMED_OUT:
                    log.warn("Server attachment tokenInfo status = timed-out");
                    listener.get().onTimeout();
                    break;
            }
        }

        log.info("Token status handled, run again: " + runAgain);
        return runAgain;
    }

    /**
     * Request token status
     */
    private void requestTokenStatus() {
        NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service()
                .getAttachmentToken(token).enqueue((call, status, obj, err) -> handleTokenResponse(call, status, obj, err));
    }

    private void scheduleNextPoll() {
        // Every poll creates a new Timer holding one task that fires after 2000 ms; the field
        // keeps only the latest one, which is the one stop() cancels.
        timer = new Timer("AttachmentTokenStatusTracker");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked again at fire time, so a task that was already due when stop() ran sends
                // no request.
                if (!isStopped()) {
                    requestTokenStatus();
                }
            }
        }, 2000);
    }

    public void stop() {
        // Locks on the AtomicReference itself, the same monitor isStopped uses. Clearing the
        // listener is what marks the tracker stopped, and a second stop() just finds no timer and
        // sets null again.
        synchronized (listener) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            listener.set(null);
        }
    }

    public boolean isStopped() {
        synchronized (listener) {
            return listener.get() == null;
        }
    }

}
