package app.groups

/**
 * Represents a category header, which hosts the folders of the given category
 *
 * @param folderRef Category Ref
 */
public data class CategoryEntry(
    val folderRef: CategoryRef,
) : GroupEntry(type = GroupEntry.EntryType.CATEGORY)
