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
import org.junit.Assert.assertEquals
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
