/*
 * Shares one progress dialog among overlapping network calls on an activity and shows error
 * dialogs when calls fail. newBuilder returns a CallEnqueueBuilder that collects text, retry and
 * cancel options, and its enqueue methods wrap the caller's CallStatusListener in a
 * StickyProgressListener. On PREPARED that listener builds a dialog and calls show, which displays
 * only the first dialog and just registers later ones in pendingDialogs. On completion it calls
 * dismiss, and the shared dialog closes once the set is empty and the longest requested sticky
 * delay has passed. The activity is held weakly, and nothing is shown unless its lifecycle is
 * CREATED or later.
 */
package com.zentarix.client.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import app.extensions.rethrowIfCancelled
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.model.NetworkErrorMessage
import logging.Logger
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.kt.BaseCall
import com.zentarix.client.utility.kt.ObservableCall
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StickyProgressDialog(activity: BaseActivity) : KoinComponent {

    private val log: Logger by inject()

    /**
     * Time the shared dialog was displayed, used with stickyDuration to work out how long it must
     * stay visible.
     */
    private var shownAtMS: Long = 0
    /**
     * Dialogs of calls still in progress; the shared dialog closes only after the last one is
     * removed.
     */
    private val pendingDialogs = mutableSetOf<MaterialDialog>()
    /**
     * Largest delay passed to show since the current dialog was displayed; reset to zero whenever
     * a new dialog is first shown.
     */
    private var stickyDuration = 0L
    private val activityReference = WeakReference(activity)
    /**
     * The one dialog actually on screen; null means nothing is showing, which makes dismiss a
     * no-op and lets the next show display its own dialog.
     */
    private var dialog: MaterialDialog? = null

    /**
     * Each builder reads and changes this instance's shared dialog state through its listener.
     */
    fun <T : Any?> newBuilder() = CallEnqueueBuilder<T>()

    /**
     * Null when the activity has been collected or is finishing, so no dialog or listener is built
     * for it.
     */
    private val currentActivity get() = activityReference.get()?.takeUnless { it.isFinishing }

    private val isActivityAlive: Boolean
        get() {
            // True only for CREATED, STARTED or RESUMED, and false once the weak reference is
            // cleared.
            val activity = activityReference.get() ?: return false
            return activity.lifecycle.let {
                it.currentState.isAtLeast(Lifecycle.State.CREATED)
                        && it.currentState != Lifecycle.State.DESTROYED
            }
        }

    /**
     * Drops every pending registration and closes the shared dialog at once, ignoring any sticky
     * delay.
     */
    fun reset() {
        pendingDialogs.clear()
        dismissDialog()
    }

    /**
     * Called when one call completes; only the completion that empties the pending set closes the
     * shared dialog.
     */
    fun dismiss(dialog: MaterialDialog, isCancelled: Boolean = false) {
        synchronized(this) {
            if (this.dialog == null) {
                log.v("Sticky dismiss ignored: wasn't showed")
                return
            }
            pendingDialogs.remove(dialog)
            if (pendingDialogs.isNotEmpty()) {
                log.v("Sticky dismiss ignored, set not empty yet:$pendingDialogs")
                return
            }
            // The progress dialog stays visible for at least stickyDuration after it was shown
            val schedulerDelay = System.currentTimeMillis() - shownAtMS
            // Example: stickyDuration 1000 and shown 300 ms ago gives delayTime 700, so closing is
            // posted on the dialog's view 700 ms later; after 1200 ms the value is negative and it
            // closes immediately.
            val delayTime = stickyDuration - schedulerDelay
            // A cancelled call, a dialog without a view, or an elapsed duration closes the dialog
            // now.
            if (!isCancelled && this.dialog!!.view != null && delayTime > 0) {
                log.v("Sticky dismissing with delay: $delayTime")
                this.dialog!!.view!!.postDelayed({ dismissDelayed() }, delayTime)
            } else {
                log.v("Sticky dismissing")
                dismissDialog()
            }
        }
    }

    /**
     * Only the first caller's dialog is displayed; later dialogs only extend the duration and join
     * the pending set, so each must later reach dismiss with the same instance.
     */
    fun show(dialog: MaterialDialog, delay: Long = 0) {
        synchronized(this) {
            if (!isActivityAlive) return
            if (this.dialog == null) {
                this.dialog = dialog
                shownAtMS = System.currentTimeMillis()
                // A fresh display starts a new cycle, discarding registrations and duration left
                // from the previous one.
                pendingDialogs.clear()
                stickyDuration = 0
                dialog.show()
                log.v("Start showing sticky: $dialog")
            }
            // Keeps the maximum: delays of 500 then 200 leave stickyDuration at 500.
            if (delay > stickyDuration) {
                stickyDuration = delay
                log.v("Sticky duration increased: $delay")
            }
            pendingDialogs.add(dialog)
            log.v("Sticky set: $pendingDialogs")
        }
    }

    private fun dismissDelayed() {
        log.v("Sticky dismissing after delay")
        dismissDialog()
    }

    /**
     * Clearing the field lets the next show start a new cycle.
     */
    private fun dismissDialog() {
        this.dialog?.dismiss()
        this.dialog = null
        log.v("Sticky dismissed")
    }

    /**
     * Each setter returns the builder for chaining, and the enqueue methods attach nothing when no
     * listener can be built because the activity is gone or finishing.
     */
    inner class CallEnqueueBuilder<T> {

        private var message: String? = null
        private var titleRes: Int? = null
        private var errorMessageRes: Int? = null
        private var delayMillis: Long = 0
        private var isRetryable = false
        private var listener: CallStatusListener<T>? = null
        private var onCancel: (() -> Unit)? = null
        private var cancelable = true
        private var showOnPrepare = true
        private var skipButtonRes = R.string.Cameras_SetParamMode_failed_dialog_skip

        fun cancelable(cancelable: Boolean): CallEnqueueBuilder<T> {
            this.cancelable = cancelable
            return this
        }

        fun showOnPrepareFlag(showOnPrepare: Boolean): CallEnqueueBuilder<T> {
            this.showOnPrepare = showOnPrepare
            return this
        }

        /**
         * Null when there is no usable host activity; otherwise a listener holding a dialog
         * builder whose dialog is built only on PREPARED.
         */
        fun buildListener(): CallStatusListener<T>? {
            return buildDialog()?.let { builder ->
                StickyProgressListener(builder)
            }
        }

        /**
         * The progress bar is indeterminate, cancelling the dialog invokes onCancel, and the
         * content falls back to the generic wait text when no message was set.
         */
        private fun buildDialog(): MaterialDialog.Builder? {
            val hostActivity = currentActivity ?: return null
            val builder = MaterialDialog.Builder(hostActivity)
                .progress(true, 0)
                .negativeText(R.string.cancel)
                .cancelListener { onCancel?.invoke() }
                .cancelable(cancelable)
            builder.content(message ?: PlaceholderStrings.getFormattedString(hostActivity, R.string.vProgress_txtWaitNote))
            if (titleRes != null) {
                builder.title(titleRes!!)
            }
            return builder
        }

        /**
         * Builds a standalone dialog with the same settings, not registered in the shared state.
         */
        fun create(): MaterialDialog? {
            return buildDialog()?.build()
        }

        fun listener(listener: CallStatusListener<T>): CallEnqueueBuilder<T> {
            this.listener = listener
            return this
        }

        fun onCancel(onCancel: () -> Unit): CallEnqueueBuilder<T> {
            this.onCancel = onCancel
            return this
        }

        /**
         * Reports PREPARED synchronously so the dialog appears before the coroutine starts; the
         * call runs in lifecycleScope, so it is tied to that lifecycle.
         */
        fun enqueueAsyncCallWithUi(call: NetworkCall<T>, lifecycleScope: LifecycleCoroutineScope, doOnSuccess: (T) -> Unit) {
            val listener = buildListener() ?: return
            listener.postPrepared(call)
            lifecycleScope.launch {
                try {
                    val result = call.executeAsync()
                    // The value is posted before doOnSuccess runs, and doOnSuccess is skipped for
                    // a null result.
                    listener.postValue(call, result)
                    result?.let { doOnSuccess(it) }
                } catch (e: Exception) {
                    // Exceptions that rethrowIfCancelled rethrows leave the coroutine without
                    // reaching the listener; all others are posted as an ExceptionError.
                    e.rethrowIfCancelled()
                    listener.postError(call, ExceptionError(e))
                }
            }
        }

        /**
         * Returns null, attaching nothing, when no listener could be built.
         */
        fun enqueueAuthAsyncCall(call: ObservableCall<T>): Unit? =
            buildListener()?.let { listener -> call.setStatusListener(listener) }

        fun enqueue(call: NetworkCall<T>): Unit? =
            buildListener()?.let { listener -> call.enqueue(listener) }

        /**
         * doAfter runs only when both a listener and a non-finishing activity exist; that activity
         * is passed to observeCall with the listener.
         */
        fun enqueueWithData(call: BaseCall<T>, doAfter: () -> Unit) {
            val listener = buildListener() ?: return
            val activity = currentActivity ?: return
            call.observeCall(activity, listener)
            doAfter()
        }

        fun setErrorMessageRes(errorMessageRes: Int): CallEnqueueBuilder<T> {
            this.errorMessageRes = errorMessageRes
            return this
        }

        /**
         * If the activity is gone, message becomes null and buildDialog uses the default wait
         * text.
         */
        fun setMessageRes(messageRes: Int): CallEnqueueBuilder<T> {
            this.message = activityReference.get()?.getString(messageRes)
            return this
        }

        fun message(message: String?): CallEnqueueBuilder<T> {
            this.message = message
            return this
        }

        fun retryable(isRetryable: Boolean): CallEnqueueBuilder<T> {
            this.isRetryable = isRetryable
            return this
        }

        fun titleRes(titleRes: Int?): CallEnqueueBuilder<T> {
            this.titleRes = titleRes
            return this
        }

        /**
         * Wraps the caller's listener: creates and registers the progress dialog on PREPARED, may
         * show an error dialog on FAILED, releases its dialog on completion, and then forwards the
         * status unless a retry dialog took over.
         */
        inner class StickyProgressListener(private val builder: MaterialDialog.Builder) : CallStatusListener<T> {

            private var dialog: MaterialDialog? = null

            override fun onChanged(call: NetworkCall<T>?, status: CallStatusListener.CallStatus, result: T?, error: NetworkError?) {
                log.v("StickyProgressDialog status changed: $status")
                // whether the wrapped listener gets notified
                var showError = true
                // set when the error dialog was shown
                var dismiss = false
                when (status) {
                    CallStatusListener.CallStatus.PREPARED -> {
                        // The dialog is built only here, so when showOnPrepare is false or the
                        // activity is not alive it stays null and completion skips dismiss; the
                        // negative button cancels the call.
                        if (showOnPrepare && isActivityAlive) {
                            dialog = builder
                                .onNegative { _, _ -> call?.cancel() }
                                .build()
                            show(this.dialog!!, delayMillis)
                        }
                    }
                    CallStatusListener.CallStatus.FAILED -> {
                        val activity = currentActivity
                        // An error dialog appears only for calls not cancelled, with an error
                        // message resource set and a non-finishing activity.
                        if ((call == null || !call.isCanceled) && errorMessageRes != null && activity != null) {
                            val dialogBuilder = MaterialDialog.Builder(activity)
                            val errorActivity = activityReference.get()
                            if (errorActivity != null) {
                                dialogBuilder.content(NetworkErrorMessage.getMessage(error, errorMessageRes!!, errorActivity))
                                if (isRetryable) {
                                    // With retry, the skip button forwards FAILED to the caller
                                    // later and the retry button restarts the call, so the
                                    // immediate forward is suppressed.
                                    dialogBuilder.onNegative { _, _ ->
                                        listener?.onChanged(call, status, result, error)
                                    }
                                        .onPositive { _, _ -> call?.restart() }
                                        .positiveText(R.string.vEvents_errBtnRetry)
                                        .negativeText(skipButtonRes)
                                    showError = false
                                } else {
                                    dialogBuilder.negativeText(android.R.string.cancel)
                                }
                                if (isActivityAlive) {
                                    dialogBuilder.show()
                                    dismiss = true
                                } else {
                                    // No error dialog could be shown, so the failure goes straight
                                    // to the caller even for retryable calls.
                                    showError = true
                                }
                            }
                        }
                    }
                    else -> {
                        log.v("StickyProgressDialog ignored status $status")
                    }
                }
                // On completion the call's cancel flag is passed to dismiss, so a cancelled call
                // closes the shared dialog without waiting out the sticky delay.
                if (status.isCompleted()) {
                    if (isRetryable && dismiss) {
                        showError = false
                    }
                    if (dialog != null) {
                        log.v("StickyProgressDialog dismiss dialog")
                        this@StickyProgressDialog.dismiss(this.dialog!!, call?.isCanceled ?: false)
                    } else {
                        log.v("StickyProgressDialog dialog is unset")
                    }
                }
                // Every status, PREPARED included, reaches the caller unless the retry dialog now
                // decides when FAILED is forwarded.
                if (showError) {
                    listener?.onChanged(call, status, result, error)
                    log.v("StickyProgressDialog status after callback: $status")
                }
            }
        }
    }
}
