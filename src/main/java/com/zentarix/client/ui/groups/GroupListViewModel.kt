/*
 * Holds the navigation state of the camera group list and turns it into adapter entries. Every
 * change goes through reduce. It may rewrite the path repeatedly: it enters a lone category
 * automatically, returns to the root when there are several categories, rebuilds the path from a
 * folder's parent category, or drops a missing folder. Once a state passes every check, reduce
 * stores it and calls render. render cancels any earlier build, builds the entries on the IO
 * dispatcher and publishes them with the path through entries.
 */
package com.zentarix.client.ui.groups

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.sdk.network.data.v5.FolderList
import app.groups.CategoryRef
import app.groups.CurrentGroupState
import app.groups.GroupListState
import app.groups.GroupNode
import app.groups.GroupsRoot
import app.groups.UngroupedCameras
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GroupListViewModel : ViewModel(), KoinComponent {

    private val logger: Logger by inject()

    /**
     * Readable from outside but replaced only in reduce.
     */
    var state = GroupListState()
        private set

    private val entriesLiveData = MutableLiveData<CurrentGroupState>()
    val entries: LiveData<CurrentGroupState> = entriesLiveData

    /**
     * The log reads state after reduce, so it shows the accepted path, which can differ from
     * simply appending child.
     */
    fun navigateToChild(child: GroupNode) {
        reduce(state.copy(path = state.path + child))
        logger.log("navigateToChild: ${state.path.last()}")
    }

    /**
     * Returns whether the path changed; a path with one element is left as it is.
     */
    fun navigateToParent(): Boolean {
        return if (state.path.size > 1) {
            reduce(state.copy(path = state.path.dropLast(1)))
            logger.log("navigateToParent: ${state.path.last()}")
            true
        } else {
            logger.log("navigateToParent ignored, already topmost: ${state.path.last()}")
            false
        }
    }

    fun navigateToRoot(): Boolean {
        return if (state.path.size > 1) {
            reduce(state.copy(path = state.path.take(1)))
            logger.log("navigateToRoot: ${state.path.last()}")
            true
        } else {
            logger.log("navigateToRoot ignored, already topmost: ${state.path.last()}")
            false
        }
    }

    fun reset() {
        logger.log("view model reset")
        reduce(GroupListState())
    }

    /**
     * getValue throws if folderRef has no entry in expandedCategories, so the ref must already be
     * there; its flag is flipped, for example true becomes false.
     */
    fun toggleFolder(folderRef: CategoryRef) {
        state.copy(
            expandedCategories = state.expandedCategories + (folderRef to !state.expandedCategories.getValue(folderRef))
        ).also {
            reduce(it)
        }
    }

    fun updateSource(
        folderList: FolderList,
        ungroupedCameras: UngroupedCameras,
    ) {
        reduce(state.copy(ungroupedCameras = ungroupedCameras, folderList = folderList))
    }

    private var renderJob: Job? = null

    /**
     * Each corrective branch calls reduce again with a new path until the final else accepts one.
     * For example, [GroupsRoot] with exactly one category becomes [thatCategory], which is then
     * checked again.
     */
    private fun reduce(newState: GroupListState) {
        val last = newState.path.last()
        if (last is GroupsRoot && newState.categories.size == 1) {
            newState.categories.single().let { toBeChanged ->
                logger.log("reduce - auto to: $toBeChanged")
                reduce(
                    newState.copy(path = listOf(toBeChanged))
                )
            }
        } else if (last is CategoryRef && newState.categories.size > 1) { // automatically navigate back to root
            logger.log("reduce - auto to: $GroupsRoot")
            reduce(
                newState.copy(path = listOf(GroupsRoot))
            )
        } else if (last.parentFolderRef is CategoryRef && newState.path.firstOrNull() is GroupsRoot) { // when coming from root, replace path
            logger.log("reduce - replace first to: ${last.parentFolderRef}")
            reduce(
                newState.copy(path = listOf(last.parentFolderRef, last))
            )
        } else if (!newState.isCurrentFolderValid()) {
            logger.log("path folder not found, probably deleted")
            reduce(
                newState.copy(path = newState.path.dropLast(1))
            )
        } else {
            logger.log("reduce - accepted: $last")
            state = newState
            render()
        }
    }

    private fun render() {
        // Cancelling the previous job stops an older build from publishing over newer entries.
        renderJob?.cancel()
        renderJob = viewModelScope.launch {
            // Captures the state once, so the background build and the published path come from
            // the same snapshot even if state is replaced meanwhile.
            val state = state

            logger.log("start rendering in background")
            val buildEntries = withContext(Dispatchers.IO) {
                state.buildEntries()
            }
            logger.log("rendering complete")

            // viewModelScope runs on the main dispatcher, so the value is set on the main thread.
            entriesLiveData.value = CurrentGroupState(state.path, buildEntries)
            logger.log("values updated, path: ${state.path}, entries: ${buildEntries.size}")
        }
    }
}
