/*
 * Category node under GroupsRoot, tied to one RootRef through rootType.
 */
package app.groups

public sealed class CategoryRef(name: String) : SpecialGroup(name, parent = GroupsRoot) {
    public abstract val rootType: RootRef
}
