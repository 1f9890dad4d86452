package app.groups

/**
 * Represents a link/reference to a user-defined folder
 *
 * @param name Folder Name
 */
public class FolderRef(
    folderId: String,
    parentFolderRef: GroupNode,
    public val name: String
) : GroupNode(folderId, parentFolderRef)
