/*
 * Shows a push-to-talk button in one of the three looks defined by PttState. The init block
 * inflates the child layout, looks up the red background, progress and mic views, and starts the
 * button in the CONNECTING look. setState then switches these children and the button's own
 * background. CALLING shows the mic over a red background and starts a wave animation. CONNECTING
 * shows progress over the mic, ERROR hides everything including the button, and any other state
 * throws.
 */
package com.zentarix.client.ui.player.ptt

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.extcam.cameraviewer.R

class PttCallingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val redBackground: View
    private val progress: View
    private val micIcon: View
    /**
     * Only ERROR changes the button's own visibility, and neither of the other branches sets it
     * back.
     */
    fun setState(buttonState: PttState) {
        when (buttonState) {
            PttState.CALLING -> {
                progress.visibility = View.GONE
                micIcon.visibility = View.VISIBLE
                redBackground.visibility = View.VISIBLE
                val drawable = ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ptt_wave_animation,
                    context.theme
                )
                // The cast requires the resource to load as an AnimationDrawable, and a fresh
                // drawable is started on each CALLING call.
                background = drawable
                (drawable as AnimationDrawable).start()
            }
            PttState.CONNECTING -> {
                progress.visibility = View.VISIBLE
                micIcon.visibility = View.VISIBLE
                redBackground.visibility = View.GONE
                background = null
            }
            PttState.ERROR -> {
                background = null
                progress.visibility = GONE
                micIcon.visibility = GONE
                redBackground.visibility = GONE
                visibility = GONE
            }
            else -> throw RuntimeException("unknown PTT button state")
        }
    }

    /**
     * The child views must be found before setState runs, because every branch that shows or hides
     * them reads these fields.
     */
    init {
        inflate(context, R.layout.ptt_talk_button, this)
        redBackground = findViewById(R.id.ptt_red_background)
        progress = findViewById(R.id.ptt_progress)
        micIcon = findViewById(R.id.icon_mic)
        setState(PttState.CONNECTING)
    }
}
