/*
 * Ties an async call's error stream to this activity's lifecycle and turns each reported error
 * into a message dialog with no title, showing the activity's error text.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import app.livedata.AsyncLiveData
import com.zentarix.client.ui.BaseActivity

/**
 * Shows each error that [call] reports in a message dialog while this activity is started.
 */
internal fun BaseActivity.observeErrors(call: AsyncLiveData<*>) {
    call.error.observe(this) { error -> showMessageDialog(null, getErrorMessage(error)) }
}
