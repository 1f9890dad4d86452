/*
 * Wraps a folder list and answers tree questions by linear search over it: a folder's parent is
 * whichever folder lists its id among subfolders, shared roots are folders owned by someone else
 * with no parent in the list, and getPath climbs parents until it reaches the owner's root.
 */
package com.zentarix.sdk.network.data.v5

/**
 * Read-only list of folders; [currentFolder] is the last folder of the list, or null when it is empty.
 */
public data class FolderList(private val items: List<Folder>) : List<Folder> by items {

    public val currentFolder: Folder? = if (items.isEmpty()) null else items.last()

    public fun findFolder(id: String): Folder? = items.find { it.id == id }

    public fun findFoldersWithCamera(cameraId: String): List<Folder> {
        return items.filter { cameraId in it.cameraIds }
    }

    public fun findOwnRootFolder(): Folder? = items.find { it.isOwnerRoot }

    /**
     * When several folders list the same child id, the first one in list order is taken as the
     * parent.
     */
    public fun findParentFolder(childFolderId: String): Folder? = items
        .find { parentFolder -> childFolderId in parentFolder.subfolderIds }

    public fun findSharedRootFolders(userId: String): List<Folder> = items
        .filter { folder -> folder.ownerId != userId && findParentFolder(folder.id) == null }

    /**
     * Example: with root R > A > B, collectPath(B) gives [A, R], which reverses to [R, A], and B
     * is appended to give [R, A, B]; with no parent found, the path is just the folder itself.
     */
    public fun getPath(folder: Folder): List<Folder> {
        // Parents from the nearest one up to the owner's root folder
        fun collectPath(folder: Folder): List<Folder> {
            return findParentFolder(folder.id)?.let { parentFolder ->
                when {
                    parentFolder.isOwnerRoot -> listOf(parentFolder)
                    else -> listOf(parentFolder) + collectPath(parentFolder)
                }
            } ?: emptyList()
        }

        return collectPath(folder)
            .asReversed() + folder
    }

    override fun toString(): String {
        return when {
            // Non-empty lists print their names as "/ A / B /".
            items.isEmpty() -> "/"
            else -> items.joinToString(prefix = "/ ", postfix = " /", separator = " / ") { it.name }
        }
    }
}
