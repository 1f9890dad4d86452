package app.groups

/**
 * Immutable snapshot of the group browsing state: the current navigation [path] and the [entries]
 * to display under it.
 */
public data class CurrentGroupState(
    val path: List<GroupNode>,
    val entries: List<GroupEntry>
)
