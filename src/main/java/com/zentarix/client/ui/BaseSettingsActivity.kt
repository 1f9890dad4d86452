/*
 * Settings screens extend this base, which supplies a Koin logger resolved on first use and a
 * helper that installs the default toolbar.
 */
package com.zentarix.client.ui

import logging.Logger
import org.koin.android.ext.android.inject

/**
 * Base of the settings screens: a ConfirmBackActivity (onSave/onDiscard on back) with the default
 * toolbar and a logger.
 */
abstract class BaseSettingsActivity : ConfirmBackActivity() {

    protected val logger: Logger by inject()

    /** Call after the content view holding R.id.toolbar is set. */
    fun setupToolbar() = initDefaultToolbar()
}
