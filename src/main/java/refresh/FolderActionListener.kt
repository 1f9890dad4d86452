/*
 * Contract for a list screen that its host can scroll back to the top.
 */
package refresh

/**
 * A screen showing a list that the main screen can scroll back to its start, as when its bottom
 * navigation tab is selected again.
 */
interface FolderActionListener {
    fun scrollToStartPosition()
}
