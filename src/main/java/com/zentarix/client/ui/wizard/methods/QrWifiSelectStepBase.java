/*
 * Wi-Fi network picker step: onCreate sets the layout and titles, and setupContent looks up the
 * views, adds a list header and adapter, then calls refreshNetworks. refreshNetworks shows one of
 * four states: a settings alert when Wi-Fi or location is off, nothing new while wifiAccessPoints
 * is null (handed to clearAccessPoints), the sorted network list, or a no-networks alert.
 * Subclasses fill wifiAccessPoints and answer the Wi-Fi and location checks. They get the user's
 * choice through onNetworkPasswordEntered (a list pick, via the password dialog and the
 * AccessPointListener callback) or onManualNetworkEntered (the manual form). The options menu
 * follows whether progress is visible, so each state change calls invalidateOptionsMenu.
 */
package com.zentarix.client.ui.wizard.methods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.ui.wizard.methods.qr.WifiListAdapter;
import com.zentarix.client.ui.wizard.methods.wifi.WifiPasswordEnterDialog;
import com.zentarix.sdk.network.data.v5.WifiAccessPoint;
import com.zentarix.sdk.network.data.v5.WifiProtection;
import wifi.AccessPointListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QrWifiSelectStepBase extends BaseWizardActivity implements AccessPointListener {

    /**
     * Holds the rows below the list header, so list positions are one ahead of adapter positions.
     */
    private WifiListAdapter networkAdapter;
    private ListView networkList;

    private View progressView;
    private View alertLayout;
    private TextView headerView;
    private TextView messageView;
    private TextView actionView;

    /**
     * A null list means not loaded yet, and refreshNetworks then calls clearAccessPoints. An empty
     * list means the search found nothing.
     */
    protected List<WifiAccessPoint> wifiAccessPoints;

    private View bottomLinkWrapper;

    /**
     * Maps a camera name to the password characters handed to the password dialog. The second
     * entry gets the same list instance as the first, so both names share one list. Names not in
     * the map look up to null.
     */
    private static final Map<String, List<Character>> CAMERA_SPECIAL_CHARS = new HashMap<String, List<Character>>() {{
        put("Cute 2", new ArrayList<Character>() {{
            add('&');
        }});
        put("Cute 360 (Wi-Fi)", get("Cute 2"));
    }};

    /**
     * Checked clears the password mask and unchecked applies it.
     */
    private static void setPasswordVisible(EditText passwordView, CompoundButton button, boolean isChecked) {
        passwordView.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
    }

    /**
     * The checks run in order, so WPA wins over the later checks. For example, "[WPA2-PSK-CCMP]"
     * maps to WPA2 before PSK is tested. PSK is reached only when neither WPA nor WEP appears.
     * Null or unmatched capabilities give OPEN.
     */
    public static WifiProtection protectionFromCapabilities(String capabilities) {
        if (capabilities == null)
            return WifiProtection.OPEN;
        if (capabilities.contains("WPA"))
            return WifiProtection.WPA2;
        if (capabilities.contains("WEP"))
            return WifiProtection.WEP;
        if (capabilities.contains("PSK"))
            return WifiProtection.PSK;
        if (capabilities.contains("EAP"))
            return WifiProtection.EAP;
        return WifiProtection.OPEN;
    }

    /**
     * True only if the whole string consists of hex digits, of any length. Empty input or null
     * count as non-hex.
     */
    private boolean isHexString(String s)
    {
        try
        {
            return s != null && s.matches("[0-9A-Fa-f]+");
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * The securityType codes are 0 open, 1 WEP and 2 WPA pre-shared key, the same numbering
     * protectionName uses. The manual form passes its spinner position here. Any other code throws
     * IllegalArgumentException.
     */
    protected WifiConfiguration createWifiConfiguration(String ssid, int securityType, String password) {
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID wrapped in double quotes, so "Home" becomes
        // "\"Home\"".
        conf.SSID = "\"".concat(ssid).concat("\"");
        conf.status = WifiConfiguration.Status.ENABLED;
        conf.priority = 40;
        switch (securityType) {
            case 0: {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                break;
            }
            case 1: {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.wepTxKeyIndex = 0;
                // A hex key is stored as it is, while any other key is quoted so it is read as
                // ASCII text. For example, "1A2B3C4D5E" stays raw and "secret" becomes
                // "\"secret\"".
                if (isHexString(password)) {
                    conf.wepKeys[0] = password;
                } else {
                    conf.wepKeys[0] = "\"".concat(password).concat("\"");
                }
                break;
            }
            case 2: {
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                // A WPA passphrase is always quoted, so it is taken as text and not as a raw hex
                // key.
                conf.preSharedKey = "\"".concat(password).concat("\"");
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown WiFi type");
        }
        return conf;
    }

    /**
     * Only the Done action submits and dismisses the dialog, returning true to consume the event.
     * Other actions return false so the default handling still runs.
     */
    private boolean onManualEditorAction(EditText networkNameEdit, Spinner securitySettings, EditText passwordEdit, MaterialDialog dialog, TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            onManualNetworkEntered(networkNameEdit.getText().toString(), securitySettings.getSelectedItemPosition(), passwordEdit.getText().toString());
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The dialog has autoDismiss(true) set, so this only passes on the fields and does not close
     * the dialog itself.
     */
    private void onManualDialogPositive(EditText networkNameEdit, Spinner securitySettings, EditText passwordEdit, MaterialDialog dialog, DialogAction dialogAction) {
        onManualNetworkEntered(networkNameEdit.getText().toString(), securitySettings.getSelectedItemPosition(), passwordEdit.getText().toString());
    }

    protected abstract void onManualNetworkEntered(String ssid, int protection, String password);

    private void onRetryClicked(View button) {
        clearAccessPoints(true);
    }

    private void onNetworkItemClicked(AdapterView<?> adapterView, View view, int position, long l) {
        // The header added in setupContent sits at list position 0, so one is taken off to reach
        // the adapter index. Any item that is not a WifiAccessPoint opens the manual form instead.
        Object item = networkAdapter.getItem(position - /* Allow space for header */ 1);
        if (item instanceof WifiAccessPoint) {
            showPasswordDialog((WifiAccessPoint) item);
        } else {
            showManualEntryForm();
        }
    }

    private void onAddNetworkClicked(View view) {
        showManualEntryForm();
    }

    /**
     * Sorts by absolute signal, largest first. For example, -40 and -80 give 40 and 80; compareTo
     * returns negative, the sign flips to positive, so -80 is ordered before -40.
     */
    private static int compareBySignal(WifiAccessPoint lhs, WifiAccessPoint rhs) {
        double signal1 = Math.abs(lhs.getSignal());
        double signal2 = Math.abs(rhs.getSignal());
        return Double.valueOf(signal1).compareTo(signal2) * - 1;
    }

    /**
     * The flags are captured when the alert is built. Both off opens general settings, only Wi-Fi
     * off opens the Wi-Fi picker, and only location off opens location settings. If both are on,
     * nothing is started.
     */
    private void onSettingsActionClicked(boolean isWifiEnabled, boolean isLocationEnabled, View view) {
        if (!isWifiEnabled && !isLocationEnabled) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (!isWifiEnabled) {
            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
        } else if (!isLocationEnabled){
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void showManualEntryForm() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the content view for layout parameters but not attached, because the
        // dialog takes the view as its custom view.
        View insecureDialog = inflater.inflate(R.layout.wireless_network_key_form_other, (ViewGroup) findViewById(android.R.id.content), false);
        final CheckBox showPassword = (CheckBox) insecureDialog.findViewById(R.id.show_password);

        final View passwordWrapper = insecureDialog.findViewById(R.id.password_wrapper);

        Spinner securitySettings = (Spinner) insecureDialog.findViewById(R.id.spinner);
        securitySettings.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, getResources().getStringArray(R.array.wifi_networks)));
        securitySettings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the open type in the wifi_networks array order, which takes no
                // password, so its field is hidden.
                passwordWrapper.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final EditText passwordEdit = (EditText) insecureDialog.findViewById(R.id.password);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        showPassword.setOnCheckedChangeListener((button, isChecked) -> setPasswordVisible(passwordEdit, button, isChecked));
        final EditText networkNameEdit = (EditText) insecureDialog.findViewById(R.id.network_name);

        QrWifiSelectStepBase self = this;

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.wizard_qr_add_network_manually)
                .customView(insecureDialog, true)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.vSettings_txtNotifyDone)
                .onPositive((dialog1, dialogAction) -> self.onManualDialogPositive(networkNameEdit, securitySettings, passwordEdit, dialog1, dialogAction))
                .autoDismiss(true)
                .show();

        // Resizing lets the keyboard shrink the dialog instead of covering the password field.
        // getWindow can be null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Set after show() because the listener needs the built dialog to dismiss it on Done.
        passwordEdit.setOnEditorActionListener((view1, i, keyEvent) -> self.onManualEditorAction(networkNameEdit, securitySettings, passwordEdit, dialog, view1, i, keyEvent));
    }

    protected void showFailureResources(final int header, final int message) {
        showFailure(header, getString(message));
    }

    /**
     * Replaces every other state with the alert. Its action retries by resetting the list through
     * clearAccessPoints(true).
     */
    protected void showFailure(final int header, final String message) {
        progressView.setVisibility(View.GONE);
        alertLayout.setVisibility(View.VISIBLE);
        bottomLinkWrapper.setVisibility(View.GONE);
        networkList.setVisibility(View.GONE);

        headerView.setText(header);
        messageView.setText(message);
        actionView.setText(R.string.wizard_qr_method_step_2_search_failed_action);

        QrWifiSelectStepBase self = this;

        actionView.setOnClickListener(view -> self.onRetryClicked(view));
    }

    protected void showNoNetworksFound() {
        progressView.setVisibility(View.GONE);
        showFailureResources(R.string.wizard_qr_method_step_2_search_failed_header,
                R.string.wizard_qr_method_step_2_search_failed_message_wifi_gps);
        // showFailure hides the bottom link, so it is shown again afterwards to let the user add a
        // network by hand when none were found.
        bottomLinkWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkSelected(WifiAccessPoint accessPoint, CharSequence password) {
        WifiProtection protection = accessPoint.getProtection();
        onNetworkPasswordEntered(accessPoint.getSsid(), protection == null ? null : protection.getValue(), password.toString());
    }

    protected boolean isProgressVisible() {
        // Null-safe, so it returns false before setupContent has looked up the view. The options
        // menu relies on this.
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    protected boolean isAlertVisible() {
        return alertLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only drops the list. Subclasses that load networks can extend this to start a new search;
     * reload tells whether the user asked for it.
     */
    protected void clearAccessPoints(boolean reload) {
        wifiAccessPoints = null;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void setupContent() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.paginator_wrapper);
        setupPaginatorLayout(container);

        progressView = findViewById(R.id.progressBar);
        alertLayout = findViewById(R.id.alert_layout);
        headerView = (TextView) findViewById(R.id.header);
        messageView = (TextView) findViewById(R.id.message);
        actionView = (TextView) findViewById(R.id.action);
        bottomLinkWrapper = findViewById(R.id.bottom_link_wrapper);

        networkList = (ListView) findViewById(R.id.listView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This local shadows the headerView field. The field keeps the alert header, and this view
        // is the separate list header.
        TextView headerView = (TextView) inflater.inflate(R.layout.wizard2_connect_qr_step_2_list_header, null);
        headerView.setText(getListHeaderText());
        // Added as not selectable, so taps on it do not reach onNetworkItemClicked.
        networkList.addHeaderView(headerView, null, false);

        networkAdapter = new WifiListAdapter(this);
        networkList.setAdapter(networkAdapter);
        QrWifiSelectStepBase self = this;
        networkList.setOnItemClickListener((adapterView, view, i, l) -> self.onNetworkItemClicked(adapterView, view, i, l));

        bottomLinkWrapper.setOnClickListener(view -> self.onAddNetworkClicked(view));

        // The first refresh runs once all views are looked up, since every branch touches them.
        refreshNetworks();
    }

    protected void setupPaginatorLayout(ViewGroup paginatorWrapper) {
    }

    protected abstract boolean isWifiEnabled();

    protected boolean isLocationSettingsRequired() {
        return false;
    }

    protected abstract boolean isLocationEnabled();

    protected abstract boolean isAddNetworkAllowed();

    protected void onNetworkListReady() {
    }

    protected void refreshNetworks() {
        boolean locationEnabled = isLocationEnabled();
        boolean wifiEnabled = isWifiEnabled();

        // Both Wi-Fi and location must be on before the list state is used. Otherwise the settings
        // alert takes over.
        if (!locationEnabled || !wifiEnabled) {
            progressView.setVisibility(View.GONE);
            networkList.setVisibility(View.GONE);
            bottomLinkWrapper.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);

            headerView.setText(R.string.wizard_qr_method_step_2_wifi_gps_disabled_header);
            messageView.setText(R.string.wizard_qr_method_step_2_wifi_gps_disabled_message);
            actionView.setText(R.string.wizard_qr_method_step_2_wifi_disabled_action);

            QrWifiSelectStepBase self = this;

            actionView.setOnClickListener(view -> self.onSettingsActionClicked(wifiEnabled, locationEnabled, view));

            // When the subclass requires location settings and location is off, onNetworkListReady
            // still runs, because no list will arrive in this state.
            if (!locationEnabled && isLocationSettingsRequired()) {
                onNetworkListReady();
            }
        } else if (wifiAccessPoints == null) {
            // Nothing is loaded yet. The subclass's clearAccessPoints is expected to fetch, and
            // this method runs again once wifiAccessPoints is set.
            clearAccessPoints(false);
        } else if (wifiAccessPoints.size() > 0) {
            progressView.setVisibility(View.GONE);
            log.info("Got wlan networks: " + wifiAccessPoints.size());
            // Sorts the shared list in place before the adapter gets it, so wifiAccessPoints keeps
            // the sorted order.
            Collections.sort(wifiAccessPoints, (lhs, rhs) -> QrWifiSelectStepBase.compareBySignal(lhs, rhs));
            alertLayout.setVisibility(View.GONE);
            networkAdapter.setAccessPoints(wifiAccessPoints);
            networkList.setVisibility(View.VISIBLE);
            bottomLinkWrapper.setVisibility(View.GONE);
        } else {
            showNoNetworksFound();
        }

        // Runs after every branch so the refresh and add items pick up the current progress
        // visibility.
        invalidateOptionsMenu();
    }

    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        alertLayout.setVisibility(View.GONE);
        networkList.setVisibility(View.GONE);
        bottomLinkWrapper.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    protected abstract String getListHeaderText();

    /**
     * Uses the same 0/1/2 codes as createWifiConfiguration. Any other code returns null.
     */
    protected String protectionName(int protection) {
        switch (protection) {
            case 0:
                return "Open";
            case 1:
                return "WEP";
            case 2:
                return "WPA";
        }
        return null;
    }

    protected abstract void onNetworkPasswordEntered(String ssid, String protection, String password);

    /**
     * The camera that joins the network, whose name picks the password characters it can't take: the current camera.
     */
    protected String getJoiningCameraName() {
        return getDefaultCameraContext().getCamera().getName();
    }

    protected void showPasswordDialog(final WifiAccessPoint point) {
        String cameraName = getJoiningCameraName();
        // Without a name the special-character lookup has no key, so the step logs a warning and
        // closes.
        if (cameraName == null) {
            log.warn("cameraName is null, this should not happen");
            finish();
            return;
        }

        log.info("showNetworkPasswordDialog for " + cameraName);

        // The per-camera character list, or null for unmapped names, goes to the dialog. The
        // dialog reports back through onNetworkSelected.
        WifiPasswordEnterDialog.newInstance(point, CAMERA_SPECIAL_CHARS.get(cameraName)).show(getSupportFragmentManager(), "wifi_dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info(null);
        setContentView(R.layout.wizard2_connect_qr_step_2);
        setWizardTitleRes(R.string.wizard_qr_method_step_2_title);
        setActionBarSubtitle("Добавить камеру - Выберите сеть");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.wifi_networks_menu, menu);

        boolean canRefresh = !isProgressVisible();
        MenuItem refreshItem = menu.findItem(R.id.action_refresh_list);
        refreshItem.setEnabled(canRefresh);
        // An alpha of 127 is about half of 255, so disabled icons look dimmed, since setEnabled
        // alone does not change the icon.
        refreshItem.getIcon().setAlpha(canRefresh ? 255 : 127);

        // Adding a network needs both the subclass's permission and no search in progress.
        boolean addNetworkEnabled = isAddNetworkAllowed() && !isProgressVisible();
        MenuItem addNetworkItem = menu.findItem(R.id.action_add_network);
        addNetworkItem.setEnabled(addNetworkEnabled);
        addNetworkItem.getIcon().setAlpha(addNetworkEnabled ? 255 : 127);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh_list) {
            // Clearing the list first makes refreshNetworks reach the not-loaded branch and start
            // over, when Wi-Fi and location are on.
            wifiAccessPoints = null;
            refreshNetworks();
            return true;
        } else if (id == R.id.action_add_network) {
            showManualEntryForm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // contentReady is set by the base activity. Refreshing before setupContent would reach
        // views that are not looked up yet. This re-checks Wi-Fi and location on each return to
        // the foreground, for example after the settings screens the alert opens.
        if (contentReady) {
            refreshNetworks();
        }
    }
}
