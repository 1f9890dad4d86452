/*
 * Shows the people a camera is shared with and lets the user add a person by email or phone
 * number, change a person's camera rights, or remove them. The int field mode drives the screen.
 * setMode goes through applyMode, which first has updateViewsForMode pick the visible scroll view,
 * toggle set and menu items, and then runs the work for that mode. Entering the list mode starts
 * loadGranteePermissions, which fills granteePermissionsList and rebuilds the rows. Saving goes
 * from saveSharing to shareWithUser, which sends the rights through the IDAM service in phone mode
 * and through API v4 otherwise; removing a person sends an empty rights list. The grantee list,
 * the selection, the mode, the limit and the enabled flag are saved in the instance bundle, and
 * the restored mode is applied only after the options menu exists.
 */
package com.zentarix.client.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.BuildConfig;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.simpleui.validatoredit.RemoteValidator;
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView;
import com.zentarix.client.simpleui.validatoredit.validators.EmailValidatorEdit;
import com.zentarix.client.simpleui.validatoredit.validators.PhoneNumberValidator;
import com.zentarix.client.utility.TextWatcherAdapter;
import com.zentarix.client.utility.GranteePhoneUtils;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.ViewTextUtilsKt;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleNoIconItem;
import com.zentarix.client.widget.CheckedChangeListener;
import com.zentarix.sdk.network.data.error.ExceptionError;
import com.zentarix.sdk.network.data.error.InactiveServiceError;
import com.zentarix.sdk.network.data.error.LimitExceededError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.error.RecursiveGrantingError;
import com.zentarix.sdk.network.data.error.UserNotFoundError;
import com.zentarix.sdk.network.data.v4.GranteePermissions;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.CameraSharingRights;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.networkcall.NetworkCallState;

import app.archive.PhoneNumberBrief;
import app.interop.ContextPermissionKt;

import kotlin.Unit;

import locator.ServiceLocator;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Relies on inherited helpers such as createRequest, getDefaultCameraContext, getCameraFilter,
 * getStatusStore, hideKeyboard and initDefaultToolbar, and implements the onSave and onDiscard
 * hooks.
 */
public final class SharingController extends BaseSettingsActivity {

    private final Logger log = ServiceLocator.get(Logger.class);

    /**
     * Holds the grantees of the current camera. It is replaced by server data or by the restored
     * bundle and is reset to an empty list when loading fails or nothing was restored. An empty
     * list means either no grantees or a failed load.
     */
    private List<GranteePermissions> granteePermissionsList = Collections.emptyList();

    /**
     * Set when a grantee row is tapped. The edit modes and the remove button read it, and both do
     * nothing when it is null.
     */
    private GranteePermissions selectedGrantee = null;

    /**
     * Filled from the camera's sharing rights or from the bundle. When it is false, the menu is
     * not inflated and setupViews leaves the screen in the empty mode with a not-available
     * message.
     */
    private Boolean sharingEnabled = Boolean.FALSE;
    /**
     * Compared with the size of the grantee list. For example, with a limit of 3 and 3 grantees,
     * the limit message shows and the add menu item is hidden. With the default 0, any list size
     * reaches the limit.
     */
    private int sharingLimit = 0;

    /**
     * Snapshot of the selected grantee's rights, taken when an edit mode is entered.
     * hasRightsChanged compares the current toggles against these values.
     */
    private boolean hasLiveRight = false;
    private boolean hasArchiveRight = false;
    private boolean hasAdminRight = false;
    private boolean hasPtzRight = false;
    private boolean hasEventsRight = false;

    private TextView titleText;

    /**
     * Each known mode case in updateViewsForMode makes exactly one of these four scroll views
     * visible.
     */
    private ScrollView userAccessScroll;
    private ScrollView newUserScroll;
    private ScrollView userListScroll;
    private ScrollView emptyStateScroll;

    private LinearLayout userListLayout;
    private TextView limitMessageText;

    private TextView messageText;

    private Button shareMonitorButton;
    private Button tryAgainButton;

    private ValidatorInputView emailInput;
    private Button addNewUserButton;

    /**
     * Starts at -1, which matches no mode, so the first applyMode always passes its "mode changed"
     * check.
     */
    private int mode = -1;

    /**
     * Both items stay null until onCreateOptionsMenu runs, and they remain null when sharing is
     * disabled. updateViewsForMode checks for null before using them.
     */
    private MenuItem addUserMenuItem;
    private MenuItem saveMenuItem;

    /**
     * Remembers whether the contacts permission has already been asked for, so that entering phone
     * mode asks only while this flag is unset.
     */
    private UserDataCache userDataCache2 = ServiceLocator.get(UserDataCache.class);
    private ValidatorInputView phoneInput;

    private View emptyMessageView;
    private Runnable pendingRunnable;

    /**
     * Calls updateViewsForMode directly instead of applyMode. onRestoreInstanceState has already
     * stored this mode, so applyMode would see no change and skip it. As a result, only the views
     * are rebuilt: the list is not reloaded and the toggles are not reset. Add stays disabled
     * while sharing is off.
     */
    private void restoreMode(final int mode) {
        updateViewsForMode(mode, !sharingEnabled);
    }

    /**
     * Leaving an add or edit screen returns to the list, which reloads the grantees. It also
     * cancels any phone-number lookup still running in the phone validator. From any other mode,
     * the activity is closed.
     */
    @Override
    public void onDiscard() {
        if (isEditingNow() || isAddingNow()) {
            setMode(MODE_LIST);
            RemoteValidator value = phoneInput.getValidatorConfiguration().getCountdown();
            if (value != null) {
                value.cancel();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onSave() {
        saveSharing();
    }

    /**
     * In an edit mode, back uses the inherited behaviour. In every other mode it acts like
     * discard: from an add screen it returns to the list, and from the list it closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isEditingNow()) {
            super.onBackPressed();
        } else {
            onDiscard();
        }
    }

    /**
     * Handles the result of an email invitation. On success it returns to the list, which reloads
     * the grantees to include the new person. On failure it shows a generic error dialog. Any
     * other status is only logged.
     */
    private void onInviteUserResult(NetworkCall<Void> call, CallStatusListener.CallStatus status, Void data, NetworkError error) {
        log.debug("Sharing status: " + status);
        if (status == CallStatusListener.CallStatus.SUCCEEDED) {
            // all is ok
            log.debug("Sharing: inviting user response code is OK");
            setMode(MODE_LIST);
            return;
        }
        if (status == CallStatusListener.CallStatus.FAILED) {
            DialogHelper.showMessageWithTitle(this,
                    R.string.vSharing_txtAddUserError,
                    R.string.errTitleUnknownError);
        }
    }

    /**
     * loadSharingInfo must run before setupViews, because setupViews reads sharingEnabled to
     * choose between the normal screen and the disabled message. Without a camera, the activity
     * closes before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug(null);
        if (!loadSharingInfo()) {
            log.warn("Not enough setup information supplied.");
            finish();
            return;
        }

        if (savedInstanceState == null) {
            // The slide-in animation plays only on first creation, not when the activity is
            // recreated from saved state.
            overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }

        setContentView(R.layout.sharing);
        setupViews();
        // Only a fresh start with sharing enabled enters the list here. A recreated activity gets
        // its mode through pendingRunnable, and a disabled one already entered the empty mode in
        // setupViews.
        if (savedInstanceState == null && sharingEnabled) {
            setMode(MODE_LIST);
        }
        getStatusStore().reportScreen(this, "Настройки - передача прав");
    }

    /**
     * The save item starts hidden and disabled. updateViewsForMode shows it only in the edit
     * modes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (sharingEnabled) {
            getMenuInflater().inflate(R.menu.sharing_menu, menu);
            addUserMenuItem = menu.findItem(R.id.action_add);
            saveMenuItem = menu.findItem(R.id.action_save);
            saveMenuItem.setEnabled(false);
            saveMenuItem.setVisible(false);
        }
        // applies the mode restored in onRestoreInstanceState once the menu exists
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id1 = item.getItemId();
        // The plain add action and the add-by-email entry both open the email form. Only the
        // mobile entry opens the phone form.
        if (id1 == R.id.action_add || id1 == R.id.add_by_email) {
            setMode(MODE_ADD_BY_EMAIL);
            return true;
        } else if (id1 == R.id.add_by_mobile) {
            setMode(MODE_ADD_BY_PHONE);
            return true;
        } else if (id1 == R.id.action_save) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the fields written by onSaveInstanceState. A missing list becomes an empty list so
     * later isEmpty calls stay valid. The mode is stored at once, but the view update is deferred
     * to pendingRunnable.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        granteePermissionsList = savedInstanceState.getParcelableArrayList(EXTRA_STATE_GRANTEE_PERMISSIONS_LIST);
        sharingLimit = savedInstanceState.getInt(EXTRA_STATE_LIMIT, 0);
        sharingEnabled = savedInstanceState.getBoolean(EXTRA_STATE_ENABLED, false);
        if (granteePermissionsList == null) {
            granteePermissionsList = Collections.emptyList();
        }
        selectedGrantee = savedInstanceState.getParcelable(EXTRA_STATE_SELECTED_GRANTEE);
        final int mode = savedInstanceState.getInt(EXTRA_STATE_MODE);
        this.mode = mode;
        // The lambda captures the restored mode value, not the field, so it applies what was saved
        // even if the field changes before the menu is built.
        pendingRunnable = () -> restoreMode(mode);
    }

    @Override
    protected void onResume() {
        // Rebuilds the rows whenever grantees are known. After a restore, no reload runs because
        // applyMode sees the mode as unchanged. The phone validator is attached again on every
        // resume.
        super.onResume();
        if (!granteePermissionsList.isEmpty()) {
            refreshGranteeList();
        }
        phoneInput.attachValidator();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The list is copied into an ArrayList because putParcelableArrayList takes that type, and
        // the field may hold an immutable empty list or the server's list.
        outState.putParcelableArrayList(EXTRA_STATE_GRANTEE_PERMISSIONS_LIST, new ArrayList<>(granteePermissionsList));
        outState.putParcelable(EXTRA_STATE_SELECTED_GRANTEE, selectedGrantee);
        outState.putInt(EXTRA_STATE_MODE, mode);
        outState.putInt(EXTRA_STATE_LIMIT, sharingLimit);
        outState.putBoolean(EXTRA_STATE_ENABLED, sharingEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.debug(null);
    }

    @Override
    protected void onStop() {
        log.debug(null);
        super.onStop();
    }

    /**
     * Rows created by createGranteeItem carry their GranteePermissions as the view tag. A view
     * with any other tag is ignored, and neither the selection nor the mode changes.
     */
    private void onGranteeSelected(int targetMode, final View view) {
        Object tag = view.getTag();
        if (tag instanceof GranteePermissions) {
            selectedGrantee = (GranteePermissions) tag;
            setMode(targetMode);
        }
    }

    /**
     * Both permission outcomes attach the phone validator. The answer only decides whether
     * contacts access is available to later lookups.
     */
    private void onContactsGranted() {
        phoneInput.attachValidator();
    }


    private void onContactsDenied() {
        phoneInput.attachValidator();
    }

    /** The request code of the contacts permission request awaiting its answer, or -1. */
    private int contactsRequestCode = -1;
    /**
     * Kept until the permission answer arrives, then chosen by onRequestPermissionsResult.
     */
    private Runnable onContactsAnswerGranted;
    private Runnable onContactsAnswerDenied;

    /**
     * Asks for the contacts permission; onGranted runs when it is given, onDenied otherwise. With
     * the permission already held, onGranted runs at once.
     */
    private void requestPermissionWithFallback(int requestCode, Runnable onGranted, Runnable onDenied) {
        if (hasContactsPermission()) {
            onGranted.run();
            return;
        }
        contactsRequestCode = requestCode;
        onContactsAnswerGranted = onGranted;
        onContactsAnswerDenied = onDenied;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are ignored. Resetting the code to -1 stops a repeated
        // result from running a callback twice.
        if (requestCode != contactsRequestCode) {
            return;
        }
        contactsRequestCode = -1;
        // An empty result array, as for a cancelled request, counts as denied. Only a granted
        // first entry counts as granted.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        (granted ? onContactsAnswerGranted : onContactsAnswerDenied).run();
    }

    private boolean hasContactsPermission() {
        return ContextPermissionKt.hasPermission(this, "android.permission.READ_CONTACTS");
    }

    /**
     * Both helpers test the current mode field. isEditMode and isAddMode take a mode so that
     * updateViewsForMode can test the mode it is about to apply.
     */
    private boolean isEditingNow() {
        return isEditMode(mode);
    }

    private boolean isAddingNow() {
        return isAddMode(mode);
    }

    private boolean isAddMode(final int mode) {
        return mode == MODE_ADD_BY_PHONE || mode == MODE_ADD_BY_EMAIL;
    }

    private boolean isEditMode(final int mode) {
        return mode == MODE_EDIT_TOGGLES
                || mode == MODE_EDIT_TOGGLES_FOR_NEW_USER;
    }

    /**
     * Returns false when no camera is present. Otherwise it reads whether sharing is active, and
     * its limit, for the current camera and the signed-in user, who may be null.
     */
    private boolean loadSharingInfo() {
        if (!getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
            log.warn("null object in intent's extra data");
            return false;
        }
        CameraSharingRights rights = CameraMapKt.getSharingInfo(getDefaultCameraContext().getCamera(),
                getCameraFilter().getUserOrNull());
        sharingEnabled = rights.isActive();
        sharingLimit = rights.getLimit();
        log.debug("Sharing is enabled: " + sharingEnabled + ", limit: " + sharingLimit);
        return true;
    }

    private void setupViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);

        // Toolbar setup comes before setTitle so that the title lands on the toolbar.
        initDefaultToolbar();

        setTitle(R.string.vSharing_txtTitle);
        titleText = findViewById(R.id.txtTitle);
        userAccessScroll = findViewById(R.id.scrollUserAccess);
        newUserScroll = findViewById(R.id.scrollNewUser);
        Set<Character> allowedNonLetters = new HashSet<>();
        for (char c : "".toCharArray()) {
            allowedNonLetters.add(c);
        }
        // The phone field uses a remote validator: each number is checked against the server's v5
        // user lookup.
        phoneInput = findViewById(R.id.phoneInput);
        PhoneNumberValidator validator = new PhoneNumberValidator(null,
                "",
                allowedNonLetters);
        // Each check cancels the previous request, so only the result for the latest number
        // reaches the listener. The add button is enabled when a check starts, and the text
        // watcher below disables it on every edit. The button therefore follows the last check
        // rather than the raw text.
        validator.setState(new RemoteValidator() {
            private NetworkCall<com.zentarix.sdk.network.data.v5.user.User> pendingCall;

            @Override
            public void check(final String number,
                              final Function1<? super NetworkCallState<Boolean>, Unit> listener) {
                addNewUserButton.setEnabled(true);

                cancel();
                pendingCall = null;

                pendingCall = NetworkSdkLookupKt.getNetworkSdk(SharingController.this)
                        .getApi5Service()
                        .getUser(number);
                pendingCall.enqueue((call1,
                                     callStatus,
                                     networkData,
                                     networkError) -> onUserResult(listener, call1, callStatus, networkData, networkError));
            }

            // an unknown user still counts as a completed check
            private void onUserResult(Function1<? super NetworkCallState<Boolean>, Unit> listener, NetworkCall<com.zentarix.sdk.network.data.v5.user.User> call1, CallStatusListener.CallStatus callStatus, com.zentarix.sdk.network.data.v5.user.User networkData, NetworkError networkError) {
                // Example: a number with no account returns UserNotFoundError. This becomes a
                // SUCCEEDED state with the value false, and the error is still passed along. When
                // a user is found, the error is dropped.
                boolean hasUser = networkData != null;
                listener.invoke(NetworkCallState.Companion.valueOf(
                        null,
                        (callStatus == CallStatusListener.CallStatus.SUCCEEDED)
                                || (networkError instanceof UserNotFoundError) ?
                                CallStatusListener.CallStatus.SUCCEEDED :
                                callStatus, hasUser,
                        !hasUser ? networkError : null));
            }

            // Also called before each new check, so at most one lookup is in flight.
            @Override
            public void cancel() {
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                pendingCall = null;
            }
        });
        phoneInput.setValidatorConfiguration(validator);
        phoneInput.addTextWatcher(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit disables adding until the validator starts a check for the new text.
                addNewUserButton.setEnabled(false);
            }
        });
        emailInput = findViewById(R.id.emailInput);
        EmailValidatorEdit emailInputValidator = new EmailValidatorEdit(getString(R.string.vSharing_txtUserEmailHint));
        emailInput.setValidatorConfiguration(emailInputValidator);
        emailInput.addTextWatcher(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // For email, the button follows the text directly: it is enabled only while the
                // text is a valid email by AppUtils.
                addNewUserButton.setEnabled(AppUtils.isValidEmail(s));
            }
        });


        userListScroll = findViewById(R.id.scrollList);
        emptyStateScroll = findViewById(R.id.scrollEmpty);

        userListLayout = findViewById(R.id.loutList);
        limitMessageText = findViewById(R.id.txtLimitMessage);
        messageText = findViewById(R.id.txtMessage);
        messageText.setTypeface(TypefaceHelper.getRegularTypeface(this));

        Button removeUserButton = findViewById(R.id.btnRemoveUser);
        // Removal asks for confirmation first. The dialog names the person and the camera, and
        // only the positive button calls removeUser with the login captured here.
        removeUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectedGrantee == null) {
                    log.warn("mGranteePermissions is null, this should not happen");
                    return;
                }
                final String login = selectedGrantee.getGranteeName();
                final String nameOfTheCamera = getDefaultCameraContext().getCamera().getName();

                String nameToDisplay = login;

                // With contacts permission and a phone-number grantee, a found lookup entry makes
                // the dialog show "Name (login)". Otherwise only the login is shown.
                if (hasContactsPermission()
                        && GranteePhoneUtils.isGranteePhoneNumber(selectedGrantee)) {
                    PhoneNumberBrief countryPhone = PhoneRegionLookup.findCountryByPhone(
                            SharingController.this, login);
                    if (countryPhone != null) {
                        nameToDisplay = String.format("%s (%s)",
                                countryPhone.getName(),
                                login);
                    }
                }

                new AlertDialog.Builder(SharingController.this)
                        .setMessage(getString(R.string.camera_sharing_removal_confirmation_text,
                                nameToDisplay,
                                nameOfTheCamera))
                        .setPositiveButton(R.string.camera_sharing_removal_approve_text,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        removeUser(login);
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.vSettings_btnNo,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
            }
        });

        shareMonitorButton = findViewById(R.id.shareMonitorButton);
        shareMonitorButton.setTypeface(TypefaceHelper.getRegularTypeface(this));
        // Used on the empty screen to go straight to the email form.
        shareMonitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_ADD_BY_EMAIL);
            }
        });
        tryAgainButton = findViewById(R.id.tryAgainButton);
        tryAgainButton.setTypeface(TypefaceHelper.getRegularTypeface(this));
        // Shown only after a failed load, and retries it.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGranteePermissions();
            }
        });
        addNewUserButton = findViewById(R.id.btnAddNewUser);
        // Adding a new user goes through the same save path as editing. saveSharing sees the add
        // mode and runs the duplicate check.
        addNewUserButton.setOnClickListener(this::onAddUserClicked
        );
        emptyMessageView = findViewById(R.id.emptyMessageForPhoneSharing);

        // Uses applyMode rather than setMode so the add menu stays disabled. The message is HTML
        // with clickable links. Both buttons are hidden after applyMode, overriding the empty
        // mode's default of showing the share button.
        if (!sharingEnabled) {
            log.debug("mode empty 4");
            applyMode(MODE_EMPTY, true);
            messageText.setText(Html.fromHtml(PlaceholderStrings.getString(R.string.vSharing_notAvailable, this)));
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            shareMonitorButton.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
        }
    }

    private void onAddUserClicked(final View view) {
        saveSharing();
        log.debug("Sharing: requesting add user ");
    }

    /**
     * Loads the grantees with a loading message. If the result arrives while not in the list mode,
     * setMode(MODE_LIST) starts one more load; that second result finds the mode already set to
     * list, so setMode does nothing and only the rows are refreshed.
     */
    private void loadGranteePermissions() {
        NetworkCall<List<GranteePermissions>> call = NetworkSdkLookupKt.getNetworkSdk(this)
                .getApi4Service()
                .getCameraGranteePermissions(getDefaultCameraContext().getCameraId());
        CallStatusListener<List<GranteePermissions>> listener = new CallStatusListener<List<GranteePermissions>>() {
            @Override
            public void onChanged(
                    NetworkCall<List<GranteePermissions>> call,
                    CallStatusListener.CallStatus status,
                    List<GranteePermissions> data,
                    NetworkError error) {

                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    // all is ok
                    granteePermissionsList = data;
                    if (granteePermissionsList.isEmpty()) {
                        log.debug("mode empty 2");
                        // Old rows are removed because the empty mode hides the list but does not
                        // clear it.
                        clearGranteeItems();
                        setMode(MODE_EMPTY);
                    } else {
                        setMode(MODE_LIST);
                        refreshGranteeList();
                    }
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    granteePermissionsList = Collections.emptyList();
                    log.debug("mode empty 3");
                    // setMode comes before the error text and buttons. The empty mode shows the
                    // share button and hides retry, so the reverse order would undo this. If the
                    // mode was already empty, only the lines below change the screen.
                    setMode(MODE_EMPTY);
                    messageText.setText(getString(R.string.vSharing_txtErrorGetUsers));
                    shareMonitorButton.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
            }
        };
        this.<List<GranteePermissions>>createRequest()
                .setMessageRes(R.string.vEvents_msgLoading)
                .listener(listener)
                .enqueue(call);
    }

    private void saveSharing() {
        // Does nothing when editing and no toggle differs from the snapshot. An empty selection
        // shows a dialog naming the login instead of saving, so unchecking every right in edit
        // mode does not remove the person; only the remove button does. The login is trimmed
        // before it is sent.
        if (hasRightsChanged()) {
            List<CameraPermissionTypes> selectedRights = collectSelectedRights();
            if (selectedRights.isEmpty()) {
                DialogHelper
                        .showOkDialog(this,
                                String.format(
                                        getString(R.string.vSharing_txtPleaseAddPermissions),
                                        currentLogin()), "");
            } else {
                String login = trimLogin(currentLogin());
                if (isAddingNow()) {
                    addUser(login, selectedRights);
                } else {
                    addGrantee(login, selectedRights);
                }
            }
        }
    }

    private boolean hasRightsChanged() {
        // In add mode, any selection counts as a change. In edit mode, each of the five rights is
        // compared with its snapshot, and the first mismatch returns true. Rights hidden by the
        // build flag are missing from the collected list and their snapshots stay false, so they
        // never register as changed.
        if (isAddingNow()) {
            return true;
        } else {
            List<CameraPermissionTypes> rightsList = collectSelectedRights();
            if (rightsList.contains(CameraPermissionTypes.ADMIN) != hasAdminRight) {
                return true;
            } else if (rightsList.contains(CameraPermissionTypes.ARCHIVE) != hasArchiveRight) {
                return true;
            } else if (rightsList.contains(CameraPermissionTypes.EVENTS) != hasEventsRight) {
                return true;
            } else if (rightsList.contains(CameraPermissionTypes.LIVE) != hasLiveRight) {
                return true;
            } else if (rightsList.contains(CameraPermissionTypes.PTZ) != hasPtzRight) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads the toggle set last bound by bindToggles, so a mode must have bound them first. The
     * order is live, archive, admin, PTZ, events, and the last three are included only when the
     * build's sharing-rights list contains them.
     */
    private List<CameraPermissionTypes> collectSelectedRights() {
        List<CameraPermissionTypes> permissionsList = new ArrayList<>();
        if (liveToggle.isChecked()) {
            permissionsList.add(CameraPermissionTypes.LIVE);
        }
        if (archiveToggle.isChecked()) {
            permissionsList.add(CameraPermissionTypes.ARCHIVE);
        }
        if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.ADMIN.getValue())
                && adminToggle.isChecked()) {
            permissionsList.add(CameraPermissionTypes.ADMIN);
        }
        if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.PTZ.getValue())
                && ptzToggle.isChecked()) {
            permissionsList.add(CameraPermissionTypes.PTZ);
        }
        if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.EVENTS.getValue())
                && eventsToggle.isChecked()) {
            permissionsList.add(CameraPermissionTypes.EVENTS);
        }
        return permissionsList;
    }

    /**
     * Each add mode reads its own input, and the edit modes use the selected grantee's name. The
     * list and empty modes give an empty string.
     */
    private String currentLogin() {
        if (mode == MODE_ADD_BY_PHONE) {
            return phoneInput.getText().toString();
        }
        if (mode == MODE_ADD_BY_EMAIL) {
            return emailInput.getText().toString();
        } else if (mode == MODE_EDIT_TOGGLES
                || mode == MODE_EDIT_TOGGLES_FOR_NEW_USER) {
            return selectedGrantee != null ? selectedGrantee.getGranteeName() : "";
        } else {
            return "";
        }
    }

    private String trimLogin(final String login) {
        return login.trim();
    }

    /**
     * An empty rights list is how a person is removed. shareWithUser sees the empty list and
     * reports a not-found error as a removal failure.
     */
    private void removeUser(final String login) {
        addGrantee(login, new ArrayList<>());
    }

    /**
     * The boolean passed to shareWithUser separates a first invitation, which is checked against
     * existing grantees, from a change to someone already listed.
     */
    private void addGrantee(final String login, final List<CameraPermissionTypes> selectedRights) {
        shareWithUser(login, selectedRights, false);
    }

    private void addUser(final String login, final List<CameraPermissionTypes> rights) {
        shareWithUser(login, rights, true);
    }

    /**
     * Reached only when the user confirms the not-registered dialog in shareWithUser. The result
     * is handled by onInviteUserResult.
     */
    private void inviteUserByEmail(final String login, List<CameraPermissionTypes> rights) {
        NetworkCall<Void> call = NetworkSdkLookupKt.getNetworkSdk(this)
                .getApi4Service()
                .shareCameraAndInviteUser(getDefaultCameraContext().getCameraId(), login, rights);
        log.debug("Sharing: invite user response code. Email: " + login + ", rights: "
                + rights);

        CallStatusListener<Void> callback =
                (call1, status, data, error) -> onInviteUserResult(call1, status, data, error);
        this.<Void>createRequest()
                .listener(callback)
                .enqueue(call);
    }

    private void shareWithUser(final String login,
                               final List<CameraPermissionTypes> rights,
                               final boolean firstInvitation) {
        // Captured before the request because the callback runs later, after the mode or list may
        // have changed.
        final boolean rightsEmpty = rights.isEmpty();
        final NetworkCall call;
        final boolean phoneMode = mode == MODE_ADD_BY_PHONE;

        final User user = getCameraFilter().getUserOrNull();
        // Only an account type equal to "business", ignoring case, enables the offer to invite by
        // email.
        boolean paidUser = user != null && "business".equalsIgnoreCase(user.getAccountType());
        if (firstInvitation) {
            for (final GranteePermissions entry : granteePermissionsList) {
                if (login.equals(entry.getGranteeName())) {
                    DialogHelper.showOkDialog(this,
                            getString(R.string.phone_sharing_duplicate_grantee_error,
                                    login,
                                    getDefaultCameraContext().getCamera().getName()),
                            null);
                    return;
                }
            }
        }
        // The phone mode shares through the IDAM service, login first. All other cases, including
        // removal from the list, use API v4, camera first.
        if (phoneMode) {
            call = NetworkSdkLookupKt.getNetworkSdk(this)
                    .getIdamService()
                    .share(login, getDefaultCameraContext().getCameraId(), rights);
        } else {
            call = NetworkSdkLookupKt.getNetworkSdk(this)
                    .getApi4Service()
                    .shareCamera(getDefaultCameraContext().getCameraId(), login, rights);
        }
        log.debug("Sharing: add user response code. Login: " + login + ", rights: " + rights);

        CallStatusListener callback = new CallStatusListener() {
            private void inviteAfterConfirm(final String login,
                                            final List rights,
                                            final DialogInterface dialog,
                                            final int which) {
                dialog.dismiss();
                inviteUserByEmail(login, rights);
            }

            private void cancelConfirm(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                setMode(MODE_LIST);
            }

            @Override
            public void onChanged(NetworkCall call,
                                  CallStatusListener.CallStatus status,
                                  Object data,
                                  NetworkError error) {
                log.debug("Sharing status: " + status);
                if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                    // all is ok
                    log.debug("Sharing: add user response code is OK");
                    setMode(MODE_LIST);
                } else if (status == CallStatusListener.CallStatus.FAILED) {
                    // A null error or an ExceptionError gets the generic message. Otherwise the
                    // first matching branch wins, and a not-found error is read by context: an
                    // empty rights list means a removal error, a business account gets the
                    // email-invite offer, and the phone mode gets the by-phone message.
                    if (error != null
                            && !(error instanceof ExceptionError)) {
                        if (rightsEmpty && error instanceof NotFoundError) {
                            DialogHelper.showMessageWithTitle(SharingController.this, R.string.vSharing_txtRemoveUserError,
                                    R.string.errTitleUnknownError);
                        } else if (paidUser && error instanceof NotFoundError) {
                            new AlertDialog.Builder(SharingController.this)
                                    .setMessage(getString(R.string.error_sharing_user_not_registered,
                                            login))
                                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                        inviteAfterConfirm(login, rights, dialog, which);
                                    })
                                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                                        cancelConfirm(dialog, which);
                                    }).show();
                        } else if (phoneMode && (error instanceof NotFoundError)) {
                            DialogHelper.showOkDialog(SharingController.this,
                                    PlaceholderStrings.getString(R.string.vSharing_txtAddUserByPhoneError,
                                            SharingController.this), "");
                        } else if (error instanceof RecursiveGrantingError) {
                            DialogHelper.showMessage(SharingController.this, R.string.vSharing_to_self_error);
                        } else if (error instanceof LimitExceededError) {
                            DialogHelper.showOkDialog(SharingController.this,
                                    SharingController.this.getString(R.string.camera_sharing_limit_exceeded_error,
                                            sharingLimit),
                                    null);
                        } else if (error instanceof InactiveServiceError) {
                            DialogHelper.showMessage(SharingController.this, R.string.camera_sharing_shared_not_paid);
                        } else {
                            DialogHelper.showMessage(SharingController.this,
                                    R.string.camera_sharing_error_message_something_gone_wrong);
                        }
                    } else {
                        DialogHelper.showMessage(SharingController.this,
                                R.string.camera_sharing_error_message_something_gone_wrong);
                    }
                }
            }
        };
        // Typed as Object because the phone and email calls use different response types.
        this.<Object>createRequest()
                .listener(callback)
                .enqueue(call);
    }

    /**
     * Passes no add-menu restriction. updateViewsForMode still disables the add item for the add
     * and edit modes, and for the list mode once the limit is reached.
     */
    private void setMode(final int mode) {
        applyMode(mode, false);
    }

    /**
     * Does nothing when the mode is unchanged, so re-entering a mode does not reload the list or
     * reset the form. The views are updated first because bindToggles, called from
     * updateViewsForMode, assigns the toggle fields that the cases below set. The mode is stored
     * only at the end, so the edit case that returns on a null grantee leaves the old mode in
     * place.
     */
    private void applyMode(final int mode, boolean disableAddBundle) {
        if (this.mode != mode) {
            updateViewsForMode(mode, disableAddBundle);

            switch (mode) {
                case MODE_LIST: {
                    loadGranteePermissions();
                    break;
                }
                case MODE_ADD_BY_EMAIL:
                case MODE_ADD_BY_PHONE: {
                    // The phone form is cleared. The contacts permission is requested only while
                    // the cache flag is unset, and the flag is set right after the request, before
                    // any answer. Later visits attach the validator straight away.
                    if (mode == MODE_ADD_BY_PHONE) {
                        phoneInput.setText("");
                        if (!userDataCache2.isReadContactsPermissionRequested()) {
                            // 118 is the request code for the contacts permission
                            requestPermissionWithFallback(
                                    118,
                                    SharingController.this::onContactsGranted,
                                    SharingController.this::onContactsDenied);
                            userDataCache2.setReadContactsPermissionRequested(true);
                        } else {
                            phoneInput.attachValidator();
                        }
                    }
                    getStatusStore().reportScreen(this, "Передача прав - добавить пользователя");
                    // A new person starts with only live view checked, and adding stays disabled
                    // until the input passes its check.
                    liveToggle.setChecked(true);
                    archiveToggle.setChecked(false);
                    adminToggle.setChecked(false);
                    ptzToggle.setChecked(false);
                    eventsToggle.setChecked(false);
                    emailInput.setText("");
                    addNewUserButton.setEnabled(false);
                    break;
                }
                case MODE_EDIT_TOGGLES:
                case MODE_EDIT_TOGGLES_FOR_NEW_USER:
                    if (selectedGrantee == null) {
                        return;
                    }
                    // Stores each right both as the snapshot for hasRightsChanged and as the
                    // toggle state. Admin, PTZ and events are read only when the build flag
                    // enables them, matching the gating in collectSelectedRights.
                    hasLiveRight = selectedGrantee.hasLiveStreamPermission();
                    liveToggle.setChecked(hasLiveRight);
                    hasArchiveRight = selectedGrantee.hasArchiveStreamPermission();
                    archiveToggle.setChecked(hasArchiveRight);
                    if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.ADMIN.getValue())) {
                        hasAdminRight = selectedGrantee.hasAdminPermission();
                        adminToggle.setChecked(hasAdminRight);
                    }
                    if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.PTZ.getValue())) {
                        hasPtzRight = selectedGrantee.hasPtzPermission();
                        ptzToggle.setChecked(hasPtzRight);
                    }
                    if (BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.EVENTS.getValue())) {
                        hasEventsRight = selectedGrantee.hasEventsPermission();
                        eventsToggle.setChecked(hasEventsRight);
                    }
                    break;
                case MODE_EMPTY: {
                    break;
                }
                default:
                    log.warn("unknown mode");
            }
            this.mode = mode;
        }
    }

    /**
     * Example: with a limit of 5 and 5 grantees, the limit message shows; with 4, it hides. The
     * old rows are removed before new ones are added, so rows do not duplicate.
     */
    private void refreshGranteeList() {
        if (granteePermissionsList.isEmpty()) {
            log.warn("mGranteePermissions is empty");
            return;
        }
        clearGranteeItems();
        shareMonitorButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
        if (granteePermissionsList.size() >= sharingLimit) {
            limitMessageText.setVisibility(View.VISIBLE);
        } else {
            limitMessageText.setVisibility(View.GONE);
        }
        addGranteeItems();
        userListLayout.invalidate();
    }

    private static final String EXTRA_STATE_GRANTEE_PERMISSIONS_LIST =
            "mGranteePermissions";
    private static final String EXTRA_STATE_SELECTED_GRANTEE = "mSelectedGrantee";
    private static final String EXTRA_STATE_MODE = "mMode";
    private static final String EXTRA_STATE_LIMIT = "mLimit";
    private static final String EXTRA_STATE_ENABLED = "mEnabled";

    private static final int MODE_LIST = 0;
    private static final int MODE_ADD_BY_PHONE = 5;
    private static final int MODE_ADD_BY_EMAIL = 1;
    private static final int MODE_EDIT_TOGGLES = 2;
    private static final int MODE_EDIT_TOGGLES_FOR_NEW_USER = 6;
    private static final int MODE_EMPTY = 3;

    /**
     * Collects the rows first and removes them afterwards, because removing while walking the
     * child indices would skip children. Only SettingsItem and SettingsGroup children are removed,
     * so other views in the layout stay.
     */
    private void clearGranteeItems() {
        final ArrayList<View> childs = new ArrayList<>(userListLayout.getChildCount());
        for (int i = 0; i < userListLayout.getChildCount(); i++) {
            final View child = userListLayout.getChildAt(i);
            if (child instanceof SettingsItem || child instanceof SettingsGroup) {
                childs.add(child);
            }
        }
        for (View view : childs) {
            userListLayout.removeView(view);
        }
    }

    private void addGranteeItems() {
        if (granteePermissionsList.isEmpty()) {
            return;
        }
        for (GranteePermissions permissions : granteePermissionsList) {
            // Entries that are not registered users, or that have no name, get no row.
            if (!permissions.isRegisteredUser()
                    || permissions.getGranteeName() == null) {
                log.debug("Sharing Controller: skipping invited user " + permissions.getGranteeName());
                continue;
            }

            // Every row opens the plain edit mode and has no subtext.
            userListLayout.addView(createGranteeItem(permissions,
                    permissions.getGranteeName(),
                    null, MODE_EDIT_TOGGLES));
        }
    }

    /**
     * The tag carries the permissions to onGranteeSelected when the row is tapped. The row fills
     * the width and shows the check icon tinted with the accent colour.
     */
    private SettingsItem createGranteeItem(final GranteePermissions granteePermissions,
                                           final CharSequence granteeName,
                                           final String metadata, int type) {
        SettingsItem layout = new SettingsItem(this);

        layout.setTag(granteePermissions);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(view -> onGranteeSelected(type, view));
        layout.setClickable(true);
        layout.setText(granteeName);
        layout.setIcon(UiHelper.getTintedDrawable(this,
                R.drawable.vector_ok_24dp,
                R.color.accent));
        if (metadata != null) {
            layout.setSubText(metadata);
        }
        return layout;
    }

    /**
     * The add and edit screens have separate toggle views, and this points the shared fields at
     * the set for the given mode. Modes other than add or edit throw.
     */
    private void bindToggles(final int mode) {
        switch (mode) {
            case MODE_ADD_BY_EMAIL:
            case MODE_ADD_BY_PHONE: {
                liveToggle = findViewById(R.id.itemPermissionLiveAdd);
                archiveToggle = findViewById(R.id.itemPermissionArchiveAdd);
                adminToggle = findViewById(R.id.itemPermissionPermissionAdministrationAdd);
                ptzToggle = findViewById(R.id.itemPermissionPtzAdd);
                eventsToggle = findViewById(R.id.itemPermissionEventsAndNotificationsAdd);
                break;
            }
            case MODE_EDIT_TOGGLES:
            case MODE_EDIT_TOGGLES_FOR_NEW_USER: {
                liveToggle = findViewById(R.id.itemPermissionLiveEdit);
                archiveToggle = findViewById(R.id.itemPermissionArchiveEdit);
                adminToggle = findViewById(R.id.itemPermissionPermissionAdministration);
                ptzToggle = findViewById(R.id.itemPermissionPtz);
                eventsToggle = findViewById(R.id.itemPermissionEventsAndNotifications);
                break;
            }
            default:
                throw new IllegalArgumentException("UnknownMode");
        }

        if (adminToggle != null) {
            // Checking admin checks the other four rights and locks them. Unchecking admin unlocks
            // them but leaves them checked.
            adminToggle.setOnCheckedChangeListener(new CheckedChangeListener() {

                @Override
                public void onCheckChanged(final CompoundButton buttonView, final boolean isChecked) {
                    hideKeyboard();
                    if (isChecked) {
                        ptzToggle.setChecked(true);
                        eventsToggle.setChecked(true);
                        liveToggle.setChecked(true);
                        archiveToggle.setChecked(true);
                    }
                    ptzToggle.setEnabled(!isChecked);
                    eventsToggle.setEnabled(!isChecked);
                    liveToggle.setEnabled(!isChecked);
                    archiveToggle.setEnabled(!isChecked);
                }
            });
        }

        if (ptzToggle != null) {
            ptzToggle.setOnCheckedChangeListener(this::onPtzCheckedChanged);
        }
        if (liveToggle != null) {
            liveToggle.setOnCheckedChangeListener(this::onLiveCheckedChanged);
        }
        // PTZ shows only when the build enables it and the camera supports PTZ. Admin and events
        // depend only on the build flag.
        boolean supportsPtz = ViewTextUtilsKt.hasPtz(getDefaultCameraContext().getCamera());
        adminToggle.setVisibility(BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.ADMIN.getValue()) ?
                View.VISIBLE :
                View.GONE);
        eventsToggle.setVisibility(BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.EVENTS.getValue()) ?
                View.VISIBLE :
                View.GONE);
        ptzToggle.setVisibility(!BuildConfig.FEATURE_SHARING_CAMERA_RIGHTS.contains(CameraPermissionTypes.PTZ.getValue()) || !supportsPtz ?
                View.GONE :
                View.VISIBLE);
        if (archiveToggle != null) {
            archiveToggle.setOnCheckedChangeListener(this::onArchiveCheckedChanged);
        }
        if (eventsToggle != null) {
            eventsToggle.setOnCheckedChangeListener(this::onEventsCheckedChanged);
        }
    }

    private SettingsToggleNoIconItem liveToggle;
    private SettingsToggleNoIconItem archiveToggle;
    private SettingsToggleNoIconItem adminToggle;
    private SettingsToggleNoIconItem ptzToggle;
    private SettingsToggleNoIconItem eventsToggle;

    private void onArchiveCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        hideKeyboard();
    }

    /**
     * Together with onLiveCheckedChanged, this keeps PTZ from being on without live view. Turning
     * PTZ on turns live on, and turning live off turns PTZ off.
     */
    private void onPtzCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        hideKeyboard();
        if (checked) {
            if (liveToggle != null) {
                liveToggle.setChecked(true);
            }
        }
    }

    private void onLiveCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        hideKeyboard();
        if (!checked) {
            if (ptzToggle != null) {
                ptzToggle.setChecked(false);
            }
        }
    }

    private void onEventsCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        hideKeyboard();
    }

    private void updateViewsForMode(final int mode,
                                    boolean disableAddBundle) {
        // The add and edit modes share the edit-user title, and the others use the main title.
        if (isEditMode(mode) || isAddMode(mode)) {
            setTitle(R.string.vSharing_txtTitleEditUser);
        } else {
            setTitle(R.string.vSharing_txtTitle);
        }
        switch (mode) {
            case MODE_ADD_BY_EMAIL:
            case MODE_ADD_BY_PHONE: {
                bindToggles(mode);
                userAccessScroll.setVisibility(View.GONE);
                newUserScroll.setVisibility(View.VISIBLE);
                userListScroll.setVisibility(View.GONE);
                emptyStateScroll.setVisibility(View.GONE);
                emailInput.setVisibility(mode == MODE_ADD_BY_EMAIL ?
                        View.VISIBLE :
                        View.GONE);
                phoneInput.setVisibility(mode == MODE_ADD_BY_PHONE ?
                        View.VISIBLE :
                        View.GONE);
                // Adding is never offered from inside an add or edit form, whatever the caller
                // passed.
                disableAddBundle = true;
                break;
            }
            case MODE_EDIT_TOGGLES_FOR_NEW_USER:
            case MODE_EDIT_TOGGLES: {
                bindToggles(mode);
                // The toggles are bound before this check, but a null grantee returns before the
                // visibility or menu items change.
                if (selectedGrantee == null) {
                    //invalid state
                    return;
                }
                String grantee = selectedGrantee.getGranteeName();
                // The plain edit mode, or a missing contacts permission, shows the raw grantee
                // name. The new-user edit mode looks the number up and shows the found entry's
                // name, falling back to the raw name.
                if (mode == MODE_EDIT_TOGGLES || !hasContactsPermission()) {
                    titleText.setText(grantee);
                } else {
                    PhoneNumberBrief phoneBrief =
                            PhoneRegionLookup.findCountryByPhone(this, grantee);
                    if (phoneBrief != null) {
                        titleText.setText(phoneBrief.getName());
                    } else {
                        titleText.setText(grantee);
                    }
                }
                userAccessScroll.setVisibility(View.VISIBLE);
                newUserScroll.setVisibility(View.GONE);
                userListScroll.setVisibility(View.GONE);
                emptyStateScroll.setVisibility(View.GONE);
                disableAddBundle = true;
                break;
            }
            case MODE_EMPTY: {
                userAccessScroll.setVisibility(View.GONE);
                newUserScroll.setVisibility(View.GONE);
                userListScroll.setVisibility(View.GONE);
                emptyStateScroll.setVisibility(View.VISIBLE);
                emptyMessageView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                shareMonitorButton.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                break;
            }
            case MODE_LIST: {
                titleText.setText(R.string.vSharing_txtTitle);
                userAccessScroll.setVisibility(View.GONE);
                newUserScroll.setVisibility(View.GONE);
                userListScroll.setVisibility(View.VISIBLE);
                emptyStateScroll.setVisibility(View.GONE);
                // Example: with a limit of 2 and 2 grantees, the add item is hidden.
                if (granteePermissionsList.size() >= sharingLimit) {
                    disableAddBundle = true;
                }
                break;
            }
            default:
                log.warn("unknown mode");
                break;
        }
        // The add item is both disabled and hidden, so neither the button nor its shortcut stays
        // usable.
        if (addUserMenuItem != null) {
            addUserMenuItem.setEnabled(!disableAddBundle);
            addUserMenuItem.setVisible(!disableAddBundle);
        }
        if (saveMenuItem != null) {
            // Save appears only in the edit modes. Add forms save through their own button.
            saveMenuItem.setEnabled(isEditMode(mode));
            saveMenuItem.setVisible(isEditMode(mode));
        }
    }
}
