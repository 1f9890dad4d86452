/*
 * Builds the main menu screen as a preference list loaded from XML and wrapped in a custom layout,
 * then wires each entry by its key. The account entry opens an action sheet rendered by
 * MenuAdapter over the fixed MenuAction list; confirming logout calls the auth repository, and a
 * false auth state then runs the logout scenario. The notifications switch never changes itself: a
 * tap hands the request to a DndController, and the switch's checked state, summary and category
 * visibility follow the notification state flow. Debug entries appear only in debuggable builds,
 * and the version title joins a string resource with the injected version value.
 */
package com.zentarix.client.ui.menu

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.ui.binding.AppMenuBinding
import app.ui.binding.ChooseDialogItemBinding
import androidx.appcompat.app.AlertDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.DeviceConnectionActions
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.DndController
import com.zentarix.client.ui.TypefaceHelper
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.widget.ActionSheetDialog
import com.zentarix.client.widget.ItemListAdapter
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.data.v5.user.NotificationState
import deeplink.DeepLinkBuilder
import app.device.PropertyHolder
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.model.data.NotificationStateSource
import app.extensions.requirePreference
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import navigation.MenuDirections
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import settings.AuthRepository

class AppMenuFragment : PreferenceFragmentCompat() {

    /**
     * All dependencies are resolved lazily through Koin on first access.
     */
    private val userDataCache: UserDataCache by inject()
    private val settings: AppUserRepository by inject()
    private val session: AuthRepository by inject()
    private val loginScenarioHandler: LoginScenarioHandler by inject()
    private val notificationRepository: NotificationStateSource by inject()
    private val analytics: AnalyticsTracker by inject()
    /**
     * The named qualifier selects the String holder that carries the app version shown in the
     * menu.
     */
    private val appVersionHolder: PropertyHolder<String> by inject(named("AppVersionHolder"))

    /**
     * Holds the controller created by the latest switch tap, or null before the first tap, so the
     * next tap can dismiss its dialogs first.
     */
    private var pendingDialog: DndController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // super.onCreateView builds the preference list, and it is added into the binding's
        // container so the menu layout surrounds it; that container is passed as the parent so the
        // list gets matching layout params.
        val binding = AppMenuBinding.inflate(inflater, container, false)
        binding.container.addView(super.onCreateView(inflater, binding.container, savedInstanceState))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no item animator, rows whose summary or visibility the notification flow changes
        // are redrawn without change animations.
        listView.itemAnimator = null
        analytics.trackFragment(this, "Меню")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This must run first, because every setup step below looks up preferences by key in this
        // XML.
        addPreferencesFromResource(R.xml.preferences_app_menu)
        setupAccountPreference()
        setupMenuItems()
        setupNotifications()
        setupDebugPreferences()
        setupAppVersion()
    }

    private fun setupAccountPreference() {
        // The logout ends with the session's token cleared: the logout scenario opens the login screen.
        session.authStateLiveData.liveData.observe(this) { isLoggedIn ->
            if (isLoggedIn == false) loginScenarioHandler.runLogoutScenario(null, null, "logout", requireContext())
        }
        // Shows the cached login as the summary of the account row.
        requirePreference<Preference>("account").run {
            summary = userDataCache.login
            setOnPreferenceClickListener {
                // A new adapter is built for each click over the shared menuActions list, and
                // getItem(which) maps the tapped row back to its action.
                val adapter = MenuAdapter(requireContext(), menuActions)
                ActionSheetDialog.ActionSheetBuilder(requireContext())
                    .setAdapter(adapter)
                    .setClickListener { dialog, which ->
                        when (adapter.getItem(which)) {
                            MenuAction.AccountAction -> {
                                // The deep link is built, turned into a string and parsed back
                                // into a Uri, then opened through an ACTION_VIEW intent started
                                // from the host activity.
                                val uri = Uri.parse(DeepLinkBuilder(requireContext(), "my-account-mobile").build().toString())
                                Intent(Intent.ACTION_VIEW, uri)
                                    .also { requireActivity().startActivity(it) }
                            }
                            MenuAction.LogoutAction -> {
                                // The confirmation cannot be dismissed by back or an outside tap,
                                // so the user must pick an answer; only Yes calls session.logout,
                                // and the observer above reacts when the auth state turns false.
                                AlertDialog.Builder(requireContext()).apply {
                                    setMessage(R.string.vCameras_txtConfirmLogout)
                                    setCancelable(false)
                                    setPositiveButton(R.string.vCameras_btnYes) { _, _ ->
                                        session.logout()
                                    }
                                    setNegativeButton(R.string.vCameras_btnNo, null)
                                    show()
                                }
                            }
                        }
                        // The sheet is dismissed after every pick, so the logout confirmation
                        // stays on screen alone.
                        dialog.dismiss()
                    }
                    .show()

                // Returning true marks the click as handled.
                true
            }
        }
    }

    private fun setupAppVersion() {
        requirePreference<Preference>("app_version").run {
            // For example, a resource text "Version" and a holder value "5.2.1" give the title
            // "Version 5.2.1".
            title = buildString {
                append(getString(R.string.vSlidingMenu_appVersion))
                append(" ")
                append(appVersionHolder.value)
            }
        }
    }

    private fun setupDebugPreferences() {
        requirePreference<PreferenceCategory>("debug_category").run {
            // The category is hidden unless the build is debuggable, but the debug click listener
            // below is set in every build.
            isVisible = AppUtils.isDebuggable(requireContext())
        }

        requirePreference<Preference>("debug").run {
            setOnPreferenceClickListener {
                findNavController().navigate(MenuDirections.moveToDebug())
                true
            }
        }
    }

    /**
     * Each entry navigates to its own destination and returns true to consume the click.
     */
    private fun setupMenuItems() {
        requirePreference<Preference>("archive_export").run {
            setOnPreferenceClickListener {
                findNavController().navigate(MenuDirections.moveExportMonitoringData())
                true
            }
        }

        requirePreference<Preference>("settings").run {
            setOnPreferenceClickListener {
                findNavController().navigate(MenuDirections.moveSettings())
                true
            }
        }

        requirePreference<Preference>("connect_camera").run {
            setOnPreferenceClickListener {
                findNavController().navigate(DeviceConnectionActions.startBleDiscovery())
                true
            }
        }

        requirePreference<Preference>("help").run {
            setOnPreferenceClickListener {
                findNavController().navigate(MenuDirections.moveHelpSelectTopic())
                true
            }
        }
    }

    private fun setupNotifications() {
        val category: PreferenceCategory = requirePreference("notifications_category")
        val notifications: SwitchPreferenceCompat = requirePreference("notifications")

        notifications.setOnPreferenceChangeListener { _, value ->
            pendingDialog?.dismissDialogs()
            // The controller receives the inverse of the requested value, so a tap to turn the
            // switch on passes false. Returning false below rejects the change, so the switch
            // keeps its old state.
            pendingDialog = DndController.create(!(value as Boolean), requireContext(), settings)
            // The switch state is driven by the notification state flow below
            false
        }

        requirePreference<Preference>("push_notifications").run {
            // On API 26 and later, the row carries an intent for the system's per-app notification
            // settings, keyed by this package name, which the preference framework starts on
            // click. Older versions have no such screen, so the row navigates to an in-app
            // destination instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS").apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                }
            } else {
                setOnPreferenceClickListener {
                    findNavController().navigate(MenuDirections.moveSystemNotificationsSettings())
                    true
                }
            }
        }

        // flowWithLifecycle collects only while the fragment is at least STARTED and restarts
        // collection when it returns. launchIn ties the job to the fragment's lifecycleScope, so
        // it is cancelled on destroy.
        notificationRepository.notificationState
            .flowWithLifecycle(lifecycle)
            .onEach { state ->
                category.isVisible = state != null

                // A null state hides the whole notifications category and leaves the switch and
                // summary as they were.
                if (state == null) return@onEach

                // Only TurnedOn checks the switch; both TurnedOff variants uncheck it.
                notifications.isChecked = state is NotificationState.TurnedOn
                // The when covers every state: two fixed objects, plus Temporarily, whose end time
                // is formatted and inserted into the summary string.
                notifications.summary = when (state) {
                    NotificationState.TurnedOn -> {
                        getString(R.string.app_menu_notifications_turned_on)
                    }
                    NotificationState.TurnedOff.Permanently -> {
                        getString(R.string.app_menu_notifications_turned_off_permanently)
                    }
                    is NotificationState.TurnedOff.Temporarily -> {
                        val remainingTime = AppUtils.formatTimestampAgo(context, state.untilMillis, false)
                        getString(R.string.app_menu_notifications_turned_off_temporarily, remainingTime)
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Renders each MenuAction as an action-sheet row, picking its label, icon, icon tint and text
     * colour through per-item when expressions.
     */
    private class MenuAdapter(
        private val context: Context,
        items: List<MenuAction>
    ) : ItemListAdapter<MenuAction>(context, items) {

        private val inflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is rebound instead of inflated again.
            val binding = if (convertView != null) {
                ChooseDialogItemBinding.bind(convertView)
            } else {
                ChooseDialogItemBinding.inflate(inflater, parent, false)
            }

            val item = getItem(position)

            binding.text.run {
                text = label(item)
                typeface = TypefaceHelper.getRegularTypeface(binding.root.context)
                setTextColor(textColor(item))
            }

            binding.imageStart.run {
                isVisible = true
                setImageResource(iconRes(item))
                imageTintList = iconTint(item)
            }

            // Spacers pad only the ends of the list: with the two actions, row 0 shows the top
            // spacer and row 1 shows the bottom one, and a single row would show both.
            binding.topSpacer.isVisible = position == 0
            binding.bottomSpacer.isVisible = position == count - 1

            return binding.root
        }

        private fun label(item: MenuAction): String {
            return when (item) {
                MenuAction.AccountAction -> context.getString(R.string.app_menu_open_account)
                MenuAction.LogoutAction -> context.getString(R.string.vCameras_menuSignOut)
            }
        }

        @DrawableRes
        private fun iconRes(item: MenuAction): Int {
            return when (item) {
                MenuAction.AccountAction -> R.drawable.vector_ic_account
                MenuAction.LogoutAction -> R.drawable.vector_ic_logout
            }
        }

        /**
         * Logout uses red for both its icon and its text, while the account action uses the
         * secondary colour for its icon and the primary colour for its text.
         */
        private fun iconTint(item: MenuAction): ColorStateList? {
            return when (item) {
                MenuAction.AccountAction -> ContextCompat.getColorStateList(context, R.color.colorSecondaryText)
                MenuAction.LogoutAction -> ContextCompat.getColorStateList(context, R.color.red)
            }
        }

        private fun textColor(item: MenuAction): ColorStateList? {
            return when (item) {
                MenuAction.AccountAction -> ContextCompat.getColorStateList(context, R.color.colorPrimaryText)
                MenuAction.LogoutAction -> ContextCompat.getColorStateList(context, R.color.red)
            }
        }
    }

    /**
     * Because the adapter's four lookups are when expressions over this sealed class, a new action
     * will not compile until each lookup handles it.
     */
    private sealed class MenuAction {
        object AccountAction: MenuAction()
        object LogoutAction: MenuAction()
    }

    companion object {
        /**
         * The order of this list sets the row order in the sheet: account first, logout second.
         */
        private val menuActions = listOf(MenuAction.AccountAction, MenuAction.LogoutAction)
    }
}
