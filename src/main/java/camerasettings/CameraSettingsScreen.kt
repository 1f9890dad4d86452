/*
 * Declares the settings sub-screens that a notification can select; each constant added here is
 * one more choice.
 */
package camerasettings

/**
 * The camera settings sub-screen a notification opens (intent extra "camera_settings_screen",
 * read by RouteController).
 */
enum class CameraSettingsScreen {
    RENAME,
    VIDEO
}
