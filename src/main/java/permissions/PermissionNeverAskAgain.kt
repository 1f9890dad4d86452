package permissions

import android.app.Activity
import androidx.core.app.ActivityCompat
import app.interop.hasPermission
import com.zentarix.client.utility.PermissionRequester

/**
 * Whether the permission is refused and the system would no longer ask for it (no rationale to
 * show). Before the first request it reads true too: Android tells the two apart only by asking.
 * By default the permission Wi-Fi scan results need (request code 116).
 */
fun Activity.isPermissionNeverAskAgain(permission: String = PermissionRequester.fromRequestCode(116).permission): Boolean =
    !hasPermission(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
