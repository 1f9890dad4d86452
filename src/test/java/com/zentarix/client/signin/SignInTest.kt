/*
 * Drives LoginActivity and the screens around it the way a user would. It covers password and
 * two-factor sign-in, web login in a WebView, the passcode lock, choosing a cloud, and sign-up.
 * Each test builds its own screens from intents the app creates, then checks the next activity the
 * application shadow recorded, or the screen's result. Some tests change process-wide state:
 * BuildConfig maps cast to mutable maps, Koin modules and the active network. withStandInRegistry
 * puts its map entry back in a finally block. The LoginActivity extensions let a test chain
 * typing, clicking and settling on the screen it opened.
 */
package com.zentarix.client.signin

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.webkit.WebView
import com.zentarix.client.ui.LoginOverWebController
import com.zentarix.client.ui.security.PasscodeController
import com.zentarix.client.ui.settings.EnterPasscodeController
import com.zentarix.client.widget.SettingsEditableItem
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.client.model.data.PartnerInfoRepository
import com.zentarix.client.model.data.SignUpFormDataRepository
import org.junit.Assert.assertTrue
import android.os.Looper
import com.zentarix.client.common.Toggleable
import com.zentarix.client.simpleui.SimpleUiList
import com.zentarix.client.ui.signup.SignUpActivity
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.device.NetworkSdkHolder
import com.zentarix.client.BuildConfig
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.select_cloud.SelectCloudController
import android.view.View
import android.widget.EditText
import app.interop.getNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.simpleui.views.EnterCodeWidget
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.signin.LoginActivity
import com.zentarix.client.widget.InputItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import network.NetworkReceiver
import java.net.HttpURLConnection
import java.net.URL

/** The login screen as the user drives it: login and password, the e-mailed second-factor code. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : StandInAppTest() {
    /**
     * The intent comes from LoginActivity's own factory, so the activity receives the extras the
     * app itself passes.
     */
    private fun openLogin() =
        Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createLoginIntent(app, null)).setup().get()

    /**
     * After setting both fields it idles the main looper. This way, work posted in reaction to the
     * text, such as the login button's enabled state, has already run when the test checks it.
     */
    private fun LoginActivity.type(login: String, password: String) {
        findViewById<InputItem>(R.id.edtLogin).setText(login)
        findViewById<InputItem>(R.id.edtPasswd).setText(password)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * An extension taking login and password, which is a separate function from the no-argument
     * signIn() used where no login screen is involved.
     */
    private fun LoginActivity.signIn(login: String, password: String) {
        type(login, password)
        findViewById<View>(R.id.btnLogin).performClick()
        settle()
    }

    /**
     * Clears the widget first, so a second code replaces the first instead of adding to it. Then
     * it fills the six boxes one digit each: a code longer than six characters throws
     * IndexOutOfBoundsException, and a shorter one leaves boxes empty.
     */
    private fun LoginActivity.typeCode(code: String) {
        val boxes = listOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6)
        findViewById<EnterCodeWidget>(R.id.codeWidget).clear()
        code.forEachIndexed { i, digit -> findViewById<EditText>(boxes[i]).setText(digit.toString()) }
        settle()
    }

    /** The cloud list is read from the registry the build names; here the stand-in is that registry. */
    private fun <T> withStandInRegistry(block: () -> T): T {
        // The build's URL map is cast to MutableMap, so it must really be mutable at run time, or
        // put throws UnsupportedOperationException.
        @Suppress("UNCHECKED_CAST")
        val baseUrls = BuildConfig.ZENTARIX_BASE_URL as MutableMap<String, String>
        // put returns the entry it replaces. The !! requires that a customerClouds entry existed,
        // and the old value is kept to put back later. The new value is the cached cloud's
        // api4Host.
        val registry = baseUrls.put("customerClouds", koin.get<UserDataCache>().cloudInfo!!.api4Host)!!
        val holder = koin.get<NetworkSdkHolder>()
        // The holder gets an SDK configured after the map changed, so the block's requests use the
        // new entry.
        holder.sdk = koin.get<NetworkSdkConfigurer>().configure(holder.sdk, false)
        // The finally block puts the old entry back even when the block throws.
        try { return block() } finally { baseUrls["customerClouds"] = registry }
    }

    /**
     * Fails with ClassCastException if the latest dialog is not a MaterialDialog. A missing
     * content view gives the string "null", not null.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as MaterialDialog).contentView?.text.toString()

    @Test
    fun passwordSignInOpensMainScreen() {
        openLogin().signIn("demo@example.com", "demo-password")
        assertEquals(MainActivity::class.java.name, startedNext())
    }

    @Test
    fun credentialsConfirmationShowsAPhoneLoginMasked() {
        // The password check the passcode screen opens, for a user signed in with a phone number.
        koin.get<UserDataCache>().setLogin("+15551234567")
        val confirm = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createCredentialsConfirmationIntent(app)).setup().get()
        // "+15551234567" is shown as "+1****567": the first two and last three characters are
        // kept, with four asterisks between them even though seven digits are hidden.
        assertEquals("+1****567", confirm.findViewById<InputItem>(R.id.edtLogin).text.toString())
    }

    @Test
    fun emptyFieldKeepsLoginOffAndWrongPasswordShowsErrorAndStays() {
        val login = openLogin()
        // With an empty password the login button stays disabled.
        login.type("demo@example.com", "")
        assertFalse(login.findViewById<View>(R.id.btnLogin).isEnabled)

        login.signIn("demo@example.com", "wrong-password")
        assertEquals(app.getString(R.string.errMsgAuth), dialogText())
        // After a refused password the screen stays open behind the error dialog.
        assertFalse(login.isFinishing)
        settle()
        // Even after settling, no other activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun twoFaCodeScreenRefusesWrongCodeAndSignsInWithTheRightOne() {
        val login = openLogin()
        login.signIn("2fa@example.com", "demo-password")
        // A second-factor account is routed to twoFaFragment inside the login screen's own nav
        // host, not to another activity.
        assertEquals(R.id.twoFaFragment, login.getNavController(R.id.login_nav_host).currentDestination?.id)

        login.typeCode("000000")
        assertEquals(app.getString(R.string.two_fa_wrong_code_body), dialogText())

        // typeCode clears the wrong code before this one is entered, and MainActivity follows once
        // the right code is submitted.
        login.typeCode("123456")
        assertEquals(MainActivity::class.java.name, startedNext())
    }

    /** Posts login and password to the web login page that the web view shows, as its user does; the page's redirect. */
    private fun signInOnPage(page: String): String = (URL(page).openConnection() as HttpURLConnection).run {
        // Redirects are not followed, so the page's redirect target can be read from the Location
        // header. It is null if the page sends none.
        instanceFollowRedirects = false
        doOutput = true
        // A form-encoded body; the "@" of the login is written as %40.
        outputStream.use { it.write("login=demo%40example.com&password=demo-password".toByteArray()) }
        getHeaderField("Location")
    }

    /** The web login that the partner info names, opened as the app's sign-in does, on a network of [type]. */
    private fun openWebLogin(type: Int): LoginOverWebController {
        // Makes the test cloud offer web login in the partner info.
        cloud.webLogin = true
        // The active network is set to a connected one of the given type. refreshState then makes
        // the app's receiver read it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        NetworkReceiver.refreshState(app)
        // The update is requested first and the live data is read only after settling, so it holds
        // the answer.
        val partnerInfo = koin.get<PartnerInfoRepository>().apply { requestPartnerInfoUpdate() }.partnerInfoLiveData.liveData
        settle()
        // The scenario runs with a fresh login screen as its host and starts
        // LoginOverWebController instead of showing a password form.
        koin.get<LoginScenarioHandler>().runLoginScenario(partnerInfo.value, openLogin())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginOverWebController::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LoginOverWebController::class.java, intent).setup().get().also { settle() }
    }

    @Test
    fun webLoginNamedByThePartnerInfoRefusesAMadeUpCodeAndSignsInWithTheCodeItsPageIssued() {
        val web = openWebLogin(ConnectivityManager.TYPE_WIFI)
        val webView = web.findViewById<WebView>(R.id.webview)
        // The state parameter of the loaded page is reused below, so that only the code differs
        // from a real answer.
        val state = Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("state")
        val error = web.findViewById<View>(R.id.error_view)
        assertEquals(View.INVISIBLE, error.visibility)
        // A redirect with the right state but an invented code shows the error view and starts
        // nothing.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://camera-auth.example/apps/android/authorize?state=$state&code=made-up")
        settle()
        assertEquals(View.VISIBLE, error.visibility)
        assertNull(shadowOf(app).nextStartedActivity)

        // Retry hides the error again and reloads the page, whose URL is then signed in on.
        web.findViewById<View>(R.id.retry_button).performClick()
        settle()
        assertEquals(View.INVISIBLE, error.visibility)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, signInOnPage(shadowOf(webView).lastLoadedUrl))
        assertEquals(MainActivity::class.java.name, startedNext())
    }

    @Test
    fun webLoginLeftAndOpenedAgainOpensTheMainScreenOnce() {
        // The first web login is taken through pause, stop and destroy, as if the user had left
        // it.
        openWebLogin(ConnectivityManager.TYPE_WIFI).let { left -> InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(left); callActivityOnStop(left); callActivityOnDestroy(left) } }
        val webView = openWebLogin(ConnectivityManager.TYPE_WIFI).findViewById<WebView>(R.id.webview)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, signInOnPage(shadowOf(webView).lastLoadedUrl))
        settle()
        // The web login opens the main screen with CLEAR_TOP alone (the login screens under it start a new task).
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        // The flags must equal CLEAR_TOP exactly, so a start to MainActivity with any extra flag
        // is not counted.
        assertEquals(1, started.count { it.component?.className == MainActivity::class.java.name && it.flags == Intent.FLAG_ACTIVITY_CLEAR_TOP })
    }

    @Test
    fun webLoginOnMobileDataShowsItsPageNotItsError() {
        val web = openWebLogin(ConnectivityManager.TYPE_MOBILE)
        // On mobile data the error view stays hidden and the page shows.
        assertEquals(View.INVISIBLE, web.findViewById<View>(R.id.error_view).visibility)
    }

    @Test
    fun pinSetInPasscodeSettingsIsAskedForAfterTheBackgroundTime() {
        signIn()
        // A device without biometrics: the PIN pad alone unlocks (Robolectric has no Android key store).
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val settings = Robolectric.buildActivity(EnterPasscodeController::class.java).setup()
        // Clicking the switch inside the use-passcode row turns the passcode on, and the PIN is
        // then typed into both fields.
        settings.get().findViewById<View>(R.id.usePasscodeSwitch).findViewById<View>(R.id.switchItem).performClick()
        settings.get().findViewById<SettingsEditableItem>(R.id.enterPasscodeItem).editor.setText("1234")
        settings.get().findViewById<SettingsEditableItem>(R.id.reEnterPasscodeItem).editor.setText("1234")
        // Pause and stop send the settings screen to the background, which starts the background
        // time.
        settings.pause().stop()

        // Back after the background time (the build's passcode override, cut to a second here),
        // the app asks for the PIN before showing a screen.
        @Suppress("UNCHECKED_CAST")
        val passcodeOverride = BuildConfig.FEATURE_PASSCODE_OVERRIDE as MutableMap<String, Any>
        // Cut to one second. Sleeping 1,100 ms then makes sure more than one second has passed
        // before the new screen starts.
        passcodeOverride["backgroundTimeInSec"] = 1
        Thread.sleep(1100)
        val back = Robolectric.buildActivity(EnterPasscodeController::class.java).setup().get()
        // Set back to 60 once the new screen has made its check.
        passcodeOverride["backgroundTimeInSec"] = 60
        // The PIN screen is started for a result ahead of the screen itself.
        val gate = shadowOf(back).nextStartedActivityForResult.intent
        assertEquals(PasscodeController::class.java.name, gate.component?.className)

        val lock = Robolectric.buildActivity(PasscodeController::class.java, gate).setup().get()
        // Digit buttons are found by their resource names btn_0 to btn_9, looked up at run time.
        fun press(pin: String) = pin.forEach { lock.findViewById<View>(lock.resources.getIdentifier("btn_$it", "id", lock.packageName)).performClick() }
        press("4321")
        // A wrong PIN shows the wrong-password label and keeps the lock open.
        assertEquals(View.VISIBLE, lock.findViewById<View>(R.id.wrong_password_label).visibility)
        press("1234")
        // The right PIN finishes the lock with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(lock).resultCode)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun cloudChosenFromTheLoginScreenIsStoredAndConfiguresTheSdk() = withStandInRegistry {
        val holder = koin.get<NetworkSdkHolder>()
        // Kept so the test can check later, by identity, that a new SDK was installed.
        val sdkBefore = holder.sdk

        val login = openLogin()
        login.findViewById<View>(R.id.cloud_description).performClick()
        // The cloud row starts the picker for a result.
        val request = shadowOf(login).nextStartedActivityForResult.intent
        // Shown once the list has come: the SDK answers on OkHttp's thread in a Robolectric run (isTestRun),
        // and a list already on screen would be told of its new items from there.
        val screen = Robolectric.buildActivity(SelectCloudController::class.java, request).create().start().resume()
        settle()
        // The picker is made visible only after settling, once the list has arrived, as the
        // comment above explains.
        val clouds = screen.visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = clouds.findViewById<RecyclerView>(R.id.cloud_recycler_view)
        // The item at position 1, the second row, is the one chosen. The picker finishes as soon
        // as it is clicked.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(clouds.isFinishing)
        // The picker's OK result is handed to the login screen by hand.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null)

        // The chosen cloud is stored with id "default", and the holder now holds a new SDK
        // instance.
        assertEquals("default", koin.get<UserDataCache>().cloudInfo?.id)
        assertTrue(holder.sdk !== sdkBefore)
    }

    @Test
    fun signUpBehindTheRegistrationToggleCreatesTheAccountAndSignsIn() = withStandInRegistry {
        // The registration toggle, switched on where the router reads it (the build keeps it off).
        loadKoinModules(module { single<Toggleable>(named("RegistrationFeatureApprover")) { object : Toggleable { override val isEnabled = true } } })
        // With the toggle on, the register scenario starts SignUpActivity from the login screen.
        koin.get<LoginScenarioHandler>().runRegisterScenario(openLogin())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, intent.component?.className)
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, intent).setup().get()
        settle()
        val form = signUp.findViewById<SimpleUiList>(R.id.signUpForm)

        // Looks form rows up by id; first throws if the form has no row with that name.
        fun field(name: String) = form.items.first { it.first.id == name }.second
        field("email").findViewById<EditText>(R.id.editText).setText("new@example.com")
        field("password").findViewById<EditText>(R.id.editText).setText("new-password")
        // The agreement switch is optional: firstOrNull lets a form without it still submit.
        form.items.firstOrNull { it.first.id == "agreement_switch" }?.second?.findViewById<View>(R.id.switchView)?.performClick()
        settle()
        // Submitting creates the account and signs in, which starts MainActivity.
        field("submit_button").findViewById<View>(R.id.button).performClick()
        assertEquals(MainActivity::class.java.name, startedNext())
    }

    @Test
    fun aClosedSignUpLeavesItsFormUnobserved() = withStandInRegistry {
        loadKoinModules(module { single<Toggleable>(named("RegistrationFeatureApprover")) { object : Toggleable { override val isEnabled = true } } })
        koin.get<LoginScenarioHandler>().runRegisterScenario(openLogin())
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        settle()
        // The sign-up screen is taken through pause, stop and destroy.
        signUp.pause().stop().destroy()
        // Once the screen is destroyed, the repository's form live data has no observers left.
        assertFalse(koin.get<SignUpFormDataRepository>().signUpFormLiveData.value.hasObservers())
    }
}
