/*
 * Hosts the main screen: a bottom navigation bar tied to a NavController, a hand-written deep link
 * handler and a notification badge. onCreate keeps the launch intent and installs a copy without
 * the deep link extras. It then inflates the layout, changes the wizard graph's start destination
 * and rebuilds the back stack from the kept intent, unless an earlier instance already did. The
 * deepLinkHandled flag links handleDeepLink, the restore step in onCreate and onSaveInstanceState,
 * so a link is replayed only once across recreation. Badge counts come from NotificationCounter's
 * flow, which is collected only while the lifecycle is at least started.
 */
package com.zentarix.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.forEach
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import com.extcam.cameraviewer.R
import app.ui.binding.ActivityMainBinding
import app.extensions.navigateWithOptions
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.notification.NotificationCounter
import org.koin.android.ext.android.inject
import refresh.FolderActionListener

class MainActivity : BasePasscodeActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Becomes true only after every deep link destination has been navigated to; an early return
     * leaves it false.
     */
    private var deepLinkHandled = false

    private val service: NotificationCounter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Keep the original intent for the manual deep link handling below
        // and hide its deep link extras from the rest of the activity
        val originalIntent = intent
        // The copy constructor gives the new intent its own extras, so the removals below leave
        // originalIntent intact for handleDeepLink.
        val sanitizedIntent = Intent(originalIntent)
        sanitizedIntent.removeExtra(NavController.KEY_DEEP_LINK_IDS)
        sanitizedIntent.removeExtra(NavController.KEY_DEEP_LINK_ARGS)
        sanitizedIntent.removeExtra(NavController.KEY_DEEP_LINK_EXTRAS)
        setIntent(sanitizedIntent)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The root is padded by the combined system bar and keyboard insets, and the listener
        // returns those insets zeroed so child views do not pad a second time. The bottom bar is
        // hidden while the keyboard is shown.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val visibility = insets.isVisible(WindowInsetsCompat.Type.ime())
                .not()
            binding.bottomNavigation.isVisible = visibility

            val systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.ime()
            )
            v.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom,
            )
            WindowInsetsCompat.Builder(insets)
                .setInsets(
                    WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.ime(),
                    Insets.NONE,
                )
                .build()
        }

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.container) as NavHostFragment
        val navController = navHostFragment.navController
        val graph = navController
            .findDestination(R.id.device_connection_wizard) as NavGraph

        graph.setStartDestination(R.id.cameraVendorsScreen)

        // On a fresh launch the flag stays false; after recreation it takes the saved value, so a
        // handled link is not replayed onto the restored back stack.
        if (savedInstanceState != null) {
            deepLinkHandled = savedInstanceState.getBoolean(NavController.KEY_DEEP_LINK_HANDLED)
        }

        if (!deepLinkHandled) {
            // The menu item ids are the top-level tab destinations; matchDestination uses them to
            // tell which tab a destination belongs to.
            val navigationMenuItems = binding.bottomNavigation.menu.children
                .map { it.itemId }
                .toSet()

            handleDeepLink(navController, originalIntent, navigationMenuItems)
        }
        val fragmentManager = navHostFragment.childFragmentManager

        setupBottomNavigation(navController, fragmentManager)

        val flow = service.notificationsCountFlow.flowWithLifecycle(lifecycle)
        flow.onEach(::updateBadges).launchIn(lifecycleScope)
    }

    private fun setupBottomNavigation(
        navController: NavController,
        fragmentManager: androidx.fragment.app.FragmentManager,
    ) {
        with(binding.bottomNavigation) {
            setOnItemSelectedListener { menuItem ->
                onNavItemSelected(navController, menuItem)
            }

            setOnItemReselectedListener { menuItem ->
                onNavItemReselected(navController, fragmentManager, menuItem)
            }

            // Checks every menu item whose id appears in the new destination's hierarchy, so a
            // screen nested inside a tab's graph still highlights that tab.
            navController.addOnDestinationChangedListener { _, destination, _ ->
                menu.forEach {
                    if (destination.containsDestination(it.itemId)) {
                        it.isChecked = true
                    }
                }
            }
        }
    }

    private fun onNavItemSelected(
        navController: NavController,
        menuItem: MenuItem,
    ): Boolean {
        navController.navigateWithOptions(menuItem.itemId) {
            launchSingleTop = true
            restoreState = true

            // Popping to the start destination with saveState, together with restoreState above,
            // keeps a separate saved stack for each tab.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }

            anim {
                enter = R.animator.nav_default_enter_anim
                exit = R.animator.nav_default_exit_anim
                popEnter = R.animator.nav_default_pop_enter_anim
                popExit = R.animator.nav_default_pop_exit_anim
            }
        }
        return true
    }

    private fun onNavItemReselected(
        navController: NavController,
        fragmentManager: FragmentManager,
        menuItem: MenuItem,
    ) {
        // Follows start destinations through nested graphs until a non-graph is reached. For
        // example, item A is a graph starting at graph B, and B starts at screen C: the sequence
        // is A, B, C and C is used.
        val lastDestinationId = generateSequence(menuItem.itemId) { destinationId ->
            (navController.findDestination(destinationId) as? NavGraph)?.startDestinationId
        }.last()

        // popBackStack returns false when nothing was popped, such as when the tab's first screen
        // is already on top. The visible fragment is then asked to scroll to its start if it
        // implements FolderActionListener.
        if (!navController.popBackStack(lastDestinationId, false)) {
            (fragmentManager.primaryNavigationFragment as? FolderActionListener)
                ?.scrollToStartPosition()
        }
    }

    private fun NavDestination.containsDestination(destinationId: Int): Boolean =
        hierarchy.any { it.id == destinationId }

    /**
     * Handles deep links passed in the original intent.
     */
    private fun handleDeepLink(
        navController: NavController,
        intent: Intent,
        navigationMenuItems: Set<Int>,
    ) {
        // The ids list the destinations from the outermost graph down to the target; args, when
        // present, line up with them by index.
        val deepLinkIds = intent.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)
        val deepLinkArgs = intent.getParcelableArrayListExtra<Bundle>(NavController.KEY_DEEP_LINK_ARGS)
        if (deepLinkIds == null || deepLinkIds.isEmpty()) return

        // Global args applied to every deep link destination
        val globalArgs = Bundle()
        intent.getBundleExtra(NavController.KEY_DEEP_LINK_EXTRAS)?.let {
            globalArgs.putAll(it)
        }

        // Store the deep link intent
        globalArgs.putParcelable(NavController.KEY_DEEP_LINK_INTENT, intent)

        // Ignore deep links that point to destinations missing from the graph
        if (deepLinkIds.any { !navController.graph.containsNode(it) }) return

        // Clear the back stack before rebuilding it from the deep link
        navController.popBackStack(navController.graph.id, true)

        for (index in deepLinkIds.indices) {
            val destinationId = deepLinkIds[index]
            val destination = navController.findDestination(destinationId)
            // The lookup is made relative to the current destination, so an id that can't be
            // reached from there fails loudly instead of being skipped.
            if (destination == null) {
                val dest = runCatching { resources.getResourceName(destinationId) }.getOrDefault(destinationId.toString())
                throw IllegalStateException(
                    "Deep Linking failed: destination $dest cannot be found from the " + "current destination ${navController.currentDestination}",
                )
            }

            // Per-destination args are added after the global ones and replace any key they share
            // with them.
            val args = Bundle()
            args.putAll(globalArgs)
            deepLinkArgs?.get(index)?.let {
                args.putAll(it)
            }

            navController.navigateWithOptions(destinationId, args) {
                val currentDestination = navController.currentDestination
                val currentNavigationId = currentDestination?.let { it.matchDestination(navigationMenuItems) }
                val deepLinkDestinationNavigationId = destination.matchDestination(navigationMenuItems)

                // The stack is popped only when the target belongs to a different tab than the
                // current screen. For example, moving from a home screen to an events screen saves
                // the home stack, while a deeper screen in the same tab is stacked on top.
                if (deepLinkDestinationNavigationId != null &&
                    deepLinkDestinationNavigationId != currentNavigationId
                ) {
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                }

                // Zero animations let the rebuilt stack appear at once.
                anim {
                    enter = 0
                    exit = 0
                }
            }
        }

        deepLinkHandled = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Remember whether the deep link was already handled
        outState.putBoolean(NavController.KEY_DEEP_LINK_HANDLED, deepLinkHandled)
    }

    /**
     * The hierarchy starts with the destination itself and moves outward through its parents, so
     * this returns the nearest tab id, or null.
     */
    private fun NavDestination.matchDestination(destinationIds: Set<Int>) =
        hierarchy.find { it.id in destinationIds }?.id

    /**
     * Searches nested graphs recursively, so an id at any depth counts as present.
     */
    private fun NavGraph.containsNode(destinationId: Int): Boolean =
        id == destinationId ||
            any { it.id == destinationId || (it as? NavGraph)?.containsNode(destinationId) == true }

    private fun updateBadges(notificationsCount: Int) {
        // The events badge is created on first use; it is hidden when the count is zero or
        // negative.
        with(binding.bottomNavigation.getOrCreateBadge(R.id.events)) {
            isVisible = notificationsCount > 0
            number = notificationsCount
        }
    }
}
