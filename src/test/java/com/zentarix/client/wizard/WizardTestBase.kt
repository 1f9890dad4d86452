/*
 * Shared helpers for the wizard tests, built on StandInAppTest's sign-in, settling and app. There
 * are two driving styles. Activity-based steps are followed through the next started intent (next,
 * submitTypedCode, followOlderWiredSteps). The Compose wizard is driven through its NavController,
 * with screens found through semantics nodes (openSerialInput, followWiredSteps, nodes, texts,
 * type, click). The activity and nav fields must be set, by openSerialInput or by a subclass,
 * before the helpers that read them run.
 */
package com.zentarix.client.wizard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.device.NetworkSdkHolder
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import com.zentarix.client.ui.wizard.methodchoose.AttachmentMethodChoose
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Signed in against the cloud stand-in; screens driven by their own clicks. */
abstract class WizardTestBase : StandInAppTest() {
    override fun signIn() {
        super.signIn()
        // The vendors (then their models) load as the vendor screen's model asks for them, each time it opens.
        val vendors = koin.get<app.vendors.VendorsRepository>()
        // Loops until the first vendor has its models. An empty vendor list gives null from
        // firstOrNull, which counts as not loaded.
        settleUntil {
            val loaded = vendors.vendors.firstOrNull()?.cameraModels != null
            // Each pass that finds the models missing calls onCameraRemoved(null) before checking
            // again.
            if (!loaded) vendors.onCameraRemoved(null)
            loaded
        }
    }

    /** The activity the last one started, built from its intent. */
    protected fun next(): Activity {
        // Settles first so that pending work can queue its activity start.
        settle()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Unlike the peek above, this consumes the queued intent, so each call follows a different
        // start.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Built with the started intent, so the new activity sees its extras.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /**
     * The class must match exactly; a subclass fails the assertion.
     */
    protected fun <T : Activity> next(type: Class<T>): T = type.cast(next().also { assertEquals(type, it.javaClass) })

    /** The legacy flow's wired choice, up to the typed code being sent. */
    protected fun submitTypedCode(code: String) {
        signIn()
        Robolectric.buildActivity(AttachmentMethodChoose::class.java).setup().get()
            .findViewById<View>(R.id.wiredConnectionButton).performClick()
        val input = next(AttachmentCodeManualInput::class.java)
        input.findViewById<EditText>(R.id.attachmentCodeEditText).setText(code)
        // Nothing is awaited here; callers follow the started activity with next.
        input.findViewById<View>(R.id.nextButton).performClick()
    }

    /** The older flow's wired steps after the code was sent; the camera, named after the model, is listed at their end. */
    protected fun followOlderWiredSteps(model: String) {
        // Each wired step watches for the camera; the stand-in attaches it at once, so it shows up on an early step.
        var step: Activity = next(WiredCameraConnection::class.java)
        // A step either has already started the next activity or shows its Next button. Clicking
        // only when nothing is queued avoids starting two activities from one step.
        while (step is WiredCameraConnection) {
            val nextButton = step.findViewById<View>(R.id.next)
            if (shadowOf(app).peekNextStartedActivity() == null && nextButton.visibility == View.VISIBLE) nextButton.performClick()
            step = next() // the last step waits for the camera
        }
        // The loop ends at the first activity that is not a connection step, and that activity
        // must be the success screen.
        assertTrue(step is WiredCameraConnectionSucceeded)
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        // Camera names from all servers are searched.
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains(model))
    }

    /**
     * Both fields throw if read before openSerialInput, or a subclass, sets them.
     */
    protected lateinit var activity: DeviceConnectionWizardActivity
    protected lateinit var nav: NavController

    /** Signed in, the device wizard's vendor and wired choice, up to the serial input. */
    protected fun openSerialInput() {
        signIn()
        activity = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        nav = navOf(activity)
        // The vendor list must already be loaded, which the signIn override waits for.
        assertTrue(texts(activity).contains("Stand-in"))
        click(activity, "Stand-in")
        assertEquals(R.id.chooseConnectionTypeScreen, nav.currentDestination?.id)
        click(activity, activity.getString(R.string.wizard_wifi_connect_ethernet_title))
        assertEquals(R.id.manualInputScreen, nav.currentDestination?.id)
    }

    /** The serial typed, then Next through turn off, cable and turn on, until the connecting screen has its answer. */
    protected fun followWiredSteps(serial: String) {
        type(activity, serial)
        val next = activity.getString(R.string.vSetup1_btnNext)
        // Each Next must land on the listed screen, in this order.
        for (step in listOf(R.id.turnOffPowerScreen, R.id.connectEthernetScreen, R.id.turnOnPowerScreen)) {
            click(activity, next)
            assertEquals(step, nav.currentDestination?.id)
        }
        // The fourth Next leaves the power-on screen for the connecting screen.
        click(activity, next)
        // The connecting screen: the camera must stay listed for a while before it counts as added.
        settleUntil { nav.currentDestination?.id != R.id.wiredCameraConnectingScreen }
    }

    /** The navigation of a screen hosting a wizard graph. */
    protected fun navOf(activity: FragmentActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment).navController

    /** The Compose nodes of a view tree. */
    protected fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node's texts are joined with ", ", so a node holding "a" and "b" reads "a, b".
     */
    protected fun texts(activity: Activity) = nodes(activity.window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    /** Types the text into the screen's Compose text field, as the keyboard does. */
    protected fun type(activity: Activity, text: String) {
        // Only the first node with a SetText action is typed into; a screen with no such node
        // throws here.
        nodes(activity.window.decorView).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Clicks the Compose element showing the text, as a tap does. */
    protected fun click(activity: Activity, text: String) {
        // The node must match the text exactly; first throws if there is no match.
        var n: SemanticsNode? = nodes(activity.window.decorView).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }
        // Walks up to the nearest clickable ancestor, since a label usually sits inside its
        // button. If there is none, n ends as null and the !! below throws.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}
