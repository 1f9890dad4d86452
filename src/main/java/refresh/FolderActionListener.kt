package refresh

/**
 * A screen that reacts when its bottom-navigation item is chosen again while it is shown
 * (a container forwards the call to the page it shows).
 */
interface FolderActionListener {
    fun onFolderAction()
}
