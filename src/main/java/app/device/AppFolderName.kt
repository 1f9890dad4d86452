/*
 * Holds the fixed folder name "Camera Viewer" plus the platform file separator.
 */
package app.device

import java.io.File

internal class AppFolderName : PropertyHolder<String>("Camera Viewer" + File.separator)
