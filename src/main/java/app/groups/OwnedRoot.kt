package app.groups

/**
 * Pseudo-folder holding the owned cameras that are in no folder.
 */
public object OwnedRoot : RootRef("OwnedRoot", OwnedFolder)
