package com.zentarix.client.wizard

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.fragment.NavHostFragment
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.wizard.DeviceConnectionWizardActivity
import android.widget.EditText
import app.device.NetworkSdkHolder
import com.zentarix.client.ui.wizard.methodchoose.AttachmentMethodChoose
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnection
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraConnectionSucceeded
import com.zentarix.client.ui.wizard.methods.wired.WiredCameraSerialNotFound
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The add-camera wizards against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class WizardTest : StandInAppTest() {
    private fun signIn() {
        koin.get<settings.AuthRepository>().logInUsingPassword("demo@example.com", "demo-password")
        settle()
    }

    /** The Compose texts of a view tree, each with its node. */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.rootSemanticsNode.let { root -> generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten().toList() }
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString()

    private fun click(view: View, text: String) {
        val node = nodes(view).first { text(it) == text }
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** The activity the last one started, built from its intent. */
    private fun <T : android.app.Activity> next(type: Class<T>): T {
        settle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    /** The legacy flow's wired choice, up to the typed code being sent. */
    private fun submitTypedCode(code: String) {
        koin.get<app.vendors.VendorsRepository>() // loads the vendors once signed in, as the vendor screens have it
        signIn()
        Robolectric.buildActivity(AttachmentMethodChoose::class.java).setup().get()
            .findViewById<View>(R.id.wiredConnectionButton).performClick()
        val input = next(AttachmentCodeManualInput::class.java)
        input.findViewById<EditText>(R.id.attachmentCodeEditText).setText(code)
        input.findViewById<View>(R.id.nextButton).performClick()
    }

    @Test
    fun typedSerialAddsCamera() {
        submitTypedCode("ZXSN0001")
        var step = next(WiredCameraConnection::class.java)
        repeat(3) {
            step.findViewById<View>(R.id.next).performClick()
            step = next(WiredCameraConnection::class.java)
        }
        next(WiredCameraConnectionSucceeded::class.java)
        val servers = koin.get<NetworkSdkHolder>().sdk.api4Service.getCameras().execute()!!
        assertTrue(servers.flatMap { s -> s.cameras.map { it.name } }.contains("Stand-in Wired"))
    }

    @Test
    fun unknownSerialShowsNotFound() {
        submitTypedCode("NOSUCH01")
        next(WiredCameraSerialNotFound::class.java)
    }

    @Test
    fun deviceWizardVendors() {
        signIn()
        val activity = Robolectric.buildActivity(DeviceConnectionWizardActivity::class.java).setup().get()
        settle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment
        println("TEXTS " + nodes(activity.window.decorView).mapNotNull { text(it) })
        click(activity.window.decorView, "Stand-in")
        println("DEST " + host.navController.currentDestination)
        println("TEXTS " + nodes(activity.window.decorView).mapNotNull { text(it) })
    }
}
