/*
 * Finds a readable device name once, at construction, and holds it as a PropertyHolder value.
 */
package app.device

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

internal class DeviceName(contentResolver: ContentResolver) :
    PropertyHolder<String>(readDeviceName(contentResolver)) {

    companion object {

        private fun readDeviceName(resolver: ContentResolver): String {
            // Checks the Bluetooth name in secure settings, then in system settings, then the
            // global device name, then Build.MODEL. The first non-null value wins, so an empty
            // string is kept as is.
            var btName = Settings.Secure.getString(resolver, "bluetooth_name")
            if (btName == null) {
                btName = Settings.System.getString(resolver, "bluetooth_name")
            }
            if (btName == null) {
                btName = Settings.Global.getString(resolver, "device_name")
            }
            if (btName == null) {
                btName = Build.MODEL
            }
            return btName
        }
    }
}
