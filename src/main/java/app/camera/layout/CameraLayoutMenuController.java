/*
 * Turns a user's choices on a camera layout into column-count settings, an edit-screen launch, or
 * rename and delete network requests. Two menus lead in: onTriggered shows an action sheet and
 * showContextMenu an anchored popup. Both send the chosen index through dialogItemListener, which
 * dispatches it and then closes whichever menu is open. Every action works on the shared layoutId
 * and its cached layoutPosition, so the id must be set by the constructor or showContextMenu
 * first. Successful requests are reported through actionListener, and column changes for the
 * orientation on screen through successListener.
 */
package app.camera.layout;

import app.core.CameraLayoutRepository;
import app.core.LayoutSettings;
import app.analytics.AnalyticsTracker;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.cameralayout.EditLayoutController;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.BaseActivity;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.widget.ActionSheetDialog;
import com.zentarix.client.widget.MenuItemAdapter;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v5.CameraLayout;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *  Menus and dialogs for a camera layout: display settings, edit, rename and delete.
 */

class CameraLayoutMenuController implements CameraLayoutMenu, CameraLayoutContextMenuListener {

    /**
     * Held weakly so this controller does not keep a closed activity alive; every entry point
     * re-reads it and returns early when it is gone or finishing.
     */
    private final WeakReference<BaseActivity> activityRef;
    /**
     * Called only from updateColumns, and only when the saved column count for the orientation now
     * on screen actually changed.
     */
    private final OnSuccessListener successListener;
    /**
     * Receives RENAME or DELETE after the matching request reports SUCCEEDED; may be null, which
     * each call site checks.
     */
    private final ActionSucceededListener actionListener;
    private final LayoutInflater inflater;
    /**
     * Selects the screen label sent with every analytics event, through getScreenName.
     */
    private final boolean singleLayout;
    private final LayoutSettings layoutSettings;
    private final CameraLayoutRepository cameraLayoutProvider;

    private AnalyticsTracker analytics;
    /**
     * Holds the action sheet built by onTriggered; it is cancelled and cleared after any item is
     * selected from it.
     */
    private ActionSheetDialog settingsDialog;
    /**
     * Holds the column-settings sheet from showSettingsMenu; opening a new one cancels the
     * previous one, so they never stack.
     */
    private ActionSheetDialog actionDialog;

    /**
     * Shared target of every action; set by the constructor or by showContextMenu before a menu
     * appears, and read again when a request is sent.
     */
    private String layoutId;
    /**
     * Index of layoutId in the repository, cached by setLayoutId; names for sheet titles and the
     * rename prompt are read by this index, not by id.
     */
    private int layoutPosition;
    /**
     * Null when no popup has been built or after it was dismissed here; showContextMenu uses it to
     * toggle the popup.
     */
    private ListPopupWindow popupMenu;
    /**
     * Maps each radio to an orientation flag and a column count, for example the portrait
     * two-column radio to updateColumns(true, 2); other view ids are ignored.
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.landscape_2_column_radio:
                    updateColumns(false, 2);
                    break;
                case R.id.landscape_3_column_radio:
                    updateColumns(false, 3);
                    break;
                case R.id.portrait_1_column_radio:
                    updateColumns(true, 1);
                    break;
                case R.id.portrait_2_column_radio:
                    updateColumns(true, 2);
                    break;
            }
        }
    };

    /**
     * Shared by the action sheet and the popup: index 0 opens column settings, 1 the edit screen,
     * 2 the rename prompt, 3 the delete confirmation; other indices only close menus.
     */
    private ActionSheetDialog.ItemSelectListener dialogItemListener = new ActionSheetDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(int which) {
            switch (which) {
                case 0:
                    showSettingsMenu();
                    break;
                case 1:
                    showEditLayout();
                    break;
                case 2:
                    showRenameDialog();
                    break;
                case 3:
                    showDeleteConfirmation();
                    break;
            }
            // Closing runs after the dispatch, so the dialog opened by the choice comes up first;
            // the settings sheet is held in actionDialog and is not touched here.
            if (settingsDialog != null) {
                settingsDialog.cancel();
                settingsDialog = null;
            }
            // Clearing the reference makes the next showContextMenu build a fresh popup instead of
            // treating the call as a toggle.
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
        }
    };

    /**
     * Analytics is taken from the activity once here; later calls keep using this instance.
     */
    CameraLayoutMenuController(BaseActivity activity, LayoutInflater inflater,
                               LayoutSettings layoutSettings, CameraLayoutRepository cameraLayoutProvider,
                               boolean singleLayout,
                               String startLayoutId,
                               OnSuccessListener onSuccessListener,
                               ActionSucceededListener onActionSuccessListener) {
        this.activityRef = new WeakReference<>(activity);
        this.inflater = inflater;
        this.singleLayout = singleLayout;
        this.successListener = onSuccessListener;
        this.actionListener = onActionSuccessListener;
        this.layoutSettings = layoutSettings;
        this.cameraLayoutProvider = cameraLayoutProvider;
        this.analytics = activity.getAnalytics();

        // The list variant passes null, leaving layoutId unset until showContextMenu supplies one.
        if (startLayoutId != null) {
            setLayoutId(startLayoutId);
        }
    }

    /**
     * Sends the delete request for whatever layoutId holds when the user confirmed.
     */
    private void deleteLayout() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        NetworkCall<Void> deleteCall = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service().deleteCameraLayout(layoutId);
        CallStatusListener<Void> listener = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatus callStatus,
                    Void value, NetworkError error) {

                // Only success is acted on here: it logs analytics and reports DELETE to
                // actionListener; this listener does nothing for other statuses.
                if (callStatus == CallStatus.SUCCEEDED) {
                    analytics.logEventWithLabel("Раскладки", "Удаление успешно", getScreenName());

                    if (actionListener != null) {
                        actionListener.onActionSucceeded(CameraLayoutAction.DELETE);
                    }
                }
            }
        };

        activity.<Void>createRequest().showOnPrepareFlag(true).listener(listener).enqueue(deleteCall);
    }

    /**
     * Example: a controller from createSingleLayoutMenu reports the first label, the list variant
     * the second.
     */
    private String getScreenName() {
        return singleLayout ? "Просмотр раскладки" : "Список раскладок";
    }

    /**
     * Fills one column radio: label from a plural resource, regular font, click listener, and
     * checked state from the saved count.
     */
    private void bindColumnRadio(View root, int sublayoutId,
                                 int columnsCount, boolean forPortrait,
                                 View.OnClickListener listener) {
        // Saved count for this radio's orientation of the current layout; a saved count matching
        // none of the offered options leaves all of that orientation's radios unchecked.
        int currentLayout = layoutSettings.getColumnCount(layoutId, forPortrait);

        RadioButton radioButton = (RadioButton) root.findViewById(sublayoutId);
        // columnsCount both picks the plural form and fills in the number, so 3 selects the form
        // for three and shows 3.
        radioButton.setText(root.getResources().getQuantityString(R.plurals.camera_layout_settings_menu_columns_selection,
                columnsCount, columnsCount));
        TypefaceHelper.applyRegularFontToView(root, sublayoutId);
        radioButton.setOnClickListener(listener);

        // Only checks, never unchecks; the view is inflated anew on each call, so no stale check
        // carries over.
        if (currentLayout == columnsCount) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Rewrites the layout with its current item list and the new name, so only the name changes;
     * the two trailing arguments are passed as null.
     */
    private void renameLayout(String newName) {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reads the layout from the repository at send time, taking whatever items it holds now.
        CameraLayout layout = cameraLayoutProvider.getLayout(layoutId);
        NetworkCall<Void> updateCall = NetworkSdkLookupKt.getNetworkSdk(this).getApi5Service().updateCameraLayout(layoutId, layout.getItems(), newName,
                null, null
        );

        CallStatusListener<Void> listener = new CallStatusListener<Void>() {
            @Override
            public void onChanged(NetworkCall<Void> call, CallStatus callStatus,
                    Void value, NetworkError error) {

                // On success only: logs analytics and reports RENAME to actionListener.
                if (callStatus == CallStatus.SUCCEEDED) {
                    analytics.logEventWithLabel("Раскладки", "Переименование успешно", getScreenName());

                    if (actionListener != null) {
                        actionListener.onActionSucceeded(CameraLayoutAction.RENAME);
                    }
                }
            }
        };

        activity.<Void>createRequest().showOnPrepareFlag(true).listener(listener).enqueue(updateCall);
    }

    /**
     * Every change of layoutId must go through here so the cached position follows it.
     */
    private void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
        // find layout position in camera layout provider
        layoutPosition = cameraLayoutProvider.indexOfLayout(layoutId);
    }

    /**
     * Logs the delete intent, then asks for confirmation; deleteLayout runs only from the dialog's
     * positive button.
     */
    private void showDeleteConfirmation() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        analytics.logEventWithLabel("Раскладки", "Удаление", getScreenName());
        DialogHelper.showPositiveDialog(activity,
                R.string.camera_layout_delete_menu_title,
                R.string.camera_layout_delete_menu_message,
                R.string.camera_layout_delete_menu_positive,
                () -> deleteLayout());
    }

    /**
     * Saves a column count for one orientation and tells successListener when the grid now on
     * screen is affected.
     */
    private void updateColumns(boolean portraitChanged, int columnsCount) {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String categoryTitle = "Настройки отображения";
        String actionName = portraitChanged ? "Вертикальное положение" : "Горизонтальное  положение";
        analytics.logEventWithValue("Раскладки", categoryTitle, actionName, (long) columnsCount);

        // Orientation on screen now, which may differ from the orientation being edited.
        boolean currentPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Read before saving, because once saveColumnCount runs the old value is gone and the
        // change could not be detected.
        int oldValue = layoutSettings.getColumnCount(layoutId, currentPortrait);
        layoutSettings.saveColumnCount(layoutId, portraitChanged, columnsCount);

        // Example: in portrait with one portrait column saved, choosing portrait 2 notifies;
        // choosing landscape 3 only saves; choosing portrait 1 again changes nothing and notifies
        // nothing.
        if (portraitChanged == currentPortrait && oldValue != columnsCount && successListener != null) {
            successListener.onSuccess(layoutId);
        }
    }

    /**
     * Shows the action sheet for the current layout; this override comes through SimpleCallback,
     * since neither interface here declares it.
     */
    @Override
    public void onTriggered() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The literal id ALL_CAMERAS_LAYOUT_ID gets no menu; showContextMenu makes the same check.
        if (layoutId.equals("ALL_CAMERAS_LAYOUT_ID")) {
            return;
        }

        // A sheet still open is cancelled before the reference is replaced, so only one action
        // sheet is shown.
        if (settingsDialog != null) {
            settingsDialog.cancel();
        }
        // The title comes from the cached position, so it names the layout last set by
        // setLayoutId.
        String name = cameraLayoutProvider.getLayoutNameAt(layoutPosition);
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity)
                .setTitle(name)
                .setAdapter(new MenuItemAdapter(activity, R.array.camera_layout_menu_action_sheet, false))
                .setItemListener(dialogItemListener);
        settingsDialog = builder.show();
    }

    @Override
    public void showSettingsMenu() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Cancels a previous settings sheet, so repeated calls leave a single one open.
        if (actionDialog != null) {
            actionDialog.cancel();
        }
        // Inflated fresh on each call with no parent; the action sheet hosts it as its custom
        // view.
        View v = inflater.inflate(R.layout.layout_settings_menu, null);
        TypefaceHelper.applyMediumFontToView(v, R.id.portrait_subtitle);
        TypefaceHelper.applyMediumFontToView(v, R.id.landscape_subtitle);

        // Portrait offers one or two columns, landscape two or three; each radio reads the saved
        // value for its own orientation.
        bindColumnRadio(v, R.id.portrait_1_column_radio,
                1, true, radioClickListener);
        bindColumnRadio(v, R.id.portrait_2_column_radio,
                2, true, radioClickListener);
        bindColumnRadio(v, R.id.landscape_2_column_radio,
                2, false, radioClickListener);
        bindColumnRadio(v, R.id.landscape_3_column_radio,
                3, false, radioClickListener);

        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity)
                .setTitleRes(R.string.camera_layout_settings_menu_title)
                .setCustomView(v);
        // Radio clicks do not dismiss this sheet, so several changes can be made before it is
        // closed.
        actionDialog = builder.show();
    }

    /**
     * Sets the target layout, then toggles an anchored popup: a call made while the popup is
     * showing only dismisses it.
     */
    @Override
    public void showContextMenu(String layoutId, View v) {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (layoutId.equals("ALL_CAMERAS_LAYOUT_ID")) {
            return;
        }

        // Runs before the toggle check, so even a call that only dismisses changes the target
        // layout.
        setLayoutId(layoutId);
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
            return;
        }

        analytics.logEventWithLabel("Раскладки", "Контекстное меню", getScreenName());

        // Items come from the popup array, not the action-sheet array that onTriggered uses.
        ArrayList<Pair<String, Drawable>> items = MenuItemAdapter.loadMenuItems(activity,
                R.array.camera_layout_menu_popup, true);
        // the first item is left out of the popup; positions are shifted back by one on click
        items.remove(0);
        MenuItemAdapter adapter = new MenuItemAdapter(activity, items);

        // Built anew on each opening, with the WhitePopupMenu style and the event item width.
        popupMenu = new ListPopupWindow(activity, null, -1, R.style.WhitePopupMenu);
        popupMenu.setAnchorView(v);
        popupMenu.setAdapter(adapter);
        popupMenu.setContentWidth(activity.getResources().getDimensionPixelSize(R.dimen.event_item_width));
        // Shifting up by the anchor's height makes the popup cover the anchor instead of opening
        // below it.
        popupMenu.setVerticalOffset(-v.getHeight());
        popupMenu.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.popup_menu_bg));
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: popup position 0 becomes index 1 and opens the edit screen, 1 renames,
                // 2 asks to delete.
                dialogItemListener.onItemSelected(position + 1);
            }
        });
        // Modal, so a touch outside closes the popup rather than reaching the views below.
        popupMenu.setModal(true);
        popupMenu.show();
    }

    /**
     * Editing is offered only for layouts that hold no local cameras; other layouts get a message
     * instead.
     */
    @Override
    public void showEditLayout() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Analytics is logged only when editing goes ahead; otherwise a titled message is shown.
        if (cameraLayoutProvider.hasNoLocalCameras(layoutId)) {
            analytics.logEventWithLabel("Раскладки", "Редактирование", getScreenName());
            EditLayoutController.startForLayout(activity, layoutId);
        } else {
            DialogHelper.showMessageWithTitle(activity, R.string.camera_layout_edit_not_allowed, -1);
        }
    }

    @Override
    public void showRenameDialog() {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Logged when the prompt opens, whether or not a rename is later sent.
        analytics.logEventWithLabel("Раскладки", "Переименование", getScreenName());

        View dialogView = inflater.inflate(R.layout.text_prompt, null, false);
        final EditText et = (EditText) dialogView.findViewById(R.id.text);

        // Name read by cached position and fully selected, so typing replaces it at once.
        String oldName = cameraLayoutProvider.getLayoutNameAt(layoutPosition);
        et.setText(oldName);
        et.setSelection(0, oldName.length());
        et.setMaxLines(1);

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.camera_layout_rename_menu_title)
                .customView(dialogView, false)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.camera_layout_rename_menu_positive)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = et.getText().toString();
                        // An unchanged name sends no request; any other text triggers
                        // renameLayout.
                        if (!newName.equals(oldName)) {
                            renameLayout(newName);
                        }
                    }
                })
                .cancelable(true)
                .build();
        // The watcher is attached after show; it reacts only to edits, so the button's state on
        // opening is not set by it.
        dialog.show();

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // disable positive button for empty names
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(s.length() != 0);
            }
        });
    }
}
