package com.zentarix.client.ui;

/**
 * Base class for activities with "discard confirmation" features. Subclasses must override
 * {@link #onSave()} and {@link #onDiscard()} methods.
 */
public abstract class ConfirmBackActivity extends BaseToolbarActivity {

    @Override
    public void onBackPressed() {
        // If no active blocking view is shown, back discards directly. super.onBackPressed is
        // never called, so onDiscard must close the activity itself.
        boolean isBlocked = ShownViewGuard.isActivityBlocked(this);
        if (isBlocked) {
            DialogHelper.showSettingsChangedDialog(
                    this,
                    this::onSave,
                    this::onDiscard,
                    null
            ).show();
        } else {
            onDiscard();
        }
    }

    /**
     * Called to save changes
     */
    public abstract void onSave();

    /**
     * Called to cancel changes
     */
    public abstract void onDiscard();

}
