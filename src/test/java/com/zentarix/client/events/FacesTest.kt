/*
 * Checks that a face-recognition push, handed straight to CloudMessagingService, ends up as a row
 * in the faces tab of the events screen. The test builds MainActivity, selects the events item of
 * the bottom navigation and then picks the second tab. Each step is followed by settle() so queued
 * work and view updates finish before the next step reads the UI. The faces list fragment is found
 * two fragment levels below the activity, and its first row must show the person and camera names
 * from the push.
 */
package com.zentarix.client.events

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.StandInAppTest
import com.zentarix.client.services.firebase.fcm.CloudMessagingService
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.facerecognition.fragments.FaceEventsListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The faces tab of the events screen, for a user with faces enabled (the stand-in's user). */
@RunWith(RobolectricTestRunner::class)
class FacesTest : StandInAppTest() {
    @Test
    fun facesTabListsStoredFaceEvents() {
        signIn()
        // a face push, stored by the app's push handler
        val push = Bundle().apply {
            putString("google.message_id", "m1")
            // Every value is put as a string, including the person object as JSON, because push
            // data only carries strings. The time is the current Unix time in whole seconds.
            listOf("type" to "face-recognized", "event" to "face-recognized", "camera" to "srv1:1", "camera_name" to "Front door",
                "time" to (System.currentTimeMillis() / 1000).toString(), "person" to """{"id":"p1","name":"Ann"}""")
                .forEach { (k, v) -> putString(k, v) }
        }
        Robolectric.buildService(CloudMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        settle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.events
        settle()
        val tabs = activity.findViewById<TabLayout>(R.id.event_tabs)
        assertEquals(app.getString(R.string.faceEvents_title), tabs.getTabAt(1)!!.text)
        tabs.getTabAt(1)!!.select()
        settle()
        // The tabs live in fragments nested inside the activity's fragments, so the list fragment
        // is two child-manager levels down. single() fails the test if there is no such fragment
        // or more than one.
        val faces = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<FaceEventsListFragment>().single()
        val row = faces.requireView().findViewById<RecyclerView>(R.id.faces_list).getChildAt(0)
        // getChildAt(0) is the first laid-out row, so the stored event must be the only or newest
        // entry for these names to match.
        assertEquals("Ann", row.findViewById<TextView>(R.id.name_text).text.toString())
        assertEquals("Front door", row.findViewById<TextView>(R.id.camera_name).text.toString())
    }
}
