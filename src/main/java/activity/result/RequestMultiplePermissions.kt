/*
 * Requests runtime permissions. createIntent puts the permission names in an intent extra.
 * getSynchronousResult answers without a launch when nothing is requested or everything is already
 * granted. parseResult turns the returned grant codes into a map from name to granted.
 */
package activity.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] to request multiple permissions.
 */
class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    companion object {
        fun createIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return createIntent(input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>,
    ): ActivityResultContract.Result<Map<String, Boolean>>? {
        // An empty request resolves at once to an empty map.
        if (input.isEmpty()) return ActivityResultContract.Result(mapOf())

        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        // Only a fully granted set is answered here, with each name mapped to true; null means the
        // permission activity must be launched.
        return if (allGranted) {
            ActivityResultContract.Result(input.associate {
                it to true
            })
        } else {
            null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A non-OK result code, a missing intent or either missing array all give an empty map
        // instead of failing.
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }

        // Names and codes are paired by index. zip stops at the shorter array, so unmatched
        // entries are dropped, and toMap keeps the last value for a repeated name.
        return permissions.asList().zip(grantResults.map {
            it == PackageManager.PERMISSION_GRANTED
        }).toMap()
    }
}
