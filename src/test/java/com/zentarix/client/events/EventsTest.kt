/*
 * Checks the events feed against the cloud backend, both for one camera, as the player opens it,
 * and in the main screen's events tab. Each test signs in first, builds the activity and settles,
 * then reads the feed through the RecyclerView adapter's cameraEvents list. The list, events and
 * feed getters are evaluated again on every access, so they reflect the state after each settle.
 * Several tests add an event through the SDK's test push before or during the test, and the filter
 * tests move through the filter sheet's nested fragments by their tags.
 */
package com.zentarix.client.events

import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.zentarix.client.StandInAppTest
import com.zentarix.client.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.datepicker.MaterialDatePicker
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.events.EventsAdapter
import com.zentarix.client.ui.events.EventsStandaloneActivity
import com.zentarix.client.ui.events.fragments.EventsCommonFragment
import com.zentarix.client.ui.events.fragments.EventsFilterSetupFragment
import com.zentarix.client.ui.events.fragments.EventsFilterTypesFragment
import com.zentarix.client.simpleui.views.CheckElementView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** The events feed of one camera, as the player opens it (EventsStandaloneActivity), against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventsTest : StandInAppTest() {
    /**
     * Set by openFeed, or directly by the tab test; any getter that reads it throws if neither has
     * run.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Runs before every test, so each activity is built for a signed-in user.
     */
    @Before
    fun signedIn() = signIn()

    private fun openFeed(cameraId: Int = 1) {
        // The feed is opened for server "srv1" and the given camera number; 1 is Front door.
        activity = Robolectric.buildActivity(EventsStandaloneActivity::class.java,
            EventsStandaloneActivity.createIntent(app, "srv1", cameraId)).setup().get()
        settle()
    }

    private val list get() = activity.findViewById<RecyclerView>(R.id.events_list)
    private val events get() = (list.adapter as EventsAdapter).cameraEvents.toList()
    /**
     * single fails if the activity holds no feed fragment, or more than one.
     */
    private val feed get() = activity.supportFragmentManager.fragments.filterIsInstance<EventsCommonFragment>().single()

    @Test
    fun feedListsCameraEventsNewestFirst() {
        openFeed()
        val times = events.map { it.timestamp }
        // Front door has two events in the backend data.
        assertEquals(2, times.size)
        // A list equal to its own descending sort is newest first.
        assertEquals(times.sortedDescending(), times)
        assertEquals(listOf("Front door", "Front door"), events.map { it.cameraName })
        val row = list.getChildAt(0)
        assertEquals("Front door", row.findViewById<android.widget.TextView>(R.id.camera_name).text.toString())
        // The date and time text only needs to be non-blank, so the test does not depend on the
        // time zone format.
        assertTrue(row.findViewById<android.widget.TextView>(R.id.txtDateTime).text.isNotBlank())
    }

    @Test
    fun feedOfCameraInFolderShowsFolder() {
        openFeed(2) // Garden, in the folder "Outdoor"
        val row = list.getChildAt(0)
        // The first row shows the camera's folder name.
        assertEquals("Outdoor", row.findViewById<android.widget.TextView>(R.id.camera_group_name).text.toString())
    }

    @Test
    fun eventsTabListsAllCamerasNewestFirst() {
        // MainActivity is built here instead of the single-camera feed.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.events
        settle()
        val times = events.map { it.timestamp }
        // The tab lists five events in total, from all three cameras, newest first.
        assertEquals(5, times.size)
        assertEquals(times.sortedDescending(), times)
        assertEquals(setOf("Front door", "Garden", "Garage"), events.map { it.cameraName }.toSet())
    }

    @Test
    fun refreshPutsNewEventOnTop() {
        openFeed()
        // The test push adds a motion event through the SDK, outside the UI.
        runBlocking { getNetworkSdk().api5Service!!.sendTestPushNotification("srv1:1", "motion").executeAsync() }
        // The feed picks up the new event only after its new-events button is tapped.
        activity.findViewById<View>(R.id.new_events_button).performClick()
        settle()
        assertEquals(3, events.size)
        // The new event is on top, is newer than the next one and has type 0.
        assertTrue(events[0].timestamp > events[1].timestamp && events[0].type == 0)
    }

    @Test
    fun tappingEventOpensPlayerAtItsTime() {
        openFeed()
        list.getChildAt(0).performClick()
        // The start comes from the application's shadow, because the tap starts the player through
        // the app context.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.zentarix.client.ui.player.PlayerController", intent.component?.className)
        // The time extra must equal the tapped event's timestamp. getLongExtra returns 0 if the
        // extra is missing.
        assertEquals(events[0].timestamp, intent.getLongExtra("time", 0))
    }

    @Test
    fun savingPictureWritesImage() {
        openFeed()
        val image = ByteArrayOutputStream()
        val target = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        // Robolectric is told to send anything written to image id 1 into the in-memory stream, so
        // the saved bytes can be counted.
        shadowOf(app.contentResolver).registerOutputStream(target, image)
        list.getChildAt(0).findViewById<View>(R.id.menuButton).performClick()
        // The popup's content is either the ListView itself or a group with the list as its first
        // child.
        val menu = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView }
        // The items are R.array.EventMenu_items that apply to this event.
        val position = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString().contains("Save picture") }
        menu.performItemClick(null, position, position.toLong())
        settle()
        // Saving must insert exactly one row into the content resolver.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals("Pictures/Camera Viewer", insert.contentValues.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH))
        // Image bytes must also have been written to the registered stream.
        assertTrue(image.size() > 0)
    }

    @Test
    fun typeFilterNarrowsListAndResetRestoresIt() {
        // A motion event today, so that the filter sheet's default range (today) holds one.
        runBlocking { getNetworkSdk().api5Service!!.sendTestPushNotification("srv1:1", "motion").executeAsync() }
        openFeed()
        assertEquals(3, events.size)
        shadowOf(activity).clickMenuItem(R.id.action_filter_events)
        settle()
        // The filter sheet is found by its tag in the feed's child fragment manager.
        val sheet = feed.childFragmentManager.findFragmentByTag("filter_fragment_tag") as EventsFilterSetupFragment
        sheet.requireView().findViewById<View>(R.id.types_text_block).performClick()
        settle()
        val types = feed.childFragmentManager.findFragmentByTag("filter_types_fragment_tag") as EventsFilterTypesFragment
        val checks = types.requireView().findViewById<com.zentarix.client.simpleui.SimpleUiList>(R.id.list).items
        (checks.first { it.first.id == "motion/started" }.second as CheckElementView).checked = true
        // The types sheet is confirmed first, then the filter sheet, each with its own search
        // button.
        types.requireView().findViewById<View>(R.id.search_event_btn).performClick()
        settle()
        sheet.requireView().findViewById<View>(R.id.search_event_btn).performClick()
        settle()
        // The filter keeps some events and drops at least one, and every event it keeps has type
        // 0.
        assertTrue(events.isNotEmpty() && events.size < 3)
        assertTrue(events.all { it.type == 0 })

        shadowOf(activity).clickMenuItem(R.id.action_filter_events)
        settle()
        val again = feed.childFragmentManager.findFragmentByTag("filter_fragment_tag") as EventsFilterSetupFragment
        // The filter sheet opens again, and reset runs from its toolbar menu.
        again.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.reset, 0)
        settle()
        // Reset brings back all three events.
        assertEquals(3, events.size)
    }

    @Test
    fun filterDateFieldShowsDatePicker() {
        openFeed()
        shadowOf(activity).clickMenuItem(R.id.action_filter_events)
        settle()
        val sheet = feed.childFragmentManager.findFragmentByTag("filter_fragment_tag") as EventsFilterSetupFragment
        sheet.requireView().findViewById<View>(R.id.start_time_constraint_lo).findViewById<View>(R.id.time_constraint_start).performClick()
        settle()
        // Tapping the start date field opens the date picker by its tag, and its dialog must be
        // showing.
        assertTrue((feed.childFragmentManager.findFragmentByTag("date_picker") as MaterialDatePicker<*>).dialog!!.isShowing)
    }

}
