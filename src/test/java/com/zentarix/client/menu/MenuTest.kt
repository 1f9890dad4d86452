/*
 * Signs in, opens the menu tab's preference screens and checks where each entry leads: either a
 * destination in the app_menu navigation graph or an activity the app asks to start. openMenu must
 * run first in most tests, because it stores the NavHostFragment in host, and screen and
 * destination read from host. Robolectric does not launch the activities the menu starts. Each
 * test therefore takes the next recorded intent from the application shadow, builds the activity
 * from it, and hands any result back with receiveResult. Compose screens are read and driven
 * through their semantics tree by composeNodes, hasText and clickText.
 */
package com.zentarix.client.menu

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.model.ApiServerUrls
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.AppUserRepository
import com.zentarix.client.model.data.NotificationStateSource
import com.zentarix.client.ui.AppSettingsController
import com.zentarix.client.ui.FeedbackController
import com.zentarix.client.ui.StartController
import com.zentarix.client.ui.VideoQualityAppSettingsController
import com.zentarix.client.ui.VideoQualitySettings
import com.zentarix.client.ui.debug.ConfigurationController
import com.zentarix.client.ui.settings.NotificationSoundsController
import com.zentarix.client.ui.settings.SelectNotificationEventController
import com.zentarix.client.ui.debug.DebugSettingsController
import com.zentarix.client.ui.tutorial.TutorialController
import com.zentarix.client.ui.WebViewController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.sdk.logger.LogFileWriterOptions
import com.zentarix.sdk.logger.LoggerConfig
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.data.v5.user.NotificationState
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import org.honorato.multistatetogglebutton.MultiStateToggleButton
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The menu tab and what it opens, signed in against the cloud stand-in. The menu graph is hosted in a
 * plain activity, not in MainActivity's tab host.
 */
@RunWith(RobolectricTestRunner::class)
class MenuTest : StandInAppTest() {
    /**
     * Set by openMenu. Because it is lateinit, reading screen or destination before openMenu
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var host: NavHostFragment

    /**
     * Signs in before the graph is hosted, so the menu's first screen is created for a signed-in
     * user.
     */
    private fun openMenu() {
        signIn()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = NavHostFragment.create(R.navigation.app_menu)
        // Marking host as the primary navigation fragment makes it the parent of screen. commitNow
        // applies the transaction before it returns, so host.navController and its child fragments
        // exist on the next line.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host).commitNow()
        settle()
    }

    /**
     * Re-read on each access, so after a navigate call it returns the new screen. The !! throws if
     * no screen is shown yet.
     */
    private val screen get() = host.childFragmentManager.primaryNavigationFragment!!
    /**
     * Null until the graph has a current destination. Tests compare it with R.id values.
     */
    private val destination get() = host.navController.currentDestination?.id

    /**
     * Valid only while the shown screen is a PreferenceFragmentCompat, and a key that screen lacks
     * throws at the !!. It settles afterwards, so callers can assert on the click's effect
     * straight away.
     */
    private fun click(key: String) {
        (screen as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick()
        settle()
    }

    /**
     * Each call consumes one recorded start intent, so calls must follow the order in which the
     * app started activities.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    /**
     * help and legal stay inside the menu graph, while privacy starts a separate activity that
     * shows the page in a WebView.
     */
    @Test
    fun menuOpensHelpLegalAndWebPage() {
        openMenu()
        click("help")
        assertEquals(R.id.help, destination)
        click("legal")
        assertEquals(R.id.legal, destination)
        click("privacy")
        // The WebView shadow records the last URL handed to loadUrl, which is how the page address
        // is read without any network access.
        val page = Robolectric.buildActivity(WebViewController::class.java, nextStarted()).setup().get()
        assertEquals("https://downloads.example/privacy", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun feedbackNamesTheCamerasAndSendsEmailWithLogsAttached() {
        // The app's file log, as on a device with external storage (Robolectric mounts none).
        SdkLogger.initialize(LoggerConfig(logFileWriterOption = LogFileWriterOptions(app.getExternalFilesDir("logs")!!, Log.VERBOSE, 10, 1L shl 20, true)))
        // Opened after the logger is initialized, so the log files exist for feedback to attach.
        openMenu()
        koin.get<CamerasProvider>().subscribeServers(null) // the roster, as the cameras list loads it
        // Lets the roster request finish before help and feedback read the cameras.
        settle()
        click("help")
        // Feedback is only reachable from the help screen, so help must be clicked first.
        click("feedback")
        val feedback = Robolectric.buildActivity(FeedbackController::class.java, nextStarted()).setup().get()
        // Each camera is named by its model and version; the stand-in's server names its model but no vendor.
        assertEquals("Stand-in Cam 1.0.0", feedback.findViewById<View>(R.id.camerasCheck).findViewById<TextView>(R.id.txtSubTitle).text.toString())
        feedback.findViewById<EditText>(R.id.feedbackEditText).setText("The menu works")
        // The options-menu item is clicked through the activity shadow, the same way the user's
        // send action would arrive.
        shadowOf(feedback).clickMenuItem(R.id.action_send)
        settle()
        // The app wraps its send intent in a chooser, so the e-mail intent sits inside
        // EXTRA_INTENT.
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        // The body only has to begin with the typed text; anything the app adds after it is not
        // checked.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("The menu works"))
        // The attachment is a content URI under this provider authority, not a bare file path.
        assertEquals("com.extcam.cameraviewer.provider", email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun appSettingsChangeVideoQuality() {
        openMenu()
        click("settings")
        val settings = Robolectric.buildActivity(AppSettingsController::class.java, nextStarted()).setup().get()
        val quality = settings.findViewById<View>(R.id.videoQuality)
        assertEquals("Auto", quality.findViewById<TextView>(R.id.txtSubTitle).text)
        quality.performClick()
        val picker = Robolectric.buildActivity(VideoQualityAppSettingsController::class.java, nextStarted()).setup().get()
        picker.findViewById<MultiStateToggleButton>(R.id.multiButtonQuality).setValue(0)
        shadowOf(picker).clickMenuItem(R.id.action_save)
        // receiveResult delivers the picker's result code and data to settings' onActivityResult.
        // It is matched to the request intent that settings started for a result, because
        // Robolectric does not pass results between activities built one by one.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Low", quality.findViewById<TextView>(R.id.txtSubTitle).text)
        // The stored value is the toggle index chosen above, 0, which the subtitle shows as "Low".
        assertEquals(0, VideoQualitySettings.getSavedQuality(app))
    }

    @Test
    fun dndForOneHourReachesStandIn() {
        openMenu()
        // The "notifications" switch starts checked, and clicking it opens the period sheet
        // instead of turning notifications off at once.
        val switch = (screen as PreferenceFragmentCompat).findPreference<SwitchPreferenceCompat>("notifications")!!
        assertTrue(switch.isChecked)
        switch.performClick()
        settle()
        // The period sheet: its first row is one hour.
        val sheet = ShadowDialog.getLatestDialog()
        // performItemClick fires the list's item-click listener for row 0 just as a tap would.
        sheet.findViewById<ListView>(R.id.list).run { performItemClick(getChildAt(0), 0, 0) }
        settle()
        // Under Robolectric the SDK answers on OkHttp's thread (its test-run mode), where the
        // controller's own user refresh can't touch live data: the user is read back here.
        koin.get<AppUserRepository>().requestUserUpdate()
        // Lets the user refresh finish before the notification state is read.
        settle()
        // The cast fails the test with ClassCastException if the state is any kind other than a
        // temporary mute.
        val state = koin.get<NotificationStateSource>().notificationState.value as NotificationState.TurnedOff.Temporarily
        val left = state.untilMillis - System.currentTimeMillis()
        // One hour is 3,600,000 ms. The accepted range of 3,000,000 to 4,000,000 ms leaves room
        // for time spent between the request and this check, and for the test cloud's own clock.
        assertTrue("muted for $left ms", left in 3_000_000..4_000_000)
        assertFalse(switch.isChecked)
        // Switched on again: the temporary mute is removed.
        switch.performClick()
        settle()
        // The user is read back again for the same reason as after the mute.
        koin.get<AppUserRepository>().requestUserUpdate()
        settle()
        assertEquals(NotificationState.TurnedOn, koin.get<NotificationStateSource>().notificationState.value)
        assertTrue(switch.isChecked)
    }

    @Test
    fun logoutReturnsToLogin() {
        openMenu()
        click("account")
        // The account dialog's second row (index 1) leads to an AlertDialog whose positive button
        // confirms.
        ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list).run { performItemClick(getChildAt(1), 1, 1) }
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // The logout scenario's task stack (android.app.TaskStackBuilder) isn't recorded by
        // Robolectric: the session is gone, and a new start shows login.
        assertFalse(koin.get<ZentarixNetworkSdk>().hasAccessToken())
        assertEquals(LoginActivity::class.java.name, startedAfterSplash())
    }

    /**
     * The current screen's root view must have a Compose view as its first child; any other view
     * fails the cast. Passing true to getAllSemanticsNodes reads the merged tree, so text merged
     * into a clickable parent is found on that parent.
     */
    private fun composeNodes(): List<SemanticsNode> =
        ((screen.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true)

    /**
     * Matches exactly, against every Text entry of every node.
     */
    private fun hasText(text: String) = composeNodes().any { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
    }

    /**
     * Picks the first node that both shows the text and has an OnClick action, then invokes that
     * action directly without a touch. first throws NoSuchElementException if no such node exists.
     */
    private fun clickText(text: String) {
        composeNodes().first { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in node.config
        }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Used by both deletion tests, whatever the password: every run ends on
     * accountDeletionProcess, and the outcome is checked afterwards.
     */
    private fun deleteAccount(password: String) {
        openMenu()
        click("help")
        // The button has to be visible on the help screen before it is clicked.
        screen.requireView().findViewById<View>(R.id.deleteAccountButton).run { assertTrue(isShown); performClick() }
        settle()
        clickText(app.getString(R.string.account_deletion_proceed))
        // The first node that accepts SetText is taken as the password field, and the password is
        // entered through its semantics action.
        composeNodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(password))
        settle()
        clickText(app.getString(R.string.account_deletion_button))
        assertEquals(R.id.accountDeletionProcess, destination)
    }

    @Test
    fun accountDeletionWithPasswordRemovesUserAndLogsOut() {
        deleteAccount("demo-password")
        clickText(app.getString(R.string.account_deletion_back_home))
        // Going back home after a deletion finishes the activity that hosts the menu.
        assertTrue(screen.requireActivity().isFinishing)
        // The deleted user can't sign in any more.
        val login = FormBody.Builder().add("grant_type", "password").add("username", "demo@example.com").add("password", "demo-password").build()
        // The token endpoint is built from the cached cloud's api5Host.
        val url = koin.get<UserDataCache>().cloudInfo!!.api5Host + "/auth/oauth/token"
        // A plain OkHttpClient, outside the app's SDK, asks for a password grant. A 401 means the
        // deleted account's credentials are now refused.
        assertEquals(401, OkHttpClient().newCall(Request.Builder().url(url).post(login).build()).execute().code())
    }

    @Test
    fun accountDeletionWithWrongPasswordShowsError() {
        // A wrong password shows its error text, and back home returns to the menu screen rather
        // than finishing the activity.
        deleteAccount("wrong-password")
        assertTrue(hasText(app.getString(R.string.account_deletion_wrong_password)))
        clickText(app.getString(R.string.account_deletion_back_home))
        assertEquals(R.id.appMenuScreen, destination)
    }

    @Test
    fun debugSettingsOnlyInDebuggableBuild() {
        openMenu()
        assertFalse((screen as PreferenceFragmentCompat).findPreference<Preference>("debug_category")!!.isVisible)
        // The flag is changed on the running app's ApplicationInfo. The menu screen already shown
        // keeps its hidden debug category until it is created again.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // Navigating to appMenuScreen creates a fresh menu screen, which reads the flag again.
        host.navController.navigate(R.id.appMenuScreen)
        settle()
        assertTrue((screen as PreferenceFragmentCompat).findPreference<Preference>("debug_category")!!.isVisible)
        click("debug")
        val debug = Robolectric.buildActivity(DebugSettingsController::class.java, nextStarted()).setup().get()
        debug.findViewById<EditText>(R.id.apiUrlEdit).setText("http://127.0.0.1:1/")
        shadowOf(debug).clickMenuItem(R.id.action_save)
        // The URL is stored exactly as typed, trailing slash included.
        assertEquals("http://127.0.0.1:1/", ApiServerUrls.getApiUrl(app))
        debug.findViewById<View>(R.id.view_configuration).performClick()
        // This passes as long as the configuration screen builds and sets up without throwing.
        Robolectric.buildActivity(ConfigurationController::class.java, nextStarted()).setup()
    }

    @Test
    fun startChooserSignInOpensLogin() {
        // No sign-in is needed: the start chooser runs before any session exists.
        val start = Robolectric.buildActivity(StartController::class.java).setup().get()
        start.findViewById<View>(R.id.txtSignIn).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun tutorialLoginButtonOpensLogin() {
        val tutorial = Robolectric.buildActivity(TutorialController::class.java).setup().get()
        // Lets the tutorial's setup finish before its login button is used.
        settle()
        tutorial.findViewById<View>(R.id.tutorial_button_single_login).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun notificationSoundListNamesEachEventTypeOnce() {
        val events = Robolectric.buildActivity(SelectNotificationEventController::class.java).setup().get()
        val list = events.findViewById<ListView>(R.id.list_view)
        // Each row is built through adapter.getView with no view to reuse, so rows beyond the
        // visible ones are included too. Comparing with distinct() fails on any repeated name
        // while keeping the list's order.
        val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text_top).text.toString() }
        assertEquals(names.distinct(), names)
    }

    @Test
    fun notificationSoundPerEventType() {
        // The in-app screen the menu opens before Android 8 (channels settings after it).
        val events = Robolectric.buildActivity(SelectNotificationEventController::class.java).setup().get()
        settle()
        // The first row of the list; before any choice its subtitle reads the by_default string.
        val row = events.findViewById<ListView>(R.id.list_view).getChildAt(0)
        assertEquals(app.getString(R.string.by_default), row.findViewById<TextView>(R.id.text_bottom).text)
        row.performClick()
        val forResult = shadowOf(events).nextStartedActivityForResult
        // The first row carries event type 1. The default of -1 would show that the extra was
        // missing.
        assertEquals(1, forResult.intent.getIntExtra("event_type", -1))
        val sounds = Robolectric.buildActivity(NotificationSoundsController::class.java, forResult.intent).setup().get()
        // Backing out of the sound list counts as a result, RESULT_OK.
        sounds.onBackPressed()
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(sounds).resultCode)
        // The result goes back with no data intent, just as the sound screen finished.
        shadowOf(events).receiveResult(forResult.intent, shadowOf(sounds).resultCode, null)
    }
}
