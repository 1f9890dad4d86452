/*
 * Shows a folder row with a title and a summary of what the folder holds. The title depends on the
 * kind of folder reference, and the subtitle joins pluralized subfolder and camera counts. Taps go
 * to the callback with this holder.
 */
package com.zentarix.client.ui.groups

import com.extcam.cameraviewer.R
import app.ui.binding.CameraGroupsFolderBinding
import app.groups.FolderEntry
import app.groups.FolderRef
import app.groups.RootRef

internal class FolderViewHolder(
    private val binding: CameraGroupsFolderBinding,
    private val onClick: (FolderViewHolder) -> Unit
) : GroupViewHolder<FolderEntry>(binding.root) {

    override val isClickable: Boolean = true

    override val isMenuEnabled: Boolean = true

    init {
        binding.root.setOnClickListener { onClick(this) }
    }

    fun bind(entry: FolderEntry) {
        // Named folders show their own name, the root shows the ungrouped label, and any other
        // reference type throws.
        binding.titleTextView.text = when (val folderRef = entry.folderRef) {
            is FolderRef -> folderRef.name
            is RootRef -> resources.getString(R.string.groups_virtual_folder_ungrouped)
            else -> throw IllegalArgumentException("Unsupported folder reference $folderRef")
        }

        // A count of zero or less becomes null, so that part is left out of the subtitle.
        val subfolders = entry.subfoldersCount.takeIf { it > 0 }
        val subfoldersDescription = subfolders?.let {
            resources.getQuantityString(R.plurals.groups_folder_contains_groups, it, it)
        }

        val cameras = entry.camerasCount.takeIf { it > 0 }
        val camerasDescription = cameras?.let {
            resources.getQuantityString(R.plurals.groups_folder_contains_cameras, it, it)
        }

        // For example, 2 subfolders and 0 cameras show only the subfolder phrase, while two zero
        // counts show the empty-folder text.
        binding.subtitleTextView.text = when {
            subfoldersDescription != null && camerasDescription != null -> resources.getString(
                R.string.groups_folder_contains_groups_and_cameras, subfoldersDescription, camerasDescription
            )
            subfoldersDescription != null -> subfoldersDescription
            camerasDescription != null -> camerasDescription
            else -> resources.getString(R.string.groups_folder_contains_nothing)
        }
    }

}
