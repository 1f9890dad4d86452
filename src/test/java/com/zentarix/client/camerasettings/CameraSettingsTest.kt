/*
 * Robolectric tests of the camera settings hub and its sub-screens. Each test opens the hub as the
 * player would, changes one setting through a sub-screen or its view model, saves it, and reopens
 * the hub to check the value read back from CloudStandIn. The tests use started, build, click and
 * save from CameraSettingsTestBase; started gives the recorded intent for a screen. Robolectric
 * never runs a started activity, so screens are built from such intents and their results are fed
 * back by hand. Background changes, such as the video configuration work and roster reloads, are
 * waited for with settleUntil.
 */
package com.zentarix.client.camerasettings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.device.NetworkSdkHolder
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.CameraSettingsController
import com.zentarix.client.ui.IrLedSettingsController
import com.zentarix.client.ui.MicrophoneSettingsController
import com.zentarix.client.ui.MotionSettingsController
import com.zentarix.client.ui.RenameCameraController
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.camerasettings.video.ParameterType
import com.zentarix.client.ui.camerasettings.video.StreamType
import com.zentarix.client.ui.camerasettings.video.SyncState
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationActivity
import com.zentarix.client.ui.camerasettings.video.VideoConfigurationViewModel
import com.zentarix.client.ui.osd.OsdElement
import com.zentarix.client.ui.osd.OsdSettingsActivity
import com.zentarix.client.ui.osd.OsdSettingsViewModel
import com.zentarix.client.ui.osd.OsdTextPositioningActivity
import com.zentarix.client.ui.osd.OsdTextPositioningViewModel
import com.zentarix.client.ui.player.PlayerController
import deeplink.DeepLinkBuilder
import org.honorato.multistatetogglebutton.MultiStateToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * The OSD and video tests use srv1:3, the camera that the video view model's factory in videoModel
 * is fixed to.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest : CameraSettingsTestBase() {

    /** The call the player's settings button makes. */
    private fun openSettings(camera: String = "srv1:1"): CameraSettingsController {
        openSettingsAsPlayerDoes(camera)
        // The hub must have been started with PlayerController as its caller extra.
        assertEquals("PlayerController", started(CameraSettingsController::class.java.name).getStringExtra("caller"))
        return reopen()
    }

    private fun reopen(): CameraSettingsController {
        // the roster the hub reads (the cameras list has it loaded when the player opens)
        settleUntil { koin.get<CamerasProvider>().cameraMapErratic.containsKey("srv1:1") }
        // back on the cameras list: the app's 10 s refresh loop, then the list loads the cameras again
        return reopenHub()
    }

    /** The OSD settings opened from the hub, then the positioning screen their preview's change button opens. */
    private fun positioningFrom(hub: Activity): Pair<ActivityController<OsdSettingsActivity>, OsdTextPositioningActivity> {
        hub.findViewById<View>(R.id.osdSettings).performClick()
        settle()
        // Built without visible() and kept as a controller, so the test can later pause, stop and
        // destroy it as a user leaving the screen would.
        val osd = Robolectric.buildActivity(OsdSettingsActivity::class.java, started(OsdSettingsActivity::class.java.name)).create().start().postCreate(null).resume()
        settle()
        // Clicking the preview's change row through the view model starts the positioning screen
        // for a result.
        ViewModelProvider(osd.get())[OsdSettingsViewModel::class.java].onRowClicked(OsdElement.PREVIEW_CHANGE)
        settle()
        // laid out as shown: the labels move over the preview
        val intent = shadowOf(osd.get()).nextStartedActivityForResult.intent
        return osd to Robolectric.buildActivity(OsdTextPositioningActivity::class.java, intent).setup().get().also { settle() }
    }

    /** The video configuration's view model, its screen opened from the hub and shown (its Compose content collects the state). */
    private fun videoModel(hub: Activity): VideoConfigurationViewModel {
        hub.findViewById<View>(R.id.item_video).performClick()
        settle()
        val video = Robolectric.buildActivity(VideoConfigurationActivity::class.java, started(VideoConfigurationActivity::class.java.name)).setup().get()
        settle()
        val fragment = (video as FragmentActivity).supportFragmentManager.fragments.single()
        // ViewModelProvider returns the view model the fragment already holds; the factory, fixed
        // to srv1:3, matters only when there is none, so this helper fits only that camera's hub.
        return ViewModelProvider(fragment, VideoConfigurationViewModel.Factory("srv1:3"))[VideoConfigurationViewModel::class.java]
    }

    /**
     * The switch sits inside the item's row, under the id that every such row uses.
     */
    private fun switchOf(screen: Activity, item: Int) = screen.findViewById<View>(item).findViewById<CompoundButton>(R.id.switchItem)

    @Test
    fun settingsOpenFromPlayer() {
        val s = openSettings()
        // A visible rename row shows that the hub loaded its camera.
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.itemRename).visibility)
    }

    @Test
    fun deepLinkOpensSettings() {
        signIn()
        startedAfterSplash()
        // Loads the roster as the cameras list would, so the hub can find srv1:2.
        koin.get<CamerasProvider>().subscribeServers(null)
        settle()
        // The link carries the SDK's current access token.
        val token = DeepLinkBuilder.getAccessToken(koin.get<NetworkSdkHolder>().sdk)
        val uri = Uri.parse("https://extcam.com/app/camera-settings?accessToken=$token&camera=srv1:2")
        val s = build(CameraSettingsController::class.java, Intent(Intent.ACTION_VIEW, uri))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.itemRename).visibility)
    }

    @Test
    fun renameChangesNameInCamerasList() {
        val s = openSettings()
        s.findViewById<View>(R.id.itemRename).performClick()
        // The rename screen is started for a result, which is delivered below with receiveResult
        // because Robolectric doesn't pass it back on its own.
        val forResult = shadowOf(s).nextStartedActivityForResult
        val rename = build(RenameCameraController::class.java, forResult.intent)
        rename.findViewById<EditText>(R.id.cameraNameText).setText("Porch")
        save(rename)
        shadowOf(s).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(rename).resultIntent)
        settle()
        koin.get<CamerasProvider>().subscribeServers(null) // the cameras list loads the roster again
        settle()
        // cameraMapErratic is keyed by camera id, and the second part of each value holds the
        // camera.
        assertEquals("Porch", koin.get<CamerasProvider>().cameraMapErratic["srv1:1"]?.second?.name)
    }

    @Test
    fun irLedModeReadsBack() {
        val s = openSettings()
        val irLed = click(s, R.id.itemIrLed, IrLedSettingsController::class.java)
        irLed.findViewById<MultiStateToggleButton>(R.id.multiButtonIrMode).value = 1 // on
        save(irLed)
        // The value is read from a hub that was opened again, not from the screen that saved it.
        val again = click(reopen(), R.id.itemIrLed, IrLedSettingsController::class.java)
        assertEquals(1, again.findViewById<MultiStateToggleButton>(R.id.multiButtonIrMode).value)
    }

    @Test
    fun microphoneOffReadsBack() {
        val s = openSettings()
        val mic = click(s, R.id.itemMicrophoneSettings, MicrophoneSettingsController::class.java)
        // The click turns the switch off, as a tap would.
        switchOf(mic, R.id.itemOnOff).performClick()
        // Saving with the microphone off asks for confirmation, and the test expects answering
        // with the negative button to leave the microphone off.
        save(mic)
        // muting asks first
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        settle()
        val again = click(reopen(), R.id.itemMicrophoneSettings, MicrophoneSettingsController::class.java)
        assertFalse(switchOf(again, R.id.itemOnOff).isChecked)
    }

    @Test
    fun motionDetectorOffReadsBack() {
        val s = openSettings()
        val motion = click(s, R.id.itemMotion, MotionSettingsController::class.java)
        // The camera starts with motion detection on, so the click below turns it off.
        assertTrue(switchOf(motion, R.id.itemOnOff).isChecked)
        switchOf(motion, R.id.itemOnOff).performClick()
        save(motion)
        val again = click(reopen(), R.id.itemMotion, MotionSettingsController::class.java)
        assertFalse(switchOf(again, R.id.itemOnOff).isChecked)
    }

    @Test
    fun osdCameraNameTextReadsBack() {
        val s = openSettings("srv1:3")
        val osd = click(s, R.id.osdSettings, OsdSettingsActivity::class.java)
        val vm = ViewModelProvider(osd)[OsdSettingsViewModel::class.java]
        // The name row is clicked before its text is changed, as a user would do.
        vm.onRowClicked(OsdElement.CAMERA_NAME_ON_OFF)
        vm.onTextChanged(OsdElement.CAMERA_NAME_EDIT, "Back yard")
        // The done button is handled as a menu item selection; settle then lets the save reach the
        // cloud.
        osd.onOptionsItemSelected(RoboMenuItem(R.id.doneButton))
        settle()
        reopen()
        // The value is read from the reloaded roster rather than from the screen.
        assertEquals("Back yard", koin.get<CamerasProvider>().getCamera("srv1:3")?.osdCameraConfigs?.nameDisplayText?.currentText)
    }

    @Test
    fun osdDateOffAfterTheFormatPickerReadsBack() {
        val s = openSettings("srv1:3")
        val osd = click(s, R.id.osdSettings, OsdSettingsActivity::class.java)
        val vm = ViewModelProvider(osd)[OsdSettingsViewModel::class.java]
        vm.onRowClicked(OsdElement.DATE_ON_OFF)
        // the user looks at the date formats, comes back, then turns the date off
        vm.onRowClicked(OsdElement.DATE_FORMAT)
        vm.goBack()
        vm.onToggleChanged(OsdElement.DATE_ON_OFF_SWITCH, false)
        osd.onOptionsItemSelected(RoboMenuItem(R.id.doneButton))
        settle()
        reopen()
        // Comparing against false also fails when the value is null, which happens when the date
        // config is missing.
        assertEquals(false, koin.get<CamerasProvider>().getCamera("srv1:3")?.osdCameraConfigs?.dateOsdMainConfig?.isEnabled)
    }

    @Test
    fun osdNamePositionReadsBack() {
        val (osd, positioning) = positioningFrom(openSettings("srv1:3"))
        // the user drags the camera name's label down and to the right, then confirms
        val name = positioning.findViewById<View>(R.id.name)
        // A press at (5, 5), then a move and the release at (65, 65): a drag of 60 px along both
        // axes.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f).forEach { (action, d) ->
            name.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5 + d, 5 + d, 0))
        }
        val picked = ViewModelProvider(positioning)[OsdTextPositioningViewModel::class.java].nameDisplay.value!!
        assertNotEquals(0 to 90, picked.x.toInt() to picked.y.toInt()) // where the stand-in's camera has it
        positioning.findViewById<Toolbar>(R.id.osdToolbar).menu.performIdentifierAction(R.id.confirm, 0)
        // settleUntil waits until confirming has closed the positioning screen.
        assertTrue(settleUntil { positioning.isFinishing })
        osd.pause().stop().destroy() // back to the hub
        val again = positioningFrom(reopen()).second
        val shown = ViewModelProvider(again)[OsdTextPositioningViewModel::class.java].nameDisplay.value!!
        // Positions are compared as whole pixels, so fractions lost on the way don't fail the
        // test.
        assertEquals(picked.x.toInt() to picked.y.toInt(), shown.x.toInt() to shown.y.toInt())
    }

    @Test
    fun videoStreamBitrateReadsBack() {
        val s = openSettings("srv1:3")
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.item_video).visibility)
        videoModel(s).updateParameter(StreamType.Main, ParameterType.BitrateType, 4096)
        // the camera's unique work patches the cloud config and reloads the camera
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("UpdateVideoConfiguration(srv1:3)").get().single() }
        // work is queried again on each check; single fails unless exactly one work runs under the
        // camera's unique name.
        assertTrue(settleUntil { work().state == WorkInfo.State.SUCCEEDED })
        val main = videoModel(reopen()).videoConfigurationInfo.value.mainStreamInfo
        assertEquals(4096, main?.bitrateInfo?.value)
        assertEquals(SyncState.Synced, main?.state)
    }

    @Test
    fun blankNameCancelsRenameAndLinkWithoutCameraShowsError() {
        val s = openSettings()
        s.findViewById<View>(R.id.itemRename).performClick()
        val rename = build(RenameCameraController::class.java, shadowOf(s).nextStartedActivityForResult.intent)
        // A name made only of spaces counts as blank: saving ends the screen with RESULT_CANCELED
        // rather than a new name.
        rename.findViewById<EditText>(R.id.cameraNameText).setText("   ")
        save(rename)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).resultCode)

        // a link without its camera
        build(CameraSettingsController::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://extcam.com/app/camera-settings?accessToken=x")))
        val error = app.getString(R.string.errIncorrectPublicCameraReferrer)
        // Passes when the content text of any shown dialog is the incorrect-referrer error;
        // dialogs that aren't MaterialDialog are ignored.
        assertTrue(ShadowDialog.getShownDialogs().any { (it as? MaterialDialog)?.contentView?.text.toString() == error })
    }
}
