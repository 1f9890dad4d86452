/*
 * Turns ungrouped camera ids and the folder tree into the flat entry list for the last node of
 * path. At GroupsRoot each category adds a header and its folders, at a CategoryRef its folder
 * entries, at a FolderRef the folder's subfolders then its cameras, and at a RootRef its sorted
 * ungrouped cameras. Folders sort by name, and cameras sort by names looked up through the
 * injected CamerasProvider. As a data class its changes come as copies, and each copy recomputes
 * categories.
 */
package app.groups

import app.text.NaturalOrder
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.FolderList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Contains all the necessary entries/building blocks (all cameras list, folder list, ...) and logic to arrange these into the final
 * list of entries.
 */
public data class GroupListState(
    public val ungroupedCameras: UngroupedCameras = UngroupedCameras(),
    public val folderList: FolderList = FolderList(emptyList()),
    public val userId: String = getNetworkSdk().accessToken?.ownerId.toString(),
    public val path: List<GroupNode> = listOf(GroupsRoot),
    public val expandedCategories: Map<CategoryRef, Boolean> = GroupsRoot.categories().associateWith { false },
) : KoinComponent {

    // Koin resolves this lazily, on the first camera name comparison.
    private val cameraStore: CamerasProvider by inject()

    /**
     * List of category references, which are relevant to show - which mean there is either folders, or cameras in this category
     */
    public val categories: List<CategoryRef> = GroupsRoot.categories()
        .filter {
            // Keep a category only if it has folders or ungrouped cameras.
            findFoldersOf(it).isNotEmpty() || getCameraIdsOf(it.rootType).isNotEmpty()
        }

    private val folderNameComparator: Comparator<Folder>
    init {
        val stringComparator = Comparator<String>(NaturalOrder::compareNatural)
        folderNameComparator = FolderNameComparator(stringComparator)
    }

    private fun getCameraIdsOf(o: RootRef): List<String> =
        when (o) {
            OwnedRoot -> ungroupedCameras.owned
            SharedRoot -> ungroupedCameras.shared
        }

    private fun findFoldersOf(c: CategoryRef): List<Folder> =
        when (c) {
            // Owned shows the children of the own root folder, or nothing if that folder is
            // absent; shared lists the shared root folders found for userId.
            OwnedFolder -> folderList.findOwnRootFolder()?.let { findSubfolders(it) } ?: emptyList()
            SharedFolder -> folderList.findSharedRootFolders(userId)
        }

    // Ids with no matching folder in folderList are dropped.
    private fun findSubfolders(folder: Folder): List<Folder> = folder.subfolderIds
        .mapNotNull { folderId -> folderList.findFolder(folderId) }


    // entries ---------------------------------------------------------------------------------

    private val cameraNameComparator = CameraNameComparator(Comparator<String?>(NaturalOrder::compareNatural))

    // Each comparison looks up both camera names in cameraStore.
    private fun toCameraEntries(list: List<String>) =
        list.sortedWith(cameraNameComparator)
            .map { CameraEntry(it) }

    fun buildEntries(): List<GroupEntry> {
        // Only the last path node selects the entries; earlier nodes are not read.
        return when (val g = path.last()) {
            is GroupsRoot -> {
                val list = mutableListOf<GroupEntry>()
                g.categories().forEach {
                    list.addAll(buildCategoryEntries(it))
                }
                list
            }

            is CategoryRef -> buildFolderEntries(g)

            is FolderRef -> buildFolderChildren(g)

            is RootRef -> toCameraEntries(getCameraIdsOf(g))
        }
    }
    // A FolderRef stays valid only while its id resolves in folderList.
    fun isCurrentFolderValid(): Boolean {
        return when (val g = path.last()) {
            is FolderRef -> folderList.findFolder(g.folderId) != null
            is SpecialGroup -> true
        }
    }

    private fun buildFolderChildren(folderRef: FolderRef) : List<GroupEntry> {
        val list = mutableListOf<GroupEntry>()
        // An unknown folder id yields an empty list.
        folderList.findFolder(folderRef.folderId)?.let { folder ->
            list.addAll(
                toFolderEntries(folderRef, findSubfolders(folder))
            )
            list.addAll(toCameraEntries(folder.cameraIds))
        }

        return list.toList()
    }

    private fun buildCategoryEntries(c: CategoryRef): List<GroupEntry> {
        val list = mutableListOf<GroupEntry>()

        val folders: List<FolderEntry> = buildFolderEntries(c)
        if (folders.isNotEmpty()) {
            list.add(CategoryEntry(c))

            // Over three folders the list is capped: with 5 folders collapsed it shows the header,
            // 3 folders and an expander with collapsedCount 2; expanded it shows all 5 and then
            // the same expander.
            if (folders.size > 3) {
                // Throws if c is missing from expandedCategories.
                val expanded = expandedCategories.getValue(c)
                val foldersinner = if (expanded) folders else folders.take(3)
                list.addAll(foldersinner)
                // Insert expand/collapse entry
                list.add(ExpanderEntry(c, folders.count() - 3, expanded))
            } else {
                list.addAll(folders)
            }
        }
        
        return list.toList()
    }

    private fun buildFolderEntries(c: CategoryRef) : List<FolderEntry> {
        val list = mutableListOf<FolderEntry>()
        // Ungrouped cameras appear as a leading FolderEntry on the RootRef, e.g. 4 owned ids give
        // FolderEntry(OwnedRoot, 0, 4), which counts toward the cap of three.
        val camIds = getCameraIdsOf(c.rootType)
        if (camIds.isNotEmpty())
            list.add(FolderEntry(c.rootType, 0, camIds.count()))
        list.addAll(toFolderEntries(c, findFoldersOf(c)))
        return list.toList()
    }

    private fun toFolderEntries(parent: GroupNode, list: List<Folder>) : List<FolderEntry> {
        // Counts come from the raw id lists, so unresolvable subfolder ids are still counted.
        return list.sortedWith(folderNameComparator)
            .map { folder ->
                FolderEntry(folderRef = FolderRef(folder.id, parent, folder.name), subfoldersCount = folder.subfolderIds.count(), camerasCount = folder.cameraIds.count())
            }
    }

    private class FolderNameComparator(private val comparator: Comparator<String>) : Comparator<Folder> {

        override fun compare(o: Folder, o2: Folder): Int =
            comparator.compare(o.name, o2.name)

    }

    // Inner so it can reach cameraStore; an unknown camera compares by a null name.
    private inner class CameraNameComparator(private val comparator: Comparator<String?>) : Comparator<String> {

        override fun compare(o: String, o2: String): Int {
            val cam1Name = cameraStore.getApi4Camera(o)?.name
            val cam2Name = cameraStore.getApi4Camera(o2)?.name

            return comparator.compare(cam1Name, cam2Name)
        }

    }

    private companion object
}
