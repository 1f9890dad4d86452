/*
 * Binds one index to parallel resource arrays: the index picks a display name from the
 * barcode_formats string array, and an icon from whatever typed drawable array is passed in, so
 * those arrays must list formats in the same order.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

import com.extcam.cameraviewer.R

import androidx.core.os.ConfigurationCompat
import java.util.Locale

class BarcodeFormatItem(
        context: Context,
        private val resArrayIndex: Int)
{

    private val displayName = context.resources.getStringArray(R.array.barcode_formats)[resArrayIndex]

    fun formatLabel(context: Context, @StringRes resId: Int): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)

        // Only the first character is uppercased, using the first configured locale or the default
        // one, so a format string "scan %s" yields "Scan " followed by the display name.
        return context.getString(resId, displayName)
                .let {
                    if (it.isNotEmpty()) {
                        it[0].toString().uppercase(locale ?: Locale.getDefault()) + it.substring(1)
                    } else {
                        it
                    }
                }
    }

    fun getDrawableResId(context: Context, @ArrayRes drawableArrayResId: Int): Int {
        val buttonIconsArray = context.resources.obtainTypedArray(drawableArrayResId)

        // Gives -1 when the entry at that index is not a resource reference; the TypedArray is
        // recycled once the id is read.
        return buttonIconsArray.getResourceId(resArrayIndex, -1).also {
            buttonIconsArray.recycle()
        }
    }

    companion object

}
