package navhost

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment that the activity holds in the container with this id. */
fun findNavHostController(activity: FragmentActivity, @IdRes containerId: Int): NavController =
    (activity.supportFragmentManager.findFragmentById(containerId) as NavHostFragment).navController
