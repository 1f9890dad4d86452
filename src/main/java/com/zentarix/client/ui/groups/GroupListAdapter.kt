/*
 * Shows a flat list of group entries (categories, folders, cameras and expanders) in a
 * RecyclerView, with one view holder kind for each entry type. The entry type's ordinal is the
 * view type. onCreateViewHolder inflates the binding that matches it, and onBindViewHolder casts
 * the entry to the matching subtype. A click travels from the view holder back into the adapter,
 * which looks up the entry at the holder's current position and passes its camera id or folder
 * reference to GroupClickListener. The DiffUtil callback matches rows by type plus identifier and
 * compares their contents by full equality.
 */
package com.zentarix.client.ui.groups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cameraview.CameraBinder
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.ServerListCacheUpdater
import app.ui.binding.CameraGroupsCategoryBinding
import app.ui.binding.CameraGroupsExpanderBinding
import app.ui.binding.CameraGroupsFolderBinding
import app.ui.binding.CameraItemBinding
import app.groups.CameraEntry
import app.groups.CategoryEntry
import app.groups.CategoryRef
import app.groups.ExpanderEntry
import app.groups.FolderEntry
import app.groups.GroupEntry
import app.groups.GroupNode
import logging.Logger
import settings.NotificationSettingsInteractor
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.preview.PreviewManager
import com.zentarix.client.model.data.AppUserRepository

/**
 * Only camera rows use the preview, camera, server list, user and notification dependencies, which
 * go into each CameraBinder the adapter creates; the other row kinds only get click callbacks.
 */
internal class GroupListAdapter(
    private val previewLoader: PreviewManager,
    private val camerasProvider: CamerasProvider,
    private val serverRosterHolderImpl: ServerListCacheUpdater,
    private val appUserRepository: AppUserRepository,
    private val notificationSettingsInteractor: NotificationSettingsInteractor,
    private val onClickListener: GroupClickListener,
) : ListAdapter<GroupEntry, GroupViewHolder<*>>(ItemDiffCallback), KoinComponent {

    private val logger: Logger by inject()

    /**
     * Does nothing when the holder currently has no adapter position.
     */
    private fun onCameraClicked(holder: CameraItemViewHolder) {
        val entry = getEntryAt<CameraEntry>(holder) ?: return
        onClickListener.onItemClick(entry.cameraId)
    }

    private fun onCameraMenuClicked(holder: CameraItemViewHolder) {
        val entry = getEntryAt<CameraEntry>(holder) ?: return
        onClickListener.onMenuClick(entry.cameraId)
    }

    private fun onExpanderClicked(holder: ExpanderViewHolder) {
        val entry = getEntryAt<ExpanderEntry>(holder) ?: return
        onClickListener.onExpanderClick(entry.folderRef)
    }

    private fun onFolderClicked(holder: FolderViewHolder) {
        val entry = getEntryAt<FolderEntry>(holder) ?: return
        onClickListener.onFolderClick(entry.folderRef)
    }

    /**
     * Each cast holds only because onCreateViewHolder built this holder from the type that
     * getItemViewType reported for the same position; a mismatch would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: GroupViewHolder<*>, position: Int) {
        val entry = getItem(position)
        when (holder) {
            is GroupHeaderViewHolder -> holder.bind(entry as CategoryEntry)
            is ExpanderViewHolder -> holder.bind(entry as ExpanderEntry)
            is CameraItemViewHolder -> holder.bind(entry as CameraEntry)
            is FolderViewHolder -> holder.bind(entry as FolderEntry)
        }

        logger.log("bound view holder @$position, entry: $entry")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder<*> {
        logger.log("created view holder of type #$viewType")
        val inflater = LayoutInflater.from(parent.context)
        // Each branch matches an EntryType ordinal returned by getItemViewType, and any other
        // value throws.
        return when (viewType) {
            GroupEntry.EntryType.CATEGORY.ordinal -> {
                val binding = CameraGroupsCategoryBinding.inflate(inflater, parent, false)
                GroupHeaderViewHolder(binding)
            }

            GroupEntry.EntryType.FOLDER.ordinal -> {
                val binding = CameraGroupsFolderBinding.inflate(inflater, parent, false)
                FolderViewHolder(binding, this::onFolderClicked)
            }

            GroupEntry.EntryType.CAMERA.ordinal -> {
                val binding = CameraItemBinding.inflate(inflater, parent, false)
                // Every camera row gets its own CameraBinder, tied to that row's root view.
                val cameraBinder = CameraBinder(
                    root = binding.root,
                    camerasProvider = camerasProvider,
                    serverRosterHolder = serverRosterHolderImpl,
                    previewLoader = previewLoader,
                    appUserRepository = appUserRepository,
                    notificationSettingsInteractor = notificationSettingsInteractor,
                )
                CameraItemViewHolder(
                    binding = binding,
                    cameraViewHolder = cameraBinder,
                    camerasProvider = camerasProvider,
                    onClick = this::onCameraClicked,
                    onMenuClick = this::onCameraMenuClicked
                )
            }

            GroupEntry.EntryType.EXPANDER.ordinal -> {
                val binding = CameraGroupsExpanderBinding.inflate(inflater, parent, false)
                ExpanderViewHolder(binding, this::onExpanderClicked)
            }

            else -> throw RuntimeException("Unexpected state, type: $viewType")
        }
    }

    /**
     * Reads the row at the holder's position at click time rather than at bind time, so clicks
     * still resolve after items move. The unchecked cast assumes the holder kind matches the entry
     * type at that position. Returns null for NO_POSITION.
     */
    private fun <GE : GroupEntry> getEntryAt(holder: GroupViewHolder<in GE>): GE? {
        @Suppress("UNCHECKED_CAST")
        val ge = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
            ?.let { getItem(it) as GE }
        return ge
    }

    /**
     * A CameraEntry at position 3, for example, yields CAMERA.ordinal, which onCreateViewHolder
     * maps back to CameraItemBinding.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    /**
     * Each callback receives the camera id or folder reference of the clicked entry, not the entry
     * itself.
     */
    interface GroupClickListener {
        fun onFolderClick(folder: GroupNode)
        fun onItemClick(cameraId: String)
        fun onMenuClick(cameraId: String)
        fun onExpanderClick(category: CategoryRef)
    }

    private object ItemDiffCallback : DiffUtil.ItemCallback<GroupEntry>() {
        override fun areContentsTheSame(oldItem: GroupEntry, newItem: GroupEntry): Boolean {
            // Contents match only when fully equal, so any field change rebinds the row in place.
            return oldItem == newItem
        }

        /**
         * The type check runs first, so the casts below match the old item's subtype. This also
         * keeps a category and an expander with the same folderId as separate rows. Categories,
         * folders and expanders match by folderId, and cameras by cameraId.
         */
        override fun areItemsTheSame(oldItem: GroupEntry, newItem: GroupEntry): Boolean {
            if (oldItem.type != newItem.type) return false
            return when (oldItem) {
                is CategoryEntry -> oldItem.folderRef.folderId == (newItem as CategoryEntry).folderRef.folderId
                is FolderEntry -> oldItem.folderRef.folderId == (newItem as FolderEntry).folderRef.folderId
                is CameraEntry -> oldItem.cameraId == (newItem as CameraEntry).cameraId
                is ExpanderEntry -> oldItem.folderRef.folderId == (newItem as ExpanderEntry).folderRef.folderId
            }
        }
    }
}
