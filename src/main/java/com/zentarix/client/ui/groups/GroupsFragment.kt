/*
 * Shows the user's cameras grouped into a folder tree that the user can step through.
 * refreshCameras loads camera servers and folders at the same time. renderGroups then finds the
 * cameras that sit in no folder, splits them by ownership, and passes them with the folder list to
 * the view model. Each CurrentGroupState the view model emits goes through onFoldersChanged, which
 * turns it into a ScreenState. A collector tied to the view lifecycle feeds each ScreenState to
 * updateScreenState, which sets the toolbar, the page that is shown, the refresher and the list
 * adapters. Folder clicks, expanders, back presses and scroll-to-start only move the view model's
 * position in the tree.
 */
package com.zentarix.client.ui.groups

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import com.extcam.cameraviewer.R
import com.google.android.material.internal.ToolbarUtils
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.BaseCamerasFragment
import com.zentarix.client.ui.cameras.CamerasExpandableAdapter as CamerasListAdapter
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.FolderList
import app.ui.binding.GroupsFragmentBinding
import app.folders.FolderListProvider
import app.groups.CameraEntry
import app.groups.CategoryRef
import app.groups.CurrentGroupState
import app.groups.FolderRef
import app.groups.GroupEntry
import app.groups.GroupNode
import app.groups.GroupsRoot
import app.groups.OwnedFolder
import app.groups.RootRef
import app.groups.SharedFolder
import app.groups.UngroupedCameras
import app.extensions.resetScrollPosition
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import refresh.FolderActionListener

class GroupsFragment : BaseCamerasFragment(), MenuProvider, FolderActionListener,
        GroupListAdapter.GroupClickListener {
    /**
     * Each state maps to one contentFlipper child in updateScreenState. Loaded variants also carry
     * the folder path from the top node down, and an isUpdating flag that keeps the
     * pull-to-refresh spinner running.
     */
    private sealed class ScreenState {
        object Idle : ScreenState()
        object Loading : ScreenState()
        data class Empty(val isPromo: Boolean) : ScreenState()
        sealed class Loaded : ScreenState() {
            abstract val path: List<GroupNode>
            abstract val isUpdating: Boolean
            /**
             * Returns a copy that differs only in the flag, so refreshCameras can start or stop
             * the spinner without replacing the content on screen.
             */
            abstract fun withUpdating(value: Boolean): Loaded

            data class Groups(
                val entries: List<GroupEntry>,
                override val path: List<GroupNode>,
                override val isUpdating: Boolean
            ) : Loaded() {
                override fun withUpdating(value: Boolean) = copy(isUpdating=value)
            }
            data class EmptyGroup(override val path: List<GroupNode>, override val isUpdating: Boolean) : Loaded() {
                override fun withUpdating(value: Boolean) = copy(isUpdating = value)
            }
            data class UngroupedCamerasGroup(
                val dataInfo: BaseCamerasFragment.DataInfo,
                override val path: List<GroupNode>,
                override val isUpdating: Boolean
            ) : Loaded() {
                override fun withUpdating(value: Boolean) = copy(isUpdating = value)
            }
        }
    }

    private var _binding: GroupsFragmentBinding? = null
    /**
     * Throws outside the window from onCreateView to onDestroyView, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    private val presenter: FolderListProvider by inject()
    /**
     * Starts as Loading, so the first collection shows flipper child 0 until a load finishes.
     */
    private val screenState = MutableStateFlow<ScreenState>(ScreenState.Loading)

    private val viewModel: GroupListViewModel by viewModels()

    /**
     * Assigned in onViewCreated; calling getCameraSwitcher before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _cameraParamsRequestExecutor: CameraParamsRequestExecutor


    /**
     * Returning false for other items leaves them to other menu handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.action_connect_camera -> {
            navigateToDashboard()
            true
        }
        else -> false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = GroupsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The screenState collector runs in the view lifecycle scope, so it is cancelled along
        // with the view before the binding is used again.
        _binding = null
    }

    override fun onFolderClick(folderRef: GroupNode) {
        viewModel.navigateToChild(folderRef)
    }

    /**
     * Renders straight from data already held, but only when both the camera map and the folder
     * list have entries, and then returns true. Otherwise it returns false and renders nothing.
     */
    override fun shouldUpdatePeriodically(): Boolean {
        val cameraMap = camerasStore.cameraMap
        val foldersInfo = buildFolderList(presenter)
        return if (!cameraMap.isEmpty() && !foldersInfo.isEmpty()) {
            renderGroups(cameraMap, foldersInfo)
            true
        } else false
    }

    override suspend fun refreshCameras() {
        // Idle moves to the loading page, and Loaded keeps its content but is marked as updating.
        // Loading and Empty are left unchanged.
        when (screenState.value) {
            ScreenState.Idle -> screenState.value = ScreenState.Loading
            is ScreenState.Loaded -> screenState.run {
                value = (value as ScreenState.Loaded).withUpdating(true)
            }
            else -> Unit
        }

        // coroutineScope waits for both jobs. If either throws NetworkError, the other is
        // cancelled and the error is caught here as a non-null loadResult. Other exceptions
        // propagate to the caller.
        val loadResult = try {
            coroutineScope {
                launch { camerasStore.awaitServersUpdated() }
                launch { presenter.loadFolders() }
            }
            null
        } catch (e: NetworkError) {
            e
        }
        when {
            loadResult != null -> screenState.run {
                when (val state = value) {
                    // On failure, a first load falls back to Idle (child 1), and loaded content
                    // stays on screen with the spinner stopped.
                    ScreenState.Loading -> value = ScreenState.Idle
                    is ScreenState.Loaded -> value = state.withUpdating(false)
                    else -> Unit
                }
            }
            else -> {
                // On success, the camera map and folders are read again. The doorbell check gets
                // the latest replayed camera map values, or an empty collection if nothing has
                // been emitted yet.
                val cameraMap = camerasStore.cameraMap
                val foldersInfo = buildFolderList(presenter)
                (requireActivity() as MainActivity).checkDoorbellDevices(camerasStore.getCamerasFlow().replayCache.lastOrNull()?.values.orEmpty())
                renderGroups(cameraMap, foldersInfo)
            }
        }
    }

    override fun scrollToStartPosition() {
        // If loaded content is below the top level, the first call moves back to the top. The list
        // is scrolled to the start only when navigateToRoot returns false.
        if (screenState.value is ScreenState.Loaded && !viewModel.navigateToRoot()) {
            binding.groupsList.resetScrollPosition()
        }
    }

    override fun onResume() {
        super.onResume()
        // With no access token this yields the string "null". The view model's navigation is reset
        // whenever the current owner differs from the one its state was built for.
        val ownerId = getNetworkSdk().accessToken?.ownerId.toString()
        if (ownerId != viewModel.state.userId) {
            viewModel.reset()
        }
        if (screenState.value is ScreenState.Loaded) {
            serverListCacheUpdater.invalidate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _cameraParamsRequestExecutor = CameraParamsRequestExecutor(this)
        setupToolbar()
        setupRefresher()
        showErrorState()
        showEmptyState()
        setupBackButton()
        setupCamerasList()
        setupGroupsList()

        // flowWithLifecycle collects only while the view is at least STARTED. Because screenState
        // is a StateFlow, only the latest state is applied when collection resumes.
        val localOwner = viewLifecycleOwner
        screenState
                .flowWithLifecycle(localOwner.lifecycle)
                .onEach(::updateScreenState)
                .launchIn(localOwner.lifecycleScope)

        // Back press walks up the folder tree; once at the root it falls through to the activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            // The callback is disabled before forwarding the press, so the dispatcher passes it on
            // instead of calling this callback again. It is enabled again afterwards for the next
            // press.
            if (!viewModel.navigateToParent()) {
                isEnabled = false
                requireActivity().onBackPressed()
                isEnabled = true
            }
        }
        // LiveData delivers only while the view is active, and the latest value again after the
        // view is recreated.
        viewModel.entries.observe(viewLifecycleOwner, ::onFoldersChanged)

        startPeriodicalUpdate()
        analyticsTracker.trackFragment(this, "Группы")
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.groups_menu, menu)
        // Sets visibility at once from the current state, because updateScreenState may already
        // have run before the menu existed.
        updateMenu(menu, screenState.value)
    }

    override fun onExpanderClick(folderRef: CategoryRef) {
        viewModel.toggleFolder(folderRef)
    }

    override fun getCameraSwitcher(): CameraParamsRequestExecutor = _cameraParamsRequestExecutor

    private fun setupBackButton() {
        binding.emptyGroupState.moveBackButton.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun showEmptyState() {
        setupEmptyState(binding.emptyState)
    }

    private fun showErrorState() {
        setupErrorState(binding.errorState)
    }

    private fun setupGroupsList() {
        binding.groupsList.run {
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            addItemDecoration(GroupDividerDecoration(
                checkNotNull(ContextCompat.getDrawable(requireContext(), R.drawable.groups_list_divider))))
            adapter = GroupListAdapter(
                previewManager,
                camerasStore,
                serverListCacheUpdater,
                userStore,
                cameraUpdater,
                this@GroupsFragment
            )
        }
    }

    private fun setupRefresher() = setupRefresher(binding.refresher)

    private fun setupToolbar() = toolbar.run {
        toolbar.setTitle(R.string.vCameras_title)
        toolbar.subtitle = null
        toolbar.navigationIcon = null
        // Tying the provider to viewLifecycleOwner removes the menu when the view is destroyed.
        addMenuProvider(this@GroupsFragment, viewLifecycleOwner)
    }

    private fun setupCamerasList() {
        binding.ungroupedCamerasList.run {
            setAdapter(CamerasListAdapter(
                    requireContext(),
                    previewManager,
                    camerasStore,
                    serverListCacheUpdater,
                    userStore,
                    cameraUpdater, this@GroupsFragment,
                    null
            ))
        }
    }

    private fun renderGroups(cameraMap: CameraMap, folderList: FolderList) {
        // With no cameras at all, the non-promo empty page (child 2) is shown and the folder data
        // is not used.
        if (cameraMap.isEmpty()) {
            screenState.value = ScreenState.Empty(false)
        } else {
            serverListCacheUpdater.invalidate()
            val ungroupedCameras = splitUngroupedCameras(cameraMap, folderList)
            viewModel.updateSource(folderList, ungroupedCameras)
        }
    }

    private fun onFoldersChanged(state: CurrentGroupState) {
        val s = when {
            // An empty folder shows the EmptyGroup page whatever the path is. first() would throw
            // on an empty path when there are entries.
            state.entries.isEmpty() -> ScreenState.Loaded.EmptyGroup(state.path, false)
            state.path.first() is RootRef -> {
                // When the path starts at a RootRef, only the camera entries are kept and shown in
                // the expandable camera list instead of the group list.
                val ids = state.entries.filterIsInstance(CameraEntry::class.java).map { it.cameraId }
                val cameras = camerasStore.cameraMap.filterCameras(ids)
                ScreenState.Loaded.UngroupedCamerasGroup(
                        BaseCamerasFragment.DataInfo(cameras,
                                 listSizeType.value ?: 0,
                                 cameras.hasCameras()
                        ),
                        state.path,
                        false
                )
            }
            else -> ScreenState.Loaded.Groups(state.entries, state.path, false)
        }
        screenState.value = s
    }

    /**
     * When no folders have been loaded yet, the list is empty, so shouldUpdatePeriodically
     * declines to render.
     */
    private fun buildFolderList(presenter: FolderListProvider): FolderList = FolderList(presenter.folders ?: emptyList())

    private fun getGroupsAdapter(): GroupListAdapter = binding.groupsList.adapter as GroupListAdapter

    private fun splitUngroupedCameras(cameraMap: CameraMap, folderList: FolderList): UngroupedCameras {
        // Example: camera A owned and in no folder, B not owned and in no folder, C inside a
        // folder. C is dropped, and partition on isOwner gives ([A], [B]). The owned ids are the
        // first argument and the others the second.
        return cameraMap.entries.filter { folderList.findFoldersWithCamera(it.key).isEmpty() }.associate {
            it.key to it.value
        }.entries.partition { it.value.second.isOwner }.toList().map { it.map { it.key } }.let {
            UngroupedCameras(it[0], it[1])
        }
    }

    private fun getCamerasAdapter(): CamerasListAdapter = binding.ungroupedCamerasList.expandableListAdapter as CamerasListAdapter

    // The subtitle holds the folder path, so the start is cut off when it is too long.
    @SuppressLint("RestrictedApi")
    private fun setToolbarSubtitle(toolbar: Toolbar, subtitle: String) {
        toolbar.subtitle = subtitle
        // getSubtitleTextView can return null; then only the text is set and the ellipsize setting
        // is skipped.
        ToolbarUtils.getSubtitleTextView(toolbar)?.ellipsize = TextUtils.TruncateAt.START
    }

    private fun updateMenu(menu: Menu, state: ScreenState) {
        // Connect-camera shows only on the empty page or at the top level, where the path has
        // exactly one node.
        menu.findItem(R.id.action_connect_camera).isVisible =
                (state is ScreenState.Empty) ||
                        (state is ScreenState.Loaded && state.path.size == 1)
    }

    private fun updateScreenState(state: ScreenState) {
        val isLoaded = state is ScreenState.Loaded
        // Camera selection is offered only while some Loaded page is shown.
        camerasViewModel.setSelectionAvailable(isLoaded)
        toolbar.toolbar.also { toolbar ->
            when {
                // Example: the path [GroupsRoot, FolderRef "Home", FolderRef "Yard"] gives the
                // groups_title string as the title and "Home / Yard /" as the subtitle. A two-node
                // path gives "Home /".
                state is ScreenState.Loaded && state.path.size > 1 -> {
                    state.path.map {
                        when (it) {
                            is FolderRef -> it.name
                            GroupsRoot -> getString(R.string.groups_title)
                            OwnedFolder -> getString(R.string.groups_virtual_folder_owned)
                            SharedFolder -> getString(R.string.groups_virtual_folder_shared)
                            is RootRef -> getString(R.string.groups_virtual_folder_ungrouped)
                        }
                    }.also {
                        toolbar.setTitle(it.first())
                        setToolbarSubtitle(toolbar, it.drop(1).joinToString(postfix = " /", separator = " / "))
                    }
                    toolbar.setNavigationIcon(R.drawable.vector_arrow_back)
                }

                else -> {
                    toolbar.setTitle(R.string.vCameras_title)
                    toolbar.subtitle = null
                    toolbar.navigationIcon = null
                }
            }

            updateMenu(toolbar.menu, state)
            setRootBackground(ContextCompat.getColor(requireContext(), if (isLoaded) R.color.colorGrayBg else android.R.color.transparent))
        }

        // These indices must match the order of the flipper's children in the layout; 3 is the
        // promo variant of the empty page.
        binding.contentFlipper.displayedChild = when (state) {
            ScreenState.Loading -> 0
            ScreenState.Idle -> 1
            is ScreenState.Empty -> if (state.isPromo) 3 else 2

            is ScreenState.Loaded -> when (state) {
                is ScreenState.Loaded.EmptyGroup -> 4
                is ScreenState.Loaded.UngroupedCamerasGroup -> 5
                is ScreenState.Loaded.Groups -> 6
            }
        }

        updatePromoContainer(binding.promoContainer)

        // Pull-to-refresh works only on loaded pages. The spinner is never started here; it is
        // only stopped, once isUpdating is false.
        binding.refresher.isEnabled = isLoaded
        if (state is ScreenState.Loaded) {
            if (!state.isUpdating) {
                binding.refresher.isRefreshing = false
            }
            if (state is ScreenState.Loaded.Groups) {
                // Only the adapter of the list being shown gets new data; the other keeps what it
                // had before.
                getGroupsAdapter().submitList(state.entries)
            } else if (state is ScreenState.Loaded.UngroupedCamerasGroup) {
                getCamerasAdapter().setData(state.dataInfo)
            }
        }
    }

    companion object
}
