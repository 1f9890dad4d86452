package com.zentarix.client.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A horizontal (determinate) progress bar, as the clip's playback position in an event card. */
class ProgressBarDeterminate @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
