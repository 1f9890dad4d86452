/*
 * A single group object; each call to categories builds a new two-item list.
 */
package app.groups

/**
 * The top of every group path; its categories are the owned and the shared folders, in that order.
 */
public object GroupsRoot : SpecialGroup("GroupsRoot") {
    public fun categories(): List<CategoryRef> = listOf(OwnedFolder, SharedFolder)
}
