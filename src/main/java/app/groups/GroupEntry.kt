package app.groups

/**
 * Base type for an entry in the group list
 *
 * @property type Type of the entry
 */
public sealed class GroupEntry(
    public val type: EntryType
) {

    /**
     * Outlines the type of the entry of the list
     */
    public enum class EntryType {
        /**
         * Category header, e.g. owned or shared
         */
        CATEGORY,
        /**
         * Represents any folder in the hierarchy, hosting both cameras and subfolders
         */
        FOLDER,
        /**
         * Represents a camera entry in the list, can appear only at the end of the path
         */
        CAMERA,
        /**
         * Expand/collapse toggle for a category
         */
        EXPANDER,
    }
}
