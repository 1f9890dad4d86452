/*
 * Activity that shows one camera layout, named by an intent extra, as a grid of camera previews
 * with a movable header. onCreate checks the layout id and builds the views; onResume rechecks the
 * id, starts a 250 ms timer that asks the adapter to refresh, reloads the camera list and
 * registers for online changes; onPause reverses each of these. Tapping a preview opens the player
 * for that camera when it is found in the camera map, or otherwise explains why it cannot. Going
 * offline shows an overlay, stops live previews and disables the menu items, and going back online
 * restores them.
 */
package com.zentarix.client.ui.cameralayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.PlayerLauncher;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.HeaderGridView;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import camera.CameraId;
import kotlin.Pair;
import locator.ServiceLocator;
import logging.Logger;
import network2.NetworkStateListener;
import network2.NetworkStateMonitor;
import app.cache.BitmapCache;
import app.core.CameraLayoutRepository;
import app.core.LayoutSettings;
import com.zentarix.client.utility.CameraContextProvider;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.camera.layout.CameraLayoutAction;
import app.camera.layout.CameraLayoutMenu;
import app.camera.layout.CameraLayoutMenuFactory;

public class CameraLayoutController extends BaseToolbarActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private final Logger logger = ServiceLocator.get(Logger.class);

    /** The current camera's context, which the player opens with. */
    private CameraContextProvider getSharedSettings() {
        return ServiceLocator.get(CameraContextProvider.class);
    }

    /**
     * Each of these getters asks ServiceLocator on every call, so this activity keeps no reference
     * to the services between calls.
     */
    private CameraLayoutRepository getCameraRepository() {
        return ServiceLocator.get(CameraLayoutRepository.class);
    }

    /** Column counts per layout and orientation. */
    private LayoutSettings getServerRepository() {
        return ServiceLocator.get(LayoutSettings.class);
    }

    /** Online state of the device, which pauses the live previews while offline. */
    private NetworkStateMonitor getAlarmController() {
        return ServiceLocator.get(NetworkStateMonitor.class);
    }

    /** The preview bitmaps shared with the camera list. */
    private BitmapCache getEventTracker() {
        return ServiceLocator.get(BitmapCache.class);
    }

    private HeaderGridView gridView;
    private CameraPreviewAdapter cameraAdapter;
    /**
     * -1 means no scroll has been seen yet, so the first onScroll only records the position.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Read from the intent in loadLayoutIdFromIntent on create and again on every resume.
     */
    private String layoutId;
    private CameraLayoutMenu layoutActions;
    /**
     * Number of completed onResume calls; onResume logs it and checks it when reloading the list.
     */
    private int resumeCount;
    /**
     * Created in onResume and cancelled and cleared in onPause, so only one timer runs while the
     * activity is in the foreground.
     */
    private Timer refreshTimer;
    private View noCamerasWrapper;
    /**
     * The overlay and retry button are looked up in setupViews and stay null if onCreate returns
     * early; the online listener checks noInternetOverlay for that case.
     */
    private View noInternetOverlay;
    private View retryButton;

    private void setupNoCamerasHeader(View wrapper) {
        TextView header = (TextView) wrapper.findViewById(R.id.no_cameras_header);
        TextView hint = (TextView) wrapper.findViewById(R.id.no_cameras_hint);
        header.setTypeface(TypefaceHelper.getLightTypeface(this));
        hint.setTypeface(TypefaceHelper.getRegularTypeface(this));
    }

    /**
     * Return false to stop forEachChildView after the current child.
     */
    public interface ChildViewVisitor {
        boolean visit(View child);
    }

    private void scrollToPosition(int position) {
        logger.debug("rotation, position set to: " + position);
        gridView.smoothScrollToPosition(position);
    }

    /**
     * Recomputes the column count for this layout and the new orientation, records the change,
     * then scrolls back to the item that was first visible before rotation. For example, if item
     * 12 led a 2-column grid, the grid returns to item 12 after switching to 4 columns.
     */
    private void updateColumnsOnRotation(Configuration newConfig, final int position) {
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        int columnCount = getServerRepository().getColumnCount(layoutId, isPortrait);
        gridView.setNumColumns(columnCount);
        getStatusStore().trackEvent(
                "\u0420\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438",
                "\u0421\u043c\u0435\u043d\u0430 \u043e\u0440\u0438\u0435\u043d\u0442\u0430\u0446\u0438\u0438 \u044d\u043a\u0440\u0430\u043d\u0430",
                isPortrait ? "\u041f\u043e\u0440\u0442\u0440\u0435\u0442" : "\u041b\u0430\u043d\u0434\u0448\u0430\u0444\u0442");
        // Posted so the scroll runs after the grid has laid out with its new column count.
        gridView.post(() -> scrollToPosition(position));
    }

    /**
     * Called once the layouts have been requested again; any status other than SUCCEEDED is
     * ignored. After a rename, the title is read again by the layout's position, which is -1 if
     * the layout is gone, leaving the title unchanged. After a delete, the activity closes.
     */
    private void onLayoutActionFinished(CameraLayoutAction action, NetworkCall call, CallStatusListener.CallStatus status, Boolean result, NetworkError error) {
        if (status != CallStatusListener.CallStatus.SUCCEEDED) return;
        switch (action) {
            case RENAME:
                int position = getLayoutPosition();
                if (position != -1) setTitle(getCameraRepository().getLayoutNameAt(position));
                break;
            case DELETE:
                finish();
                break;
        }
    }

    private void onAddCamerasClick(View view) {
        layoutActions.showEditLayout();
    }

    /**
     * The column count follows the layout id returned by the menu and the current orientation,
     * then the cameras are reloaded into the grid.
     */
    private void onLayoutMenuResult(String newLayoutId) {
        boolean isPortrate = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int columnCount = getServerRepository().getColumnCount(newLayoutId, isPortrate);
        gridView.setNumColumns(columnCount);

        logger.debug("notifyDataSetChanged: layout menu result");
        refreshList();
    }

    /**
     * -1 when the repository does not know layoutId.
     */
    private int getLayoutPosition() {
        return getCameraRepository().indexOfLayout(layoutId);
    }

    /**
     * Requests the layouts again first, and handles the action only in that request's callback.
     */
    private void runLayoutAction(CameraLayoutAction action) {
        getCameraRepository().requestLayouts((call, status, result, error) -> onLayoutActionFinished(action, call, status, result, error));
    }

    public static void start(Activity activity, String layoutId) {
        startWithCreating(activity, layoutId, false);
    }

    /**
     * isCreating set to true makes onCreate open the rename dialog as soon as the screen appears.
     */
    public static void startWithCreating(Activity activity, String layoutId, boolean isCreating) {
        Intent intent = new Intent(activity, CameraLayoutController.class);
        intent.putExtra("CAMERA_LAYOUT_ID_KEY", layoutId);
        intent.putExtra("CAMERA_LAYOUT_IS_CREATING", isCreating);
        activity.startActivity(intent);
    }

    /**
     * Returns false for a null intent, and otherwise true only when the id read from the extras
     * names a layout the repository knows.
     */
    private boolean loadLayoutIdFromIntent(Intent intent) {
        if (intent == null) return false;
        layoutId = getIntent().getStringExtra("CAMERA_LAYOUT_ID_KEY");
        return getLayoutPosition() != -1;
    }

    /**
     * layoutId must already be loaded, since the title, column count, layout menu and the recorded
     * event all depend on it.
     */
    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);

        initDefaultToolbar();

        setActionBarColorRes(R.color.layouts_actionbar_background);

        int layoutPosition = getLayoutPosition();
        String title = getCameraRepository().getLayoutNameAt(layoutPosition);
        setTitle(title);

        noCamerasWrapper = findViewById(R.id.no_cameras_wrapper);
        noCamerasWrapper.setVisibility(View.GONE);
        setupNoCamerasHeader(noCamerasWrapper);

        noCamerasWrapper.findViewById(R.id.add_cameras).setOnClickListener(view -> onAddCamerasClick(view));

        gridView = (HeaderGridView) findViewById(R.id.gridView);
        cameraAdapter = new CameraPreviewAdapter(this, getEventTracker(), getCameraRepository());

        // The header is moved out of its inflated parent first, because a view that still has a
        // parent cannot be added to another ViewGroup.
        View header = findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        gridView.addHeaderView(header);

        gridView.setAdapter(cameraAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        boolean isPortrate = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int columnCount = getServerRepository().getColumnCount(layoutId, isPortrate);
        gridView.setNumColumns(columnCount);

        // The menu reports back through two callbacks: a chosen layout id goes to
        // onLayoutMenuResult, and an action goes to runLayoutAction.
        layoutActions = CameraLayoutMenuFactory.createSingleLayoutMenu(
                this,
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                layoutId,
                newLayoutId -> onLayoutMenuResult(newLayoutId),
                action -> runLayoutAction(action),
                getServerRepository(),
                getCameraRepository());

        noInternetOverlay = findViewById(R.id.noInternetOverlay);
        retryButton = findViewById(R.id.retry_button);

        // Records a viewing event with the layout title and its camera count.
        getStatusStore().trackEventWithValue(
                "\u0420\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438",
                "\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440",
                title,
                getCameraRepository().getCameraCountAt(layoutPosition));
    }

    /**
     * A null or empty camera list hides the grid and shows the no-cameras panel with its add
     * button; otherwise the grid is shown and the panel hidden.
     */
    private void refreshList() {
        List<CameraId> list = getCameraRepository().getCameraIds(layoutId);
        cameraAdapter.setCameras(list);
        cameraAdapter.notifyDataSetChanged();
        if (list == null || list.isEmpty()) {
            gridView.setVisibility(View.GONE);
            noCamerasWrapper.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noCamerasWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Only the grid's attached child views are visited, in order, stopping at the first child for
     * which the visitor returns false.
     */
    public void forEachChildView(ChildViewVisitor visitor) {
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            if (!visitor.visit(gridView.getChildAt(i))) break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first visible position is read before the grid lays out with the new configuration,
        // so the scroll can return to it.
        final int firstVisiblePosition = gridView.getFirstVisiblePosition();
        gridView.post(() -> updateColumnsOnRotation(newConfig, firstVisiblePosition));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an empty repository the activity returns before any view is set up.
        if (getCameraRepository().isEmpty()) return;

        if (!loadLayoutIdFromIntent(getIntent())) {
            logger.error("Bad intent extras or data provider");
            finish();
            return;
        }

        setContentView(R.layout.camera_layout);
        setupViews();
        getStatusStore().trackScreen(this, "\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0440\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438");

        // Set only by startWithCreating, and false for start.
        boolean show = getIntent().getExtras().getBoolean("CAMERA_LAYOUT_IS_CREATING", false);
        if (show) layoutActions.showRenameDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The layout at position 0 gets the all-cameras menu; every other layout gets the regular
        // one.
        int menuId = getLayoutPosition() == 0
                ? R.menu.camera_layout_list_all_cameras
                : R.menu.camera_layout_list;

        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The adapter stores a ViewHolder as each cell's tag; a missing holder or camera means the
        // cell has nothing to open.
        final CameraPreviewAdapter.ViewHolder holder = (CameraPreviewAdapter.ViewHolder) view.getTag();
        if (holder == null || holder.camera == null) {
            logger.debug("holder not found for position: " + position + ", layout: " + layoutId);
            return;
        }
        logger.debug("holder for position: " + position + ", layout: " + layoutId + ", cam: " + holder.camera);

        // The camera map is keyed by the camera id's string form and yields the server and camera
        // to open in the player.
        Pair<Server, Camera> pair = getCameraMap().get(holder.camera.toString());
        Server server = null;
        Camera camera = null;
        if (pair != null) {
            server = pair.getFirst();
            camera = pair.getSecond();
        }

        if (camera != null) {
            PlayerLauncher playerLauncher = new PlayerLauncher(
                    "CameraLayoutController, #" + position,
                    getCameraMapHolder(),
                    getSharedSettings()
            );

            playerLauncher
                    .withServer(server.getId(), camera.getId())
                    .disableCamerasOnFinish()
                    .start(this);

            logger.debug("start activity for cam: " + holder.camera);
            return;
        }

        // The camera could not be found, and the message depends on the id text: an id without
        // '-', such as "abc", gets the local message, and one containing '-', such as "abc-1",
        // gets the removed message.
        DialogHelper.showMessageWithTitle(
                this,
                holder.camera.toString().indexOf('-') == -1 ?
                        R.string.camera_layout_not_available_message_local :
                        R.string.camera_layout_not_available_message_removed,
                R.string.camera_layout_not_available_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_layout_settings) {
            layoutActions.showSettingsMenu();
            return true;
        } else if (id == R.id.action_edit_layout) {
            layoutActions.showEditLayout();
            return true;
        } else if (id == R.id.action_layout_menu) {
            layoutActions.onTriggered();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The online listener is removed first, so no online change can turn live previews back on
        // after they are stopped below.
        getAlarmController().removeListener(onlineListener);
        super.onPause();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (cameraAdapter != null) {
            cameraAdapter.setLivePreviewEnabled(false);
            cameraAdapter.stopPreviews();
        }
    }

    /**
     * Called again through invalidateOptionsMenu whenever the online state changes. While offline,
     * every icon is tinted gray with SRC_IN and every item is disabled; once online, the tint is
     * cleared and the items are enabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean isOnline = getAlarmController().isOnline();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            Drawable drawable = item.getIcon();

            if (!isOnline) {
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.clearColorFilter();
            }

            item.setEnabled(isOnline);
            item.setIcon(drawable);
        }
        logger.debug("Online change for menu: " + isOnline);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("OnResume: " + resumeCount);

        // Checked again on every resume, so the screen closes if its layout is no longer in the
        // repository.
        if (!loadLayoutIdFromIntent(getIntent())) {
            logger.debug("OnResume: ignored -- no data.");
            finish();
            return;
        }

        // Any earlier timer is cancelled before it is replaced, so two timers never run at once.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer("refreshProgressBars");
        // After 250 ms and then every 250 ms, asks the adapter to refresh. This runs on the
        // timer's own thread, not the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cameraAdapter != null) {
                    cameraAdapter.requestRefresh();
                }
            }
        }, 250, 250);

        // Either branch calls refreshList, so the list is reloaded on every resume that passes the
        // layout check.
        boolean refreshed = false;
        if (resumeCount > 0) {
            logger.debug("notifyDataSetChanged: on resume");
            refreshList();
            refreshed = true;
        }

        if (!refreshed) {
            logger.debug("notifyDataSetChanged: on resume 2");
            refreshList();
        }

        cameraAdapter.setLivePreviewEnabled(true);
        ++resumeCount;

        getAlarmController().addListener(onlineListener, true);
    }

    /**
     * Calls with an unchanged first visible item are ignored. A smaller first item means scrolling
     * up, which shows the action bar, and a larger one hides it: going from item 4 to item 2 shows
     * the bar. The bar is toggled only when its state differs.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (lastFirstVisibleItem == firstVisibleItem) return;

        // Show the action bar when scrolling up, hide it when scrolling down
        if (lastFirstVisibleItem != -1) {
            boolean scrollingUp = firstVisibleItem - lastFirstVisibleItem < 0;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && scrollingUp != actionBar.isShowing()) {
                if (scrollingUp) actionBar.show();
                else actionBar.hide();
            }
        }

        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Live previews run only while the grid is idle, and are paused during touch scrolling and
     * flinging.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        cameraAdapter.setLivePreviewEnabled(scrollState == SCROLL_STATE_IDLE);
    }

    /**
     * Online changes are handed to the UI thread before any view is touched.
     */
    private NetworkStateListener onlineListener = new NetworkStateListener() {
        @Override
        public void onOnlineChanged(final boolean online) {
            CameraLayoutController.this.runOnUiThread(() ->
                    applyOnlineState(online));
        }

        private void applyOnlineState(boolean online) {
            // Skipped when the activity is finishing or its views were never set up.
            if (!isFinishing() && noInternetOverlay != null) {
                noInternetOverlay.setVisibility(online ? View.INVISIBLE : View.VISIBLE);
                // Retry asks the monitor to check the online state again; the answer arrives back
                // through onOnlineChanged.
                retryButton.setOnClickListener(v -> onClickRetry(v));
                cameraAdapter.setLivePreviewEnabled(online);
                // Going offline also stops running previews, not only disabling new ones.
                if (!online) cameraAdapter.stopPreviews();
                // Rebuilds the menu so onPrepareOptionsMenu can grey out or enable its items.
                invalidateOptionsMenu();
                logger.debug("Online change handled: " + online);
            }
        }

        private void onClickRetry(View v) {
            getAlarmController().forceUpdate();
        }
    };

}
