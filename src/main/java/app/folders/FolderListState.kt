/*
 * Being sealed, a when over these states can cover every case; only Loaded carries a list.
 */
package app.folders

import com.zentarix.sdk.network.data.v5.Folder

/** Folder list of the signed-in user: not loaded yet, loaded with no folders, or loaded. */
sealed class FolderListState {
    object Loading : FolderListState()
    object Empty : FolderListState()
    data class Loaded(val list: List<Folder>) : FolderListState()
}
