/*
 * Sealed root type for the OSD settings rows; every subclass exposes the id it was built with.
 */
package com.zentarix.client.ui.osd

import app.core2.Identifier

sealed class BaseRow(
    open val id: Identifier
)
