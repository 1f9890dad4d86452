/*
 * Builds the app's version string once, at construction, from the versionName resource and the
 * installed package's version code.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import com.extcam.cameraviewer.R
import logging.Logger
import java.util.Locale

internal class AppVersion(
    applicationContext: Context,
    logger: Logger
) : PropertyHolder<String>(readVersionName(applicationContext, logger)) {

    companion object {

        private fun readVersionName(context: Context, logger: Logger): String {
            var versionName = context.resources.getString(R.string.versionName)
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // Appends the code in parentheses, so name "2.1" with code 45 gives "2.1 (45)";
                // Locale.US keeps the digits ASCII.
                versionName += String.format(Locale.US, " (%d)", pInfo.versionCode)
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package lookup fails, the error is logged and only the resource name is
                // returned.
                logger.e(e)
            }
            return versionName
        }
    }
}
