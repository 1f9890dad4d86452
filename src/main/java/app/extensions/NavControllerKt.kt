/*
 * Navigates to a destination id, building NavOptions from an inline builder lambda; arguments and
 * extras default to null.
 */
package app.extensions

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.navigation.navOptions

fun NavController.navigateWithOptions(
    @IdRes resId: Int,
    args: Bundle? = null,
    navExtras: Navigator.Extras? = null,
    navOptionsBuilder: NavOptionsBuilder.() -> Unit
) {
    navigate(resId, args, navOptions(navOptionsBuilder), navExtras)
}
