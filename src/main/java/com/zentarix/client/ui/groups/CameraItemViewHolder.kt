/*
 * Binds one camera row in the groups list by looking up the entry's camera id in the provider's
 * map and handing the server and camera to a CameraBinder. Row taps and menu taps go to the
 * supplied callbacks along with this holder.
 */
package com.zentarix.client.ui.groups

import androidx.core.view.isVisible
import cameraview.CameraBinder
import com.zentarix.client.model.createFakeCamera
import com.zentarix.client.model.createFakeServer
import com.zentarix.client.ui.cameras.CamerasProvider
import app.ui.binding.CameraItemBinding
import app.groups.CameraEntry

internal class CameraItemViewHolder(
    private val binding: CameraItemBinding,
    private val cameraViewHolder: CameraBinder,
    private val camerasProvider: CamerasProvider,
    private val onClick: (CameraItemViewHolder) -> Unit,
    private val onMenuClick: (CameraItemViewHolder) -> Unit
) : GroupViewHolder<CameraEntry>(binding.root) {

    override val isClickable = true

    override val isMenuEnabled = true

    init {
        binding.root.setOnClickListener { onClick(this) }
        binding.menuButton.setOnClickListener { onMenuClick(this) }
        // Camera rows never show the bottom border or the collapse button, so both are hidden once
        // here rather than on every bind.
        binding.bottomBorder.isVisible = false
        binding.btnCollapse.isVisible = false
    }

    fun bind(entry: CameraEntry) {
        // Unknown cameras are shown with a placeholder server and camera
        val mapValue = camerasProvider.cameraMap[entry.cameraId]
            ?: Pair(createFakeServer(""), createFakeCamera(0))
        // The pair's first element is the server and the second is the camera, matching the order
        // in the fallback pair.
        cameraViewHolder.bind(mapValue.first, mapValue.second)
    }

}
