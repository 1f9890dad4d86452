package app.groups

/**
 * Base type for all nodes (entries) in the group navigation path
 */
public sealed class GroupNode(
    public val folderId: String,
    public val parentFolderRef: GroupNode?,
) {

    /**
     * For special groups, folderId holds the name passed to SpecialGroup, so it prints that name.
     */
    override fun toString(): String = folderId
}
