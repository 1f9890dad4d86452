/*
 * rootType is a getter, so setting up OwnedFolder never reads OwnedRoot, which is itself built
 * from OwnedFolder.
 */
package app.groups

/**
 * Category of the folders the user owns; its ungrouped cameras live under [OwnedRoot].
 */
public object OwnedFolder : CategoryRef("OwnedFolder") {
    override val rootType: RootRef get() = OwnedRoot
}
