/*
 * Returns the NavController of the NavHostFragment in the given container; a missing or different
 * fragment throws.
 */
package app.interop

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

fun AppCompatActivity.getNavController(id: Int): NavController {
    return (supportFragmentManager.findFragmentById(id) as NavHostFragment).navController
}
