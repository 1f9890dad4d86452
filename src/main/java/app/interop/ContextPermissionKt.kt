/*
 * Checks through ContextCompat whether this context currently holds the given permission; any
 * result other than granted gives false.
 */
@file:JvmName("ContextPermissionKt")

package app.interop

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
