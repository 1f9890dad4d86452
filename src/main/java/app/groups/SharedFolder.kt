/*
 * rootType is a getter, so setting up SharedFolder never reads SharedRoot, which is itself built
 * from SharedFolder.
 */
package app.groups

/**
 * Category of the folders shared with the user; its ungrouped cameras live under [SharedRoot].
 */
public object SharedFolder : CategoryRef("SharedFolder") {
    override val rootType: RootRef get() = SharedRoot
}
