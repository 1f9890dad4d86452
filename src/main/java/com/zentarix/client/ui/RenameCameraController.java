/*
 * Edits a camera name and returns it to the calling activity as a result. start opens the screen
 * with request code 9 and passes the current name under the "name" extra. Saving returns the
 * trimmed text under the same key with RESULT_OK, while discarding, or saving a blank name,
 * returns RESULT_CANCELED.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.ActiveStateProvider;

final public class RenameCameraController extends BaseSettingsActivity implements ActiveStateProvider {
    private EditText nameField;
    /**
     * The name passed in by start, which may be null; both the initial field text and isActive use
     * it.
     */
    private String originalName;

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reads the returned name from the result intent.
     */
    @Nullable
    static String getNameExtra(Intent intent) {
        return intent.getStringExtra("name");
    }

    static void start(Activity activity, @Nullable String name) {
        final Intent intent = new Intent(activity, RenameCameraController.class);
        intent.putExtra("name", name);
        activity.startActivityForResult(intent, 9);
    }

    private void bindViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
        initDefaultToolbar();
        setTitle(R.string.vSettings_txtRenameTitle);
        nameField = findViewById(R.id.cameraNameText);
        nameField.setText(originalName);
        // The whole name is selected so that typing replaces it.
        nameField.setSelection(0, nameField.getText().length());
    }

    @Override
    public boolean isActive() {
        final String text = nameField.getText().toString();
        // Uses the untrimmed text, so a field holding only spaces counts as active even though
        // onSave then cancels.
        return text.length() != 0 && !text.equals(originalName);
    }

    @Override
    public void onDiscard() {
        cancelAndFinish();
    }

    @Override
    public void onSave() {
        // Surrounding whitespace is dropped, so "  Garage " is returned as "Garage"; a blank
        // result is treated as a cancel.
        final String text = nameField.getText().toString().trim();
        if (text.equals("")) {
            cancelAndFinish();
        } else {
            final Intent intent = new Intent();
            intent.putExtra("name", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before bindViews, which puts it into the field.
        originalName = this.getIntent().getStringExtra("name");

        setContentView(R.layout.camera_rename_settings);
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
