/*
 * Row that only reserves the given height, with NullSink.INSTANCE as its id.
 */
package com.zentarix.client.ui.osd

import app.core2.NullSink

data class SpacingRow(val height: Float) : BaseRow(NullSink.INSTANCE)
