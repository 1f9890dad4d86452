package app.groups

/**
 * Pseudo-folder holding the shared cameras that are in no folder.
 */
public object SharedRoot : RootRef("SharedRoot", SharedFolder)
