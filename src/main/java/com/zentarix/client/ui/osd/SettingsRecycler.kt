/*
 * Configures a vertical RecyclerView for the OSD rows and lets the activity toggle the border
 * decoration and change animations per screen.
 */
package com.zentarix.client.ui.osd

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.core2.BarcodeBorderDecoration
import app.core2.SettingsAdapter

/**
 * Vertical list that sets its own SettingsAdapter.
 */
class SettingsRecycler @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object;

    /**
     * The cast holds only while the adapter set in init is not replaced.
     */
    val osdAdapter: SettingsAdapter
        get() = adapter as SettingsAdapter

    private val settingsDecoration = BarcodeBorderDecoration(context)
    /**
     * Tracks attachment so add and remove are idempotent and the decoration is never added twice.
     */
    private var settingsAttached = false

    fun removeDecoration() {
        if (settingsAttached) {
            this@SettingsRecycler.removeItemDecoration(settingsDecoration)
            settingsAttached = false
        }
    }

    fun addDecoration() {
        if (!settingsAttached) {
            this@SettingsRecycler.addItemDecoration(settingsDecoration)
            settingsAttached = true
        }
    }

    fun setAnimationsEnabled(enabled: Boolean) {
        val animator = itemAnimator
        // Only SimpleItemAnimator exposes change-animation control; any other animator, or null,
        // is left alone.
        if (animator is SimpleItemAnimator) {
            animator.setSupportsChangeAnimations(enabled)
        }
    }

    init {
        // Layout is not reversed, so row 0 sits at the top, which the activity's scrollToTop
        // relies on.
        layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        // This is the adapter osdAdapter casts to; change animations start enabled until a screen
        // switch turns them off.
        adapter = SettingsAdapter()
        val animator = itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.setSupportsChangeAnimations(true)
        }
    }

}
