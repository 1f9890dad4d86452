/*
 * Lets the user pick cameras for a new or existing camera layout and saves the choice to the
 * server as a grid. The save button's click handler works out a near-square grid, creates the
 * layout first when in creation mode, and then sends the camera placements through
 * saveCameraLayout. On success refreshLayoutList reloads the repository's layouts before the
 * screen closes. The resumed flag, set in onResume and cleared in onPause, gates the progress
 * dialog and the closing steps so that none of them act on a paused screen.
 */
package com.zentarix.client.ui.cameralayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.BottomNotification;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.data.v5.CameraLayoutItem;
import com.zentarix.sdk.network.data.v5.CloudCameraUri;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import camera.CameraId;
import locator.ServiceLocator;
import app.core.CameraLayoutRepository;
import com.zentarix.client.utility.ServerListCacheUpdater;
import app.preview.PreviewManager;
import logging.Logger;
import settings.NotificationSettingsInteractor;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditLayoutController extends BaseToolbarActivity {

    private CameraLayoutRepository getCameraRepository() {
        return ServiceLocator.get(CameraLayoutRepository.class);
    }

    private PreviewManager getPreviewCache() {
        return ServiceLocator.get(PreviewManager.class);
    }

    /** Holds the roster's last update time, which the previews are checked against. */
    private ServerListCacheUpdater getAppConfig() {
        return ServiceLocator.get(ServerListCacheUpdater.class);
    }

    protected final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Extra key for the layout id; when it is absent the screen runs in creation mode.
     */
    private static final String INTENT_KEY_CAMERA_LAYOUT_ID = "CAMERA_LAYOUT_ID_KEY";

    private View saveLayoutButton;
    /**
     * Stays null for a new layout; otherwise it is the id of the layout being edited, passed on to
     * updateCameraLayout.
     */
    private String layoutId = null;
    /**
     * Index of the layout in the repository; -1 marks creation mode (see isCreating).
     */
    private int layoutPosition;

    CameraSelectionAdapter adapter;

    /**
     * Opens the editor with no layout id, so onCreate finds no extra and the screen works in
     * creation mode.
     */
    public static void startForNewLayout(Activity parent) {
        startForLayout(parent, null);
    }

    public static void startForLayout(Activity parent, String layoutId) {
        Intent intent = new Intent(parent, EditLayoutController.class);
        if (layoutId != null) {
            intent.putExtra(INTENT_KEY_CAMERA_LAYOUT_ID, layoutId);
        }
        parent.startActivity(intent);
    }

    private MaterialDialog progressDialog2;

    /**
     * Does nothing while the screen is paused, and this holds for hiding as well as showing.
     * Showing first dismisses any open dialog, so progressDialog2 only ever refers to a single
     * dialog.
     */
    final void setProgressVisible(boolean visible) {
        if (!resumed) {
            return;
        }
        if (visible) {
            setProgressVisible(false);
            progressDialog2 = DialogHelper.showCancellableDialog(this,
                    R.string.vProgress_txtWaitNote, null, null);
            progressDialog2.show();
        } else {
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
        }
    }

    private void setSaveButtonVisible(boolean visible) {
        // Compares the current visibility with the request, as (getVisibility() == VISIBLE) ==
        // visible, and returns early when they already agree.
        if (saveLayoutButton.getVisibility() == View.VISIBLE == visible) {
            return;
        }
        saveLayoutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        //save button
        saveLayoutButton = findViewById(R.id.save_layout_button);
        saveLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.log("LAYOUT_POST save clicked, creating: " + isCreating());
                setProgressVisible(true);
                // Works out a near-square grid, with the columns as the ceiling of the square root
                // and the rows as just enough to hold every camera. For example, 5 cameras give
                // sqrt 2.24, so 3 columns, and ceil(5 / 3.0) = 2 rows. For 0 cameras cols is 0,
                // and 0f / 0 gives NaN, which casts to 0 rows.
                final int countCameras = adapter.selectedCameras().size();
                final int cols = (int) Math.ceil(Math.sqrt(countCameras));
                final int rows = (int) Math.ceil((float) countCameras / cols);
                // A new layout has to exist on the server before its items can be set, so its
                // server-assigned id is passed on to saveCameraLayout.
                if (isCreating()) {
                    final String name = generateLayoutName();
                    NetworkSdkLookupKt
                            .getNetworkSdk(EditLayoutController.this)
                            .getApi5Service()
                            .createCameraLayout(name, cols, rows)
                            .enqueue(new CallStatusListener<CameraLayout>() {
                                @Override
                                public void onChanged(NetworkCall<CameraLayout> call, CallStatus status, CameraLayout value, NetworkError error) {
                                    // Failures that arrive while the screen is paused are dropped. A created
                                    // layout still gets its cameras placed.
                                    if (!resumed && status != CallStatus.SUCCEEDED) {
                                        return;
                                    }
                                    if (status == CallStatus.SUCCEEDED) {
                                        logger.log("LAYOUT created: success");
                                        EditLayoutController.this.saveCameraLayout(value.getId(), cols, rows);
                                    } else if (status == CallStatus.FAILED) {
                                        logger.log("LAYOUT created: error. " + error);
                                        setProgressVisible(false);
                                        DialogHelper.showOkDialog(EditLayoutController.this, getErrorMessage(error),
                                                getString(R.string.errTitleUnknownError));
                                    }
                                }
                            });
                } else {
                    saveCameraLayout(layoutId, cols, rows);
                }
            }
        });

        //cameras list
        final ListView list = (ListView) findViewById(R.id.cameras_list);
        // The adapter holds the selection state that the save, title, menu and back-press logic
        // all read.
        adapter = new CameraSelectionAdapter(this, getCameraMapHolder(), getPreviewCache(),
                getAppConfig(), getCameraRepository(), getCameraFilter(),
                ServiceLocator.get(NotificationSettingsInteractor.class));
        list.setAdapter(adapter);

        final View noCamerasWrapper = findViewById(R.id.no_cameras_wrapper);
        if (getCameraMap().isEmpty()) {
            list.setVisibility(View.GONE);
            noCamerasWrapper.setVisibility(View.VISIBLE);
        } else {
            // The adapter is only told which layout to preselect when there are cameras to list;
            // in creation mode the position passed is -1.
            adapter.selectLayout(layoutPosition);
            noCamerasWrapper.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        // Starts with the save button hidden; it only appears once updateModifiedState reports a
        // changed selection.
        refreshUi(false, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the title from the selected count, showing the button only when forceSaveButtonState is
     * true. It also calls invalidateOptionsMenu so that onCreateOptionsMenu runs again and
     * re-checks whether the clear-selection item should be visible.
     */
    private void refreshUi(boolean forceSaveButtonState, boolean animate) {
        int selectedCount = adapter == null ? 0 : adapter.getSelectedCount();
        setTitle(selectedCount == 0 ? getString(R.string.Cameras_SetParamMode_title_default) :
                getString(R.string.Cameras_SetParamMode_title_selected, selectedCount));
        setSaveButtonVisible(forceSaveButtonState);
        invalidateOptionsMenu();
    }

    /**
     * Turns the selected cameras into grid items in row-major order, each one cell in size. When
     * cols is 0 there are no cameras, so the loop never divides.
     */
    private void saveCameraLayout(final String layoutId, int cols, int rows) {
        ArrayList<CameraId> selectedCams = adapter.selectedCameras();
        ArrayList<CameraLayoutItem> items = new ArrayList<>(selectedCams.size());
        for (int i = 0; i < selectedCams.size(); i++) {
            String id = CloudCameraUri.fromCameraId(selectedCams.get(i).toString()).getRawValue();
            // The index i maps to row i / cols and column i % cols. For example, i = 4 with 3
            // columns lands at row 1, column 1.
            int row = i / cols;
            int col = i % cols;
            CameraLayoutItem item = new CameraLayoutItem(id, col, row, 1, 1);
            items.add(item);
        }
        NetworkSdkLookupKt
                .getNetworkSdk(this)
                .getApi5Service()
                .updateCameraLayout(layoutId, items, null, cols, rows)
                .enqueue(new CallStatusListener<Void>() {
                    @Override
                    public void onChanged(NetworkCall<Void> call, CallStatus status, Void value, NetworkError error) {
                        if (status == CallStatus.SUCCEEDED) {
                            logger.log("LAYOUT update: success");
                            // Only after a successful update are the layouts reloaded. The
                            // progress dialog stays up until that reload finishes.
                            refreshLayoutList(layoutId);
                        } else if (status == CallStatus.FAILED) {
                            logger.log("LAYOUT update: error. " + error);
                            setProgressVisible(false);
                            DialogHelper.showOkDialog(EditLayoutController.this, getErrorMessage(error),
                                    getString(R.string.errTitleUnknownError));
                        }
                    }
                });
    }

    /**
     * Returns the default name when the repository holds at most one layout. Otherwise it returns
     * the default name with a number one higher than any number already in use after that name.
     */
    private String generateLayoutName() {
        final String layoutDefName = getString(R.string.cameraLayoutsList_default_name);
        if (getCameraRepository().getLayoutCount() <= 1) {
            return layoutDefName;
        }

        // Matches the default name on its own (counted as 0) or followed by a space and digits,
        // which are captured in group 3.
        Pattern pattern = Pattern.compile("^(" + layoutDefName + ")( (\\d+))?");
        int highCount = 0;
        for (int i = 0; i < getCameraRepository().getLayoutCount(); i++) {
            String currentName = getCameraRepository().getLayoutNameAt(i);
            Matcher matcher = pattern.matcher(currentName);
            if (!matcher.matches()) {
                continue;
            }
            int currentCount = 0;
            try {
                // Digits that overflow an int throw NumberFormatException, and the name is then
                // counted as 0.
                currentCount = matcher.group(3) != null ? Integer.valueOf(matcher.group(3)) : 0;
            } catch (NumberFormatException e) {
                // group(3) is not a valid integer
            }
            // Keeps highCount at the largest count seen plus one, whatever order the names come
            // in. For example, names D and D 2 give 1 and then 3, so the result is the pattern
            // with 3.
            if (currentCount >= highCount) {
                highCount = currentCount + 1;
            }
        }

        // When highCount is 0, no layout name matched the pattern.
        if (highCount != 0) {
            return getString(R.string.default_layout_name_pattern, layoutDefName, highCount);
        } else {
            return layoutDefName;
        }
    }

    boolean resumed;

    /**
     * Reloads the layout list so that the saved change is visible elsewhere. On success it logs an
     * event through getStatusStore, carrying the selected-camera count when creating. The
     * screen-closing steps run on the UI thread and are skipped while the screen is paused.
     */
    private void refreshLayoutList(final String cameraLayoutId) {
        logger.log("LAYOUT_POST start update");
        getCameraRepository().requestLayouts(new CallStatusListener<Boolean>() {
            @Override
            public void onChanged(NetworkCall<Boolean> call, CallStatus status, Boolean succeeded, final NetworkError error) {
                if (status == CallStatus.SUCCEEDED) {
                    if (isCreating()) {
                        getStatusStore().logEventWithValue("\u0420\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438",
                                "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e",
                                null, adapter.selectedCameras().size());
                    } else {
                        getStatusStore().logEvent("\u0420\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438",
                                "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logger.log("LAYOUT_POST update done");
                            if (!EditLayoutController.this.resumed) {
                                return;
                            }
                            setProgressVisible(false);
                            // Once a layout has been created, the screen closes and opens
                            // CameraLayoutController for the new id.
                            finish();
                            if (isCreating()) {
                                CameraLayoutController.startWithCreating(EditLayoutController.this, cameraLayoutId, true);
                            }
                        }
                    });
                } else if (status == CallStatus.FAILED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logger.log("LAYOUT_POST update failed");
                            if (!EditLayoutController.this.resumed) {
                                return;
                            }
                            setProgressVisible(false);
                            DialogHelper.showOkDialog(EditLayoutController.this,
                                    getErrorMessage(error), getString(R.string.errTitleUnknownError));
                            // When the reload fails, the screen closes and MainActivity is brought
                            // back to the top of the task. CLEAR_TOP removes the activities above
                            // it, and SINGLE_TOP reuses the existing instance.
                            finish();
                            Intent intent = new Intent(EditLayoutController.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    public boolean isCreating() {
        return layoutPosition == -1;
    }

    public void showMaxLayoutsNotice() {
        new BottomNotification(this, R.id.notifications_wrapper,
                R.string.error_layouts_edit_max_layouts, null).setDuration(5000L).display();
    }

    void updateModifiedState() {
        // The save button is shown only while the selection differs from what the adapter started
        // with.
        refreshUi(adapter != null && adapter.isSelectionChanged(), true);
    }

    @Override
    public void onBackPressed() {
        final CameraSelectionAdapter adapter = this.adapter;
        // Asks for confirmation before the unsaved selection is lost. The dialog's action calls
        // the superclass method directly, so this override is not entered a second time.
        if (adapter != null && adapter.isSelectionChanged()) {
            DialogHelper.showPositiveDialog(EditLayoutController.this,
                    R.string.are_you_sure,
                    R.string.layout_will_be_not_saved,
                    R.string.dont_save, new Runnable() {
                @Override
                public void run() {
                    EditLayoutController.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_cameras_layout);
        initDefaultToolbar();
        setActionBarColorRes(R.color.colorDarkBar);
        if (getIntent() != null) {
            layoutId = getIntent().getStringExtra(INTENT_KEY_CAMERA_LAYOUT_ID);
            // The layout position must be set before initViews, because the adapter setup and
            // isCreating both read it.
            layoutPosition = getCameraRepository().indexOfLayout(layoutId);
        } else {
            finish();
        }
        initViews();
        getStatusStore().logScreen(this, isCreating()
                ? "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0440\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438"
                : "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0440\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.camera_edit_layout_list, menu);
        final MenuItem clearSelection = menu.findItem(R.id.action_clean_selection);
        // The clear-selection item is shown only when at least one camera is selected, and it is
        // hidden until the adapter exists.
        if (adapter != null) {
            clearSelection.setVisible(adapter.getSelectedCount() > 0);
        } else {
            clearSelection.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clean_selection) {
            clearSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearSelection() {
        getStatusStore().logEvent("\u0420\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0438",
                "\u0420\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 - \u0441\u0431\u0440\u043e\u0441 \u0432\u044b\u0434\u0435\u043b\u0435\u043d\u0438\u044f");
        // The event is logged even when there is no adapter to clear.
        if (adapter == null) {
            return;
        }
        adapter.clearSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this flag makes setProgressVisible and the callbacks in refreshLayoutList leave
        // the UI alone until the screen resumes.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
