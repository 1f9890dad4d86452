/*
 * List entry that toggles a category's folders and counts those hidden when collapsed.
 */
package app.groups

public data class ExpanderEntry(
    val folderRef: CategoryRef,
    val collapsedCount: Int,
    val isExpanded: Boolean,
) : GroupEntry(type = GroupEntry.EntryType.EXPANDER)
