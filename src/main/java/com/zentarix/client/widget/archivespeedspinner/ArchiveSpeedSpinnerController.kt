/*
 * Keeps a speed spinner in step with archive playback and reports to the listener only the speeds
 * the user picks. Changes made in code go through setSelectionSilently, which raises the locked
 * flag so the next onItemSelected clears it and returns. A user pick converts the index to a
 * speed, stores it in selectedPosition and forwards it.
 */
package com.zentarix.client.widget.archivespeedspinner

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import playback.VideoSurface
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Binds a [Spinner] to the archive speed list and reports speeds picked by the user.
 */
internal class ArchiveSpeedSpinnerController(
    val spinner: Spinner
) : AdapterView.OnItemSelectedListener, KoinComponent {

    private val logger: Logger by inject()
    private val adapter = ArchiveSpeedAdapter(spinner.context)
    private val locked = AtomicBoolean(false)

    /**
     * Holds a speed value, not an adapter index; it starts at speed 1, the first item.
     */
    var selectedPosition: Int = 1
        private set

    private var listener: OnSpeedChangedListener? = null

    init {
        spinner.adapter = adapter
        spinner.onItemSelectedListener = this
    }

    fun setListener(listener: OnSpeedChangedListener?) {
        this.listener = listener
    }

    /**
     * The argument is a speed; speedToIndex turns it into the item index, and all items are
     * enabled again first.
     */
    fun selectSpeed(position: Int = selectedPosition) {
        val targetIndex = ArchiveSpeeds.speedToIndex(position)
        adapter.setLimitIndex(null)
        setSelectionSilently(targetIndex)
    }

    fun refresh() {
        selectSpeed()
    }

    /**
     * For an actual speed of 4 below the requested one, limitIndex is 3, so 8 and 16 are disabled.
     */
    fun updatePosition(record: VideoSurface.ArchivePosition) {
        val targetIndex = ArchiveSpeeds.speedToIndex(record.actualSpeed)
        val needLimit = record.actualSpeed != record.requestedSpeed
        // Example: actual 2 and requested 8 give index 1 and limit 2, so speeds 4, 8 and 16 are
        // disabled.
        val limitIndex = if (needLimit) targetIndex + 1 else null
        adapter.setLimitIndex(limitIndex)
        setSelectionSilently(targetIndex)
    }

    /**
     * Selects [position] so that the resulting [onItemSelected] call is not reported to the listener.
     */
    private fun setSelectionSilently(position: Int) {
        // Selecting the current item fires no callback, so raising the lock here would leave it
        // set and swallow the user's next pick.
        if (position == spinner.selectedItemPosition) {
            logger.i("onArchivePosition setSelectionSilently: $position, lock ignored")
            return
        }
        locked.set(true)
        logger.i("onArchivePosition setSelectionSilently: $position, LOCKED")
        spinner.setSelection(position)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val wasLocked = locked.compareAndSet(true, false)
        logger.i("onArchivePosition onItemSelected: $position, locked: $wasLocked")
        if (wasLocked) return
        selectedPosition = ArchiveSpeeds.indexToSpeed(position)
        listener?.onSpeedChanged(selectedPosition)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
