/*
 * Shows the events of one camera in its own screen by hosting EventsCommonFragment in
 * fragment_container. createIntent writes the server id and camera id under key_server and
 * key_camera, and onCreate reads them back, looks up the camera to put its name in the toolbar
 * subtitle, and passes both ids to the fragment. getToolbar works only after onCreate has inflated
 * the binding.
 */
package com.zentarix.client.ui.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.ui.binding.ActivityEventsStandaloneBinding
import app.bundle.bundleOf
import camera.CameraId
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.BaseToolbarActivity
import com.zentarix.client.ui.events.fragments.EventsCommonFragment
import com.zentarix.client.widget.ToolbarHost

class EventsStandaloneActivity : BaseToolbarActivity(), ToolbarHost {
    private lateinit var binding: ActivityEventsStandaloneBinding
    override fun getToolbar(): Toolbar = binding.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEventsStandaloneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws when the activity is started without extras; a missing key_camera reads as 0 and
        // a missing key_server as null.
        val extras = requireNotNull(intent.extras)
        val cameraId = extras.getInt("key_camera")
        val serverId = extras.getString("key_server")
        initToolbar()

        val camera = cameraMapHolder.getApi4Camera(CameraId.of(serverId, cameraId))
        // When no camera is found for the ids, the subtitle is set from null.
        setActionBarSubtitle(camera?.name)

        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation to avoid a second copy.
        if (savedInstanceState == null) {
            val fragment = EventsCommonFragment.newInstance(serverId, cameraId)
            supportFragmentManager
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container, fragment)
                    .commit()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            serverId: String,
            cameraId: Int
        ): Intent = Intent(context, EventsStandaloneActivity::class.java)
                .putExtras(bundleOf(
                        "key_server" to serverId,
                        "key_camera" to cameraId
                ))
    }
}
