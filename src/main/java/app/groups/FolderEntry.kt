package app.groups

/**
 * Represents a folder, that can be located in any category
 *
 * @param folderRef Folder Ref
 */
public data class FolderEntry(
    val folderRef: GroupNode,
    val subfoldersCount: Int,
    val camerasCount: Int,
) : GroupEntry(type = GroupEntry.EntryType.FOLDER)
