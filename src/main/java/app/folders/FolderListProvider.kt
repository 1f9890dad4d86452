/*
 * Keeps the folder list in a StateFlow that observers collect and that folders reads at once.
 * loadFolders writes Empty or Loaded from the network result, and clearFolders puts back Loading,
 * so folders is null again until the next successful load.
 */
package app.folders

import com.zentarix.client.di.getNetworkSdk
import com.zentarix.sdk.network.data.v5.Folder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the user's folders, fetched with the Api5 folders call; starts as [FolderListState.Loading]. */
class FolderListProvider {
    private val mutableState = MutableStateFlow<FolderListState>(FolderListState.Loading)
    val state: StateFlow<FolderListState> = mutableState.asStateFlow()

    /** The loaded folders, or null while nothing is loaded. */
    val folders: List<Folder>?
        get() = (state.value as? FolderListState.Loaded)?.list

    /** Fetches the folders; a failed call throws and leaves the state as it was. */
    suspend fun loadFolders() {
        // When api5Service is null the whole chain yields null and the method returns, leaving the
        // state unchanged.
        val list = getNetworkSdk().api5Service?.getFolders()?.executeAsync() ?: return
        // An empty result becomes Empty rather than Loaded(emptyList()), so folders reads null in
        // that case as well.
        mutableState.value = if (list.isEmpty()) FolderListState.Empty else FolderListState.Loaded(list)
    }

    /**
     * Has the same effect as loadFolders, failures included.
     */
    suspend fun requestUpdate() = loadFolders()

    /** Forgets the folders, e.g. on sign-out. */
    fun clearFolders() {
        // Loading makes folders read null again.
        mutableState.value = FolderListState.Loading
    }
}
