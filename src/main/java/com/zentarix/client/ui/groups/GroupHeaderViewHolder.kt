/*
 * Draws a non-clickable section header for owned or shared folders. It binds the settings group
 * layout onto the same root view to set the title and hide the bottom border.
 */
package com.zentarix.client.ui.groups

import androidx.core.view.isVisible
import com.extcam.cameraviewer.R
import app.ui.binding.CameraGroupsCategoryBinding
import app.ui.binding.SettingsGroupBinding
import app.groups.CategoryEntry
import app.groups.OwnedFolder
import app.groups.SharedFolder

internal class GroupHeaderViewHolder(
    private val binding: CameraGroupsCategoryBinding
) : GroupViewHolder<CategoryEntry>(binding.rootView) {

    private val settingsBinding = SettingsGroupBinding.bind(binding.rootView)

    override val isClickable = false

    override val isMenuEnabled = false

    init {
        settingsBinding.bottomBorder.isVisible = false
    }

    fun bind(entry: CategoryEntry) {
        // This when is used as an expression with no else, so it compiles only while these two
        // objects cover every possible value.
        settingsBinding.txtGroupName.text = when (entry.folderRef) {
            OwnedFolder -> resources.getString(R.string.groups_virtual_folder_owned)
            SharedFolder -> resources.getString(R.string.groups_virtual_folder_shared)
        }
    }

}
