/*
 * Worker that does nothing and returns success with empty output on every run.
 */
package com.zentarix.client.data.camerasettings.video

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class SuccessWorker(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    override fun doWork(): Result {
        return Result.success()
    }
}
