package app.groups

/**
 * Represents a camera, that can be only at the end of path, i.e. while in a folder or in one of the 'ungrouped' category
 *
 * @param cameraId Unique camera id
 */
public data class CameraEntry(
    val cameraId: String
) : GroupEntry(type = GroupEntry.EntryType.CAMERA)
