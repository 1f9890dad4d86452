/*
 * Draws a motion detector zone as an even grid of cells and edits it by touch. A touch down
 * records the start cell and sets selectValue to the inverse of that cell; moves change the end
 * cell and redraw. On release it either toggles the single cell or gives every cell of the
 * inclusive start-to-end rectangle selectValue. onDraw paints cells that are on and outside the
 * selection with the normal paints, then paints the selection on top in the selecting or
 * deselecting colours. setGrid keeps a string snapshot of the zone, and isActive compares against
 * it to report edits.
 */
package com.zentarix.client.ui.cameracloudconfiguring.motiondetector

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R
import com.zentarix.client.widget.ActiveStateProvider
import com.zentarix.sdk.network.data.v5.cameraconfig.motiondetector.MotionDetectorZone
import kotlin.math.max
import kotlin.math.min
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Grid of selectable cells.
 * Cells value is boolean: selected (on) or not (off).
 * Tap on a cell toggles value, dragging selects a sub-2D grid and on release copies the value to each cell of it.
 * 1) The applied value is the inverse of the cell where the drag started
 * 2) All selected cells get the same value when the drag is completed
 */
internal class SelectableGridView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle), ActiveStateProvider, KoinComponent {
    // Cell coordinates (x is the column, y the row), not pixels; both are non-null only between a
    // touch down and its up or cancel.
    private var selectionStart: Point? = null
    private var selectionEnd: Point? = null

    // normal mode - nothing,
    // selecting - fill, because value we apply is on,
    // deselecting - remove, value is off
    private var selectValue = false

    // start config, used to decide if there are any changes
    private var savedConfigString: String? = null

    private val log: Logger by inject()

    // 2 paints per mode: stroke first, fill second
    private val normalPaints: List<Paint>
    private val selectingPaints: List<Paint>
    private val deselectingPaints: List<Paint>
    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.motion_detector_cell_stroke_width).toFloat()

    init {
        normalPaints = listOf(
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_stroke)
                style = Paint.Style.STROKE
                strokeWidth = this@SelectableGridView.strokeWidth
            },
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_fill)
                style = Paint.Style.FILL
                strokeWidth = this@SelectableGridView.strokeWidth
            }
        )
        selectingPaints = listOf(
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_selecting_stroke)
                style = Paint.Style.STROKE
                strokeWidth = this@SelectableGridView.strokeWidth
            },
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_selecting_fill)
                style = Paint.Style.FILL
                strokeWidth = this@SelectableGridView.strokeWidth
            }
        )
        deselectingPaints = listOf(
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_deselecting_stroke)
                style = Paint.Style.STROKE
                strokeWidth = this@SelectableGridView.strokeWidth
            },
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(context, R.color.motion_detector_cell_deselecting_fill)
                style = Paint.Style.FILL
                strokeWidth = this@SelectableGridView.strokeWidth
            }
        )
    }

    private val cellRect = RectF()

    // One-cell placeholder so that drawing and touch handling work before setGrid is called.
    private var zone = MotionDetectorZone(1, 1, arrayOf(false))

    // Setting data swaps the zone without taking a new snapshot for isActive and without
    // invalidate, unlike setGrid.
    var data: MotionDetectorZone
        get() = zone
        set(value) {
            zone = value
        }

    // Overwritten by the selectionRect getter on every read, so the +1 that onDraw applies does
    // not carry over to the next read.
    private var selectionRectCache = Rect()

    // When false, touches are not consumed and isActive reports false whatever the edits.
    private var enabled = true

    // Walks the cells row by row, moving cellRect one cell width per column and back to the row's
    // left edge at each row. With drawSelected false it draws only cells that are on and outside
    // the selection. With true it draws every selected cell whatever its value, so the selection
    // preview covers the current state.
    private fun drawCells(canvas: Canvas, selectionRect: Rect?, drawSelected: Boolean) {
        cellRect.offsetTo(0f, 0f)
        for (row in 0 until zone.rowsCount) {
            cellRect.offsetTo(0f, row * cellRect.height())
            for (column in 0 until zone.columnsCount) {
                // Null when there is no selection, which counts as not selected in both branches.
                val isSelected = selectionRect?.contains(column, row)
                val needDraw = if (drawSelected) {
                    isSelected == true
                } else {
                    isSelected != true && zone[column, row]
                }

                if (needDraw) drawCell(canvas, cellRect, drawSelected)

                cellRect.offset(cellRect.width(), 0f)
            }
        }
    }

    private fun drawCell(canvas: Canvas, rect: RectF, selected: Boolean) {
        val paints = when {
            selected && selectValue -> /* fill */ selectingPaints
            selected && !selectValue -> /* clear */ deselectingPaints
            else /* not selected - use same */ -> normalPaints
        }
        val strokePaint = paints[0]
        val fillPaint = paints[1]
        canvas.drawRect(rect, strokePaint) // draw stroke first
        canvas.drawRect(rect, fillPaint) // fill next - partially override line, eliminate double width
    }

    // Clamps into range.first..range.last; for 0 until 4, -1 gives 0 and 7 gives 3.
    private fun clampToRange(i: Int, range: IntRange): Int = i.coerceAtLeast(range.first).coerceAtMost(range.last)

    // Maps pixels to a cell by proportion. With width 400 and 4 columns, x 150 gives 1.5,
    // truncated to column 1. x 400, or a drag past the edge, gives 4, clamped to 3, so drags
    // outside the view still hit the border cells.
    private fun toCellPoint(x: Float, y: Float): Point = Point(
        clampToRange((x / width * zone.columnsCount).toInt(), 0 until zone.columnsCount),
        clampToRange((y / height * zone.rowsCount).toInt(), 0 until zone.rowsCount)
    )

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        log.info("MLT onSizeChanged: $width x $height")
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        cellRect.offsetTo(0f, 0f)
        // Cell size is the view size divided evenly as floats, so the last cell ends at the view's
        // edge.
        cellRect.right = width.toFloat() / zone.columnsCount
        cellRect.bottom = height.toFloat() / zone.rowsCount
        val selectionRect = selectionRect
        if (selectionRect != null) {
            // The selection is inclusive in cells, while Rect.contains excludes right and bottom;
            // adding 1 makes the end cell count. For example, start (1,1) and end (2,3) become
            // right 3 and bottom 4, so columns 1 to 2 and rows 1 to 3 match.
            selectionRect.right += 1
            selectionRect.bottom += 1
        }
        // Two passes so that the selection layer is drawn over the plain cells.
        drawCells(canvas, selectionRect, false)
        drawCells(canvas, selectionRect, true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabled) return false
        val action = event.action
        // Every event is turned into a clamped cell, so ACTION_DOWN always reads an in-range cell.
        val point = toCellPoint(event.x, event.y)
        log.info("onTouchEvent: ${event.x}x${event.y} ->  $point, $action~${event.actionMasked}")
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Starts a one-cell selection and fixes selectValue for the whole drag.
                updateSelection(point, this, true)
            }
            MotionEvent.ACTION_MOVE -> {
                val currentSelectionEnd = selectionEnd
                // Skips moves that come without a preceding down, and moves inside the same cell,
                // so the view is not redrawn needlessly.
                if (currentSelectionEnd != null && point != currentSelectionEnd) {
                    selectionEnd = point
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Lifting on the start cell counts as a tap. Otherwise a fresh read of
                // selectionRect, without the +1, gives inclusive bounds to fill with selectValue.
                if (point == selectionStart) {
                    toggleCell(point)
                } else {
                    val rect = selectionRect
                    log.info("select by rect: $rect")
                    if (rect != null) {
                        for (y in rect.top..rect.bottom) {
                            for (x in rect.left..rect.right) {
                                if (!zone.isValid(x, y)) continue
                                zone[x, y] = selectValue
                            }
                        }
                    }
                }
                // Clearing start and end removes the selection overlay on the next draw;
                // selectValue is reassigned too, but it has no effect without a selection.
                updateSelection(point, this, false)
            }
            MotionEvent.ACTION_CANCEL -> {
                updateSelection(point, this, false)
            }
        }

        return true
    }

    private fun updateSelection(point: Point, view: SelectableGridView, pressed: Boolean) {
        view.selectionStart = if (pressed) point else null
        view.selectionEnd = if (pressed) point else null
        view.selectValue = !view.zone[point.x, point.y]
        invalidate()
    }

    // Builds the normalized inclusive rectangle for any drag direction: start (3,0) and end (1,2)
    // give left 1, top 0, right 3, bottom 2.
    private val selectionRect: Rect?
        get() {
            val start = selectionStart
            val end = selectionEnd
            return if (start != null && end != null) selectionRectCache.apply {
                left = min(start.x, end.x)
                top = min(start.y, end.y)
                right = max(start.x, end.x)
                bottom = max(start.y, end.y)
            } else {
                null
            }
        }

    /** Toggle cell at point, cell must be valid, ignored otherwise */
    private fun toggleCell(point: Point): Boolean {
        if (!zone.isValid(point.x, point.y)) return false
        val value = !zone[point.x, point.y]
        setCell(point.x, point.y, value)
        return value
    }

    /** Set single cell's value and redraw the grid */
    fun setCell(x: Int, y: Int, value: Boolean) {
        if (!zone.isValid(x, y)) return
        zone[x, y] = value
        invalidate()
    }

    // The snapshot is taken now; later edits change this same zone object in place while the saved
    // string stays, which is what lets isActive see them.
    fun setGrid(value: MotionDetectorZone) {
        savedConfigString = value.convertToString()
        zone = value
        invalidate()
    }

    // Turns every cell off in place without touching the snapshot, so an enabled grid reports
    // isActive true if any cell was on.
    fun clearGrid() {
        for (y in 0 until zone.rowsCount) {
            for (x in 0 until zone.columnsCount) {
                zone[x, y] = false
            }
        }
        invalidate()
    }

    /** Replace grid with a new empty one of the given size */
    fun setGridSize(rows: Int, columns: Int) {
        // Goes through setGrid, so the new zone also becomes the isActive baseline.
        val zone = MotionDetectorZone(rows, columns)

        setGrid(zone)
    }

    fun setGridEnabled(value: Boolean) {
        enabled = value
    }

    // True only when the grid is enabled and the zone's string form differs from the snapshot
    // saved by setGrid.
    override fun isActive(): Boolean {
        return if (!enabled) {
            false
        } else {
            zone.convertToString() != savedConfigString
        }
    }
}
