/*
 * Runs the main screen of a signed-in user under Robolectric and checks what the cameras tab, the
 * groups mode, the camera layouts, the promo page and the camera dialogs show or start. Most tests
 * begin with openMain and then settle after each action, so that queued work runs before the
 * screen is read. Views are found by walking the window's whole view tree, and a tap goes to the
 * nearest clickable ancestor of a title, where a finger would land. Koin hands out the same
 * providers and repositories that the screens use, so a test can check the data behind a view as
 * well as the view itself. Started activities are read from Robolectric's shadow; none is actually
 * launched.
 */
package com.zentarix.client.cameras

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.CameraLayoutRepository
import app.folders.FolderListProvider
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentarix.client.StandInAppTest
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameralayout.CameraLayoutController
import com.zentarix.client.ui.cameralayout.EditLayoutController
import com.zentarix.client.ui.cameras.CamerasExpandableAdapter
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.cameraspromo.CamerasPromoWebViewFragment
import com.zentarix.client.utility.cameras.CameraDialogs
import com.zentarix.client.utility.cameras.CameraParamsRequestExecutor
import com.zentarix.client.utility.cameras.CamerasViewWithSelection
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v4.camera.Server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen after sign-in: the cameras tab, groups, camera layouts and the player launch. */
@RunWith(RobolectricTestRunner::class)
class CamerasTest : StandInAppTest() {
    /**
     * signIn has to run before the activity is built, because setup() takes MainActivity through
     * create, start and resume at once.
     */
    private fun openMain(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /**
     * allViews walks every descendant, whether it is visible or not, so the list also holds the
     * text of hidden or off-screen views, in tree order.
     */
    private fun Activity.texts() = window.decorView.allViews.filterIsInstance<TextView>().map { it.text.toString() }.toList()

    /** The card of a camera in the cameras list: the row that holds its title. */
    private fun Activity.card(name: String): View {
        // The id check comes before the cast, so only txtTitle views are cast to TextView. If no
        // title matches, first throws NoSuchElementException and the test fails with that error
        // rather than with an assertion.
        val title = window.decorView.allViews.first { it.id == R.id.txtTitle && (it as TextView).text == name }
        // The walk starts at the title itself and climbs through its parents. It stops when a
        // parent is not a View (the root's parent), so if no view on the way is clickable, first
        // throws.
        return generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }
    }

    /**
     * This returns Robolectric's most recently shown dialog. When one dialog opens another, each
     * call returns the newer one.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /**
     * The selection is simulated by calling the dialog's own onItemSelected with the index of the
     * first item whose text is equal. A text that matches no item yields index -1, and a dialog
     * without items throws on items!!.
     */
    private fun MaterialDialog.choose(text: String) = onItemSelected(this, View(context), items!!.indexOfFirst { it == text }, text, false)

    /** The toolbar of the tab shown in the main screen's navigation host. */
    private fun MainActivity.tabToolbar() = supportFragmentManager.findFragmentById(R.id.container)!!
        .childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<Toolbar>(R.id.toolbar)

    @Test
    fun camerasTabListsTheRoster() {
        val shown = openMain().texts()
        // The failure message is the full list of texts, so a missing name shows what was on
        // screen instead. Other texts may also be present; only these three are required.
        assertTrue(shown.toString(), shown.containsAll(listOf("Front door", "Garden", "Garage")))
    }

    @Test
    fun tappingACameraOpensThePlayer() {
        val main = openMain()
        // The tap goes to the clickable card around the "Garden" title, not to the title itself.
        main.card("Garden").performClick()
        // nextStartedActivity takes the next intent off Robolectric's queue. The player is
        // compared by class name as a string.
        assertEquals("com.zentarix.client.ui.player.PlayerController", shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun camerasTabComesBackAfterTheOtherTabs() {
        val main = openMain()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Each tab is visited in turn and the cameras tab comes last, with a settle after each
        // switch so that every tab is actually shown before the next one.
        listOf(R.id.cameraLayouts, R.id.events, R.id.appMenu, R.id.cameras).forEach {
            tabs.selectedItemId = it
            settle()
        }
        // The card is searched for again after the round trip, so the tap reaches the list as it
        // stands after the cameras tab returns.
        main.card("Garden").performClick()
        assertEquals("com.zentarix.client.ui.player.PlayerController", shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun powerToggleReachesTheStandInAndTheList() {
        val main = openMain()
        // The long press opens the camera actions dialog. Choosing "turn off" opens a second
        // dialog for how long, and latestDialog is read again so that the second choose reaches
        // that dialog.
        main.card("Garage").performLongClick()
        (latestDialog() as MaterialDialog).choose(main.getString(R.string.Cameras_CameraActionsDialog_turn_off))
        (latestDialog() as MaterialDialog).choose(main.getString(R.string.Cameras_SetParamMode_turn_off_until_turned_on))
        settle()
        // cameraMap values are pairs of server and camera, and .second is the camera. single fails
        // if no camera, or more than one, is named Garage.
        val garage = koin.get<CamerasProvider>().cameraMap.values.single { it.second.name == "Garage" }.second
        assertTrue(garage.isImitatingOffline)
        // The card is looked up again after settle so that the status is read from the row as it
        // is now drawn. The turned-off text is matched without regard to case.
        val status = main.card("Garage").findViewById<TextView>(R.id.txtCameraStatus).text.toString()
        assertTrue(status, status.contains(main.getString(R.string.vSettings_txtMonitorStatusTurnedOff), ignoreCase = true))
    }

    @Test
    fun searchShowsTheMatchingCamerasInlineAndEachCameraOnceExpanded() {
        val main = openMain()
        // The cameras list is picked out by its adapter type, in case the window holds other
        // ExpandableListViews.
        val list = main.window.decorView.allViews.filterIsInstance<ExpandableListView>().first { it.expandableListAdapter is CamerasExpandableAdapter }
        val adapter = list.expandableListAdapter as CamerasExpandableAdapter
        // The adapter is set up directly, not through the search field: it gets list mode 2 and
        // the provider's camera map, with "d" as the search text.
        adapter.setListMode(2)
        adapter.setData(koin.get<CamerasProvider>().cameraMap, 0, false, "d")
        // inline builds the row for group 0 and reads the titles of its visible inline rows. Rows
        // that stay in loutItemList but are hidden are skipped.
        fun inline(expanded: Boolean) = adapter.getGroupView(0, expanded, null, list).findViewById<ViewGroup>(R.id.loutItemList).children
            .filter { it.isVisible }.map { it.findViewById<TextView>(R.id.txtTitle).text.toString() }.toList()
        // Collapsed, only the matches appear inline: "Front door" and "Garden" contain "d", and
        // "Garage" does not. The list is sorted, so the order of the rows does not matter.
        assertEquals(listOf("Front door", "Garden"), inline(false).sorted())
        // Expanded, the inline rows plus the child rows must name each camera exactly once. A
        // duplicate or a missing camera would change the sorted list.
        assertEquals(listOf("Front door", "Garage", "Garden"), (inline(true) + (0 until adapter.getChildrenCount(0)).map { adapter.getCameraAt(0, it).name }).sorted())
    }

    /** A cameras view that only records the mode changes CameraDialogs asks of it. */
    private class ModeChanges : CamerasViewWithSelection {
        /**
         * Every selection passed to setCamerasMode is recorded here. The other callbacks ignore
         * their calls.
         */
        val sent = mutableListOf<CameraMap>()
        override fun setCamerasMode(cameraParamMode: Int, changeToOn: Boolean, timeInMs: Long, selectedCameras: CameraMap) { sent += selectedCameras }
        override fun updateCameraSelection(unsupportedCameras: CameraMap, changeParamCameras: CameraMap, hiddenCamerasList: List<CameraParamsRequestExecutor.CameraParamRequest>, isAllCameras: Boolean, cameraParamMode: Int) {}
        override fun setPowerEnabled(enabled: Boolean, timeOut: Long, server: Server, camera: Camera, callback: Runnable?) {}
        override fun setNotificationsEnabled(enabled: Boolean, timeOut: Long, server: Server, camera: Camera, callback: Runnable?) {}
    }

    @Test
    fun turningOnCamerasThatAreAllOnSendsNoModeChange() {
        val main = openMain()
        val view = ModeChanges()
        // This asks for every camera in the roster to be turned on. Because no camera is off,
        // setCamerasMode must not be called, and sent stays empty.
        CameraDialogs.applyParamToCameras(main, view, 0, true, koin.get<CamerasProvider>().cameraMap, false)
        assertEquals(emptyList<CameraMap>(), view.sent)
    }

    @Test
    fun offIntervalDialogRunsTheCancelCallbackOnlyWhenCancelled() {
        val main = openMain()
        // The pair is split into its server and the Garage camera.
        val (server, garage) = koin.get<CamerasProvider>().cameraMap.values.single { it.second.name == "Garage" }
        var cancels = 0
        // The callback counts cancels. Picking an item from this first dialog must not run it.
        CameraDialogs.showCameraParamDialog(main, ModeChanges(), 0, false, server, garage, null) { cancels++ }
        (latestDialog() as MaterialDialog).choose(main.getString(R.string.Cameras_SetParamMode_turn_off_until_turned_on))
        CameraDialogs.showCameraParamDialog(main, ModeChanges(), 0, false, server, garage, null) { cancels++ }
        (latestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        settle()
        assertEquals(1, cancels)
    }

    @Test
    fun connectCameraOpensTheWizard() {
        val main = openMain()
        // The action runs through the tab toolbar's menu, as a tap on the item would.
        main.tabToolbar().menu.performIdentifierAction(R.id.action_connect_camera, 0)
        settle()
        // The container holds the app's NavHostFragment, so its current destination shows where
        // the action led.
        val host = main.supportFragmentManager.findFragmentById(R.id.container) as NavHostFragment
        assertEquals(R.id.cameraVendorsScreen, host.navController.currentDestination?.id)
    }

    @Test
    fun groupsModeShowsTheFolders() {
        val main = openMain()
        main.tabToolbar().menu.performIdentifierAction(R.id.action_groups_mode, 0)
        settle()
        // "Outdoor" is a folder in the backend's data, and it must be listed once groups mode is
        // on.
        assertTrue(main.texts().toString(), "Outdoor" in main.texts())
    }

    @Test
    fun folderEditedElsewhereIsUpdatedInPlaceOnRefresh() {
        val main = openMain()
        main.tabToolbar().menu.performIdentifierAction(R.id.action_groups_mode, 0)
        settle()
        val changes = mutableListOf<String>()
        // The observer records only change and removal notifications, so the assertion below can
        // tell a rebind from a removal.
        main.findViewById<RecyclerView>(R.id.groups_list).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes += "changed" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "removed" }
        })
        // Another client takes Garden out of "Outdoor"; the screen's periodic refresh picks it up.
        val outdoor = koin.get<FolderListProvider>().folders!!.single { it.name == "Outdoor" }.id
        // Camera srv1:2 is removed from the folder through the network SDK, outside the UI, the
        // way another client would do it.
        runBlocking { getNetworkSdk().api5Service!!.deleteCameraFromFolder(outdoor, "srv1:2").executeAsync() }
        // The wait lasts until either kind of notification arrives, so the check below only runs
        // after the refresh has touched the list.
        assertTrue(waitFor { "changed" in changes || "removed" in changes })
        // The folder keeps its row and is rebound with its new count, not removed and inserted again.
        assertEquals(listOf("changed"), changes.distinct())
    }

    @Test
    fun backInAFolderGoesUpToTheGroups() {
        val main = openMain()
        main.tabToolbar().menu.performIdentifierAction(R.id.action_groups_mode, 0)
        settle()
        val folder = main.window.decorView.allViews.first { it is TextView && it.text == "Outdoor" }
        // The folder row is opened through the nearest clickable ancestor of its name.
        generateSequence(folder) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        settle()
        // in the folder, its name shows only in the path ("Outdoor /")
        assertTrue(main.texts().toString(), "Outdoor" !in main.texts())
        // Back must take the screen up to the groups list; it must not finish MainActivity.
        main.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(main.texts().toString(), !main.isFinishing && "Outdoor" in main.texts())
    }

    @Test
    fun layoutIsCreatedRenamedOpenedAndDeleted() {
        val main = openMain()
        // The layouts tab is selected, and a layout named "All cameras" is expected there before
        // any new one is added.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.cameraLayouts
        settle()
        assertTrue(main.texts().toString(), "All cameras" in main.texts())
        main.tabToolbar().menu.performIdentifierAction(R.id.action_add_layout, 0)
        val newLayout = shadowOf(main).nextStartedActivity
        assertEquals(EditLayoutController::class.java.name, newLayout.component?.className)
        // The edit screen is built by hand from the intent the add action started.
        val edit = Robolectric.buildActivity(EditLayoutController::class.java, newLayout).setup().get()
        settle()
        assertTrue(edit.texts().toString(), "Front door" in edit.texts())
        // Tapping Front door and then Garage selects them for the new layout.
        edit.card("Front door").performClick()
        edit.card("Garage").performClick()
        edit.findViewById<View>(R.id.save_layout_button).performClick()
        settle()
        // After saving, the edit screen starts the layout screen. The new layout's id is read from
        // that intent's CAMERA_LAYOUT_ID_KEY extra.
        val opened = shadowOf(edit).nextStartedActivity
        val layouts = koin.get<CameraLayoutRepository>()
        val id = opened.getStringExtra("CAMERA_LAYOUT_ID_KEY")
        // The stored layout holds srv1:1 and srv1:3 in this order, which are the ids of the two
        // cameras tapped.
        assertEquals(listOf("srv1:1", "srv1:3"), layouts.getCameraIds(id).map { it.toString() })

        val grid = Robolectric.buildActivity(CameraLayoutController::class.java, opened).setup().get()
        settle()
        val names = layouts.getCameraIds(id).map { layouts.getCameraItem(it.toString()).name }
        // Every camera name stored in the layout must appear on the grid.
        assertTrue(grid.texts().toString(), grid.texts().containsAll(names))
        // A new layout opens with its rename prompt.
        val rename = latestDialog() as MaterialDialog
        // The rename prompt's custom view holds the text field for the new name.
        rename.customView!!.findViewById<EditText>(R.id.text).setText("Porch")
        rename.getActionButton(DialogAction.POSITIVE).performClick()
        settle()
        // The name is looked up through the layout's index in the repository.
        assertEquals("Porch", layouts.getLayoutNameAt(layouts.indexOfLayout(id)))

        // This opens the layout menu and clicks the item at position 3 of its list. Its positive
        // button then confirms the action.
        shadowOf(grid).clickMenuItem(R.id.action_layout_menu)
        latestDialog().findViewById<ListView>(R.id.list).performItemClick(null, 3, 3)
        (latestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        settle()
        // An index of -1 means the repository no longer has the layout, and the grid screen
        // finishes with it.
        assertEquals(-1, layouts.indexOfLayout(id))
        assertTrue(grid.isFinishing)
    }

    @Test
    fun logoutDropsTheLoadedLayouts() {
        // The first logout and a later one.
        repeat(2) {
            val main = openMain()
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.cameraLayouts
            settle()
            val layouts = koin.get<CameraLayoutRepository>()
            // The layouts have to be loaded first; otherwise an empty list after logout would
            // prove nothing.
            assertTrue(layouts.getLayouts().isNotEmpty())
            koin.get<settings.AuthRepository>().logout()
            settle()
            // The next user must not see this user's layouts.
            assertEquals(emptyList<Any>(), layouts.getLayouts())
        }
    }

    @Test
    fun layoutsKeepOneEmailBannerWhenTheUserComesBack() {
        signIn()
        // The flag makes the email banner due before MainActivity is built.
        koin.get<UserDataCache>().debugEmailBanner = true // the banner is due
        // The controller is kept, not just the activity, so the test can take it through its
        // lifecycle later.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
        main.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.cameraLayouts
        settle()
        main.pause().stop().restart().start().resume() // the user leaves the app and comes back
        settle()
        val layouts = main.get().supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.primaryNavigationFragment!!
        // The fragment shown in the nav host has to hold exactly one banner fragment after the
        // return, so coming back must not add a second one.
        assertEquals(1, layouts.childFragmentManager.fragments.count { it is EmailConfirmationDisclaimerFragment })
    }

    @Test
    fun promoPageReloadedByRetryHidesItsProgressOnceLoaded() {
        val promo = CamerasPromoWebViewFragment.create()
        // The promo fragment is added over the main screen's content, and commitNow attaches it at
        // once.
        openMain().supportFragmentManager.beginTransaction().add(android.R.id.content, promo).commitNow()
        settle()
        val web = promo.requireView().findViewById<WebView>(R.id.webView)
        // the page loads as a WebView reports it: started, then finished
        val load = { web.webViewClient.onPageStarted(web, web.url, null); web.webViewClient.onPageFinished(web, web.url); settle() }
        load()
        // Retry is tapped between the two loads, so the second finish comes after a reload.
        promo.requireView().findViewById<View>(R.id.retryButton).performClick()
        settle()
        load()
        // After the reload finishes, the progress bar must be GONE again.
        assertEquals(View.GONE, promo.requireView().findViewById<View>(R.id.progressBar).visibility)
    }
}
