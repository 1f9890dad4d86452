/*
 * Custom View that draws a 24-hour bar with time labels, coloured minute-range segments and an
 * optional outlined frame around one range. onMeasure computes the height and stores the bar
 * geometry in barRect and barPath. Drawing, the minute-to-pixel mapping and touch hit-testing all
 * read that geometry. addSelection merges a new range into a list sorted by start, hands
 * overlapping or touching pairs to intersectionStrategy, then redraws and notifies listeners.
 * Releasing a tap inside the bar reports the first selection under the finger to those same
 * listeners.
 */
package com.zentarix.client.simpleui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R
import com.zentarix.client.simpleui.TimeFrameSplitter

class TimeFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

  var frameSelection: Pair<Int, Int>? = null
    set(value) {
      // Both ends must lie in 0..1440; check throws IllegalStateException before the field
      // changes, so a rejected value leaves the old frame in place.
      value?.let {
        check(it.first >= 0 && it.second >= 0) { "unexpected negative values" }
        check(it.first <= MINUTES_TOTAL && it.second <= MINUTES_TOTAL) { "widget is minute-based, $MINUTES_TOTAL is max value, now = $it" }
      }
      field = value
      invalidate()
    }

  private val segmentRect = RectF()
  private val segmentPath = Path()
  private val clipPath = Path()
  private val barPath = Path()
  /**
   * Replaced as a whole by addSelection with a list sorted by fromMinutes and resolved through the
   * strategy; drawing and hit-testing iterate it in that order.
   */
  private var selections: List<Selection> = emptyList()
  private val selectionListeners = ArrayList<SelectionListener>()

  var intersectionStrategy: IntersectionStrategy = TimeFrameSplitter()

  /**
   * The mode decides whether a text row adds height, so a relayout is requested as well as a
   * redraw.
   */
  var dateDisplayMode: DateDisplayMode = DateDisplayMode.BY_BOTTOM
    set(value) {
      field = value
      requestLayout()
      invalidate()
    }

  /**
   * Pixel size of 12sp; used as the paint size, as the label row height in onMeasure and as the
   * baseline offset in drawDateLabels.
   */
  val textSize = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    12f,
    context.resources.displayMetrics
  )
  /**
   * The first and last labels are pinned to the edges, and the rest are placed by recursive
   * halving between them.
   */
  private val timeLabels = listOf("00:00", "06:00", "12:00", "18:00", "23:59")
  private val labelInset = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    4f,
    context.resources.displayMetrics
  )
  private val dateSpacing = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    8f,
    context.resources.displayMetrics
  )

  var textColor: Int = ContextCompat.getColor(context, R.color.color_base_7)
    set(value) {
      field = value
      textPaint.color = value
      invalidate()
    }
  private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

  var frameSelectionColor: Int = Color.parseColor("#FFD177")
    set(value) {
      field = value
      selectionPaint.color = value
      // Only a visible frame uses this colour, so otherwise no redraw is needed.
      if (frameSelection != null) invalidate()
    }

  private val barMargin = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    2f,
    context.resources.displayMetrics
  )
  /**
   * Equal to barMargin (2dp); onMeasure reserves it on both sides of the bar so the frame outline
   * fits.
   */
  private val selectionStrokeWidth = barMargin
  private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  /**
   * All zeros until the first onMeasure, so the bar getters below and minuteToX give 0 before
   * layout.
   */
  private val barRect = RectF(0f, 0f, 0f, 0f)
  private val barHeight = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    24f,
    context.resources.displayMetrics
  )
  private val barCornerRadius = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    12f,
    context.resources.displayMetrics
  )

  private val barStartX: Float
    get() = barRect.left

  private val barStartY: Float
    get() = barRect.top

  private val barEndX: Float
    get() = barRect.right

  private val barEndY: Float
    get() = barRect.bottom

  private val barWidth: Float
    get() = barRect.right - barRect.left

  private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    textPaint.textSize = textSize
    textPaint.color = textColor
    selectionPaint.apply {
      style = Paint.Style.STROKE
      color = frameSelectionColor
      strokeWidth = selectionStrokeWidth
    }
    segmentPaint.style = Paint.Style.FILL
    // The attribute integer indexes the enum ordinals (0 AT_TOP, 1 BY_BOTTOM, 2 NO_DISPLAY). The
    // fallback of 0 therefore selects AT_TOP and overrides the property's BY_BOTTOM default.
    context.theme.obtainStyledAttributes(attrs, R.styleable.TimeFrameView, 0, 0).apply {
      val modeValue = getInteger(
        R.styleable.TimeFrameView_dateDisplayMode,
        0
      )
      dateDisplayMode = DateDisplayMode.values()[modeValue]
      recycle()
    }
  }

  /**
   * Touching ends count, e.g. 60..120 and 120..180.
   */
  private fun isAdjacent(frameA: Selection, frameB: Selection): Boolean =
    frameA.toMinutes == frameB.fromMinutes || frameA.fromMinutes == frameB.toMinutes

  private fun setSelections(selections: List<Selection>) {
    this.selections = selections
    invalidate()
  }

  fun addSelection(newSelection: Selection) {
    // A copy is used, so the shown list changes only at setSelections.
    val newSelections = ArrayList<Selection>(selections).also { it.add(newSelection) }
    if (newSelections.size > 1) {
      newSelections.sortWith(SelectionStartComparator())
    }

    var currentIndex = 0
    // Scans neighbouring pairs; with one element lastIndex is 0 and the loop is skipped.
    while (currentIndex != newSelections.lastIndex) {
      var sel0 = newSelections[currentIndex]
      val nextIndex = currentIndex + 1
      var sel1 = newSelections[nextIndex]
      // The newly added selection is always passed to the strategy first
      if (sel1 === newSelection) {
        val t = sel1
        sel1 = sel0
        sel0 = t
      }
      // The pair is replaced in place by the strategy's result. The index steps back one so the
      // element before it is checked again against the replacement.
      if (overlaps(sel0, sel1)) {
        val resolved = intersectionStrategy.resolveOverlap(sel0, sel1)
        newSelections.removeAt(currentIndex)
        newSelections.removeAt(currentIndex)
        newSelections.addAll(currentIndex, resolved)
        if (currentIndex != 0) {
          currentIndex -= 1
        }
        continue
      } else if (isAdjacent(sel0, sel1)) {
        // If the strategy returns the same pair by data-class equality, the scan moves on.
        // Otherwise both are removed, s0 is inserted, and a non-null s1 is inserted before it,
        // giving the order s1, s0. A null s1 leaves a single merged item, which is re-checked
        // without advancing.
        val (s0, s1) = intersectionStrategy.resolveAdjacent(sel0, sel1)
        if (s0 != sel0 || s1 != sel1) {
          newSelections.removeAt(currentIndex)
          newSelections.removeAt(currentIndex)
          newSelections.add(currentIndex, s0)
          if (s1 != null) {
            newSelections.add(currentIndex, s1)
          }
          continue
        }
      }
      currentIndex = nextIndex
    }
    setSelections(newSelections)
    // Listeners get the same list instance that is now drawn.
    selectionListeners.forEach { it.onSelectionsChanged(newSelections) }
  }

  fun addSelectionListener(selectionListener: SelectionListener) {
    selectionListeners.add(selectionListener)
  }

  /**
   * The order sets the layering: labels first, segments over the bar, and the frame outline on
   * top.
   */
  override fun onDraw(canvas: Canvas) = with(canvas) {
    super.onDraw(this)
    drawDateLabels(this)
    drawSelections(this@with)
    drawFrameSelection(this@with)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    // Without an EXACTLY height, the height is padding plus bar, two margins, two strokes and,
    // unless NO_DISPLAY, spacing plus text. At density 1 that is 24+4+4+8+12 = 52px plus padding.
    // AT_MOST caps it at the given size.
    val measuredHeight = if (heightMode != MeasureSpec.EXACTLY) {
      val desiredHeight = paddingTop + paddingBottom +
          barHeight + barMargin * 2 + selectionStrokeWidth * 2 +
          (if (dateDisplayMode != DateDisplayMode.NO_DISPLAY) dateSpacing else 0f) +
          (if (dateDisplayMode != DateDisplayMode.NO_DISPLAY) textSize else 0f)
      when (heightMode) {
        MeasureSpec.AT_MOST -> desiredHeight.toInt().coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
        else -> desiredHeight.toInt()
      }
    } else {
      heightMeasureSpec
    }
    setMeasuredDimension(widthMeasureSpec, measuredHeight)
    // AT_TOP moves the bar below the label row; the other modes only leave room for the frame
    // stroke above it.
    val barOffset = when (dateDisplayMode) {
      DateDisplayMode.AT_TOP -> textSize + dateSpacing
      else -> selectionStrokeWidth
    }
    val barLeft = paddingLeft.toFloat() + barMargin
    val barTop = paddingTop + barMargin.toInt() + barOffset
    val barWidth = widthSize - paddingRight - paddingLeft - barMargin * 2
    barPath.reset()
    barRect.set(barLeft, barTop, barLeft + barWidth, barTop + barHeight)
    // The rounded outline is kept as a path because drawSelections clips each segment to it.
    barPath.addRoundRect(barRect, barCornerRadius, barCornerRadius, Path.Direction.CW)
  }

  enum class DateDisplayMode {
    AT_TOP,
    BY_BOTTOM,
    NO_DISPLAY
  }

  /**
   * A coloured minute range carrying an arbitrary tag; construction throws if fromMinutes exceeds
   * toMinutes. Data-class equality includes color and tag.
   */
  data class Selection(
    val color: Int,
    val fromMinutes: Int,
    val toMinutes: Int,
    val tag: Any
  ) {
    init {
      check(fromMinutes <= toMinutes) {
        "fromMinutes cannot be larger then toMinutes, fromMinutes = $fromMinutes, toMinutes = $toMinutes"
      }
    }
  }

  private class SelectionStartComparator : Comparator<Selection> {
    /**
     * Only start minutes are compared, so ranges with equal starts keep their insertion order
     * under the stable list sort.
     */
    override fun compare(o1: Selection, o2: Selection): Int = o1.fromMinutes.compareTo(o2.fromMinutes)
  }

  interface SelectionListener {
    fun onSelectionsChanged(selections: List<Selection>)
    fun onSelectionClicked(selection: Selection)
  }

  /**
   * As used by addSelection, resolveOverlap's list replaces both inputs in place. resolveAdjacent
   * returns the pair to keep, with a null second value meaning one item. The newly added selection
   * is always the first argument.
   */
  interface IntersectionStrategy {
    fun resolveOverlap(overlapA: Selection, overlapB: Selection): List<Selection>
    fun resolveAdjacent(frameA: Selection, frameB: Selection): Pair<Selection, Selection?>
  }

  /**
   * Each segment spans the full bar height and is intersected with the rounded bar path, so ranges
   * reaching minute 0 or 1440 get rounded ends.
   */
  private fun drawSelections(canvas: Canvas) {
    if (selections.isEmpty()) return
    segmentPath.reset()
    segmentRect.top = barStartY
    segmentRect.bottom = barEndY
    for (selection in selections) {
      segmentRect.left = minuteToX(selection.fromMinutes)
      segmentRect.right = minuteToX(selection.toMinutes)
      segmentPath.reset()
      segmentPath.addRect(segmentRect, Path.Direction.CW)
      clipPath.reset()
      clipPath.addPath(segmentPath)
      clipPath.op(barPath, Path.Op.INTERSECT)
      segmentPaint.color = selection.color
      canvas.drawPath(clipPath, segmentPaint)
    }
  }

  private fun drawFrameSelection(canvas: Canvas) {
    frameSelection?.let {
      val (frameStartMinutes, frameEndMinutes) = it
      // The outline sits outside the bar by half a margin plus the stroke width, and is widened
      // horizontally by half a margin on each side.
      val frameStartY = barStartY - barMargin / 2 - selectionStrokeWidth
      val frameEndY = barEndY + barMargin / 2 + selectionStrokeWidth
      canvas.drawRect(
        minuteToX(frameStartMinutes) - barMargin / 2,
        frameStartY,
        minuteToX(frameEndMinutes) + barMargin / 2,
        frameEndY,
        selectionPaint
      )
    }
  }

  private fun drawDateLabels(canvas: Canvas) {
    if (dateDisplayMode == DateDisplayMode.NO_DISPLAY) return
    // AT_TOP puts the baseline one text height below the top padding. The other mode places it
    // below the bar plus spacing and insets the edge labels by labelInset.
    val textY = when (dateDisplayMode) {
      DateDisplayMode.AT_TOP -> paddingTop.toFloat()
      else -> paddingTop + barMargin + selectionStrokeWidth + barHeight + dateSpacing
    } + textSize
    val startX = when (dateDisplayMode) {
      DateDisplayMode.AT_TOP -> paddingStart.toFloat()
      else -> paddingStart.toFloat() + labelInset
    }
    val endX = when (dateDisplayMode) {
      DateDisplayMode.AT_TOP -> (width - paddingEnd).toFloat()
      else -> width.toFloat() - paddingEnd - labelInset
    }

    val labelStartIndex = 0
    val labelEndIndex = timeLabels.lastIndex
    canvas.drawText(timeLabels[labelStartIndex], startX, textY, textPaint)
    // The right edge of the first label becomes the left border for the middle labels.
    val labelEndLeft = canvas.let { startX + textPaint.measureText(timeLabels[labelStartIndex]) }
    canvas.drawText(
      timeLabels[labelEndIndex],
      canvas.let { endX - textPaint.measureText(timeLabels[labelEndIndex]) },
      textY,
      textPaint
    )
    canvas.drawLabelsRecursive(
      this,
      textY,
      labelStartIndex,
      labelEndIndex,
      labelEndLeft,
      endX - textPaint.measureText(timeLabels[labelEndIndex])
    )
  }

  // Draws the middle label between two already drawn ones, then recurses into both halves
  private fun Canvas.drawLabelsRecursive(
    view: TimeFrameView,
    textY: Float,
    leftTimeIndex: Int,
    rightTimeIndex: Int,
    leftBorder: Float,
    rightBorder: Float
  ) {
    // With indices 0 and 4, label 2 ("12:00") is centred between the borders. The recursion then
    // places 1 and 3 in each half. A span such as (0,1) has middle 0, so it stops.
    val middleIndex = (leftTimeIndex + rightTimeIndex) / 2
    if (middleIndex == leftTimeIndex || middleIndex == rightTimeIndex) return
    val textWidth = view.textPaint.measureText(view.timeLabels[middleIndex])
    val middle = (leftBorder + rightBorder) / 2
    drawText(view.timeLabels[middleIndex], middle - textWidth / 2, textY, view.textPaint)
    drawLabelsRecursive(
      view,
      textY,
      leftTimeIndex,
      middleIndex,
      leftBorder,
      middle - textWidth / 2
    )
    drawLabelsRecursive(
      view,
      textY,
      middleIndex,
      rightTimeIndex,
      middle + textWidth / 2,
      rightBorder
    )
  }

  /**
   * True when A contains B, when A starts strictly inside B, or when A ends strictly inside B. For
   * example, 60..120 against 100..200 matches the last case, while 60..120 against 120..180
   * matches none and is left to isAdjacent.
   */
  private fun overlaps(frameA: Selection, frameB: Selection): Boolean =
    frameA.fromMinutes <= frameB.fromMinutes && frameA.toMinutes >= frameB.toMinutes ||
        frameA.fromMinutes > frameB.fromMinutes && frameA.fromMinutes < frameB.toMinutes ||
        frameA.toMinutes > frameB.fromMinutes && frameA.toMinutes < frameB.toMinutes

  /**
   * Linear mapping; with a 720px bar, minute 360 lands 180px after barStartX.
   */
  private fun minuteToX(minute: Int): Float = barStartX + minute * (barWidth / MINUTES_TOTAL)

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean = when (event.action) {
    MotionEvent.ACTION_DOWN -> {
      // Claiming the down event while listeners exist makes the matching ACTION_UP arrive here.
      super.onTouchEvent(event) || selectionListeners.isNotEmpty()
    }
    MotionEvent.ACTION_UP -> {
      // Only a release inside the bar is hit-tested. The first selection whose x span contains the
      // touch is reported to every listener, followed by performClick, and the event is consumed.
      // Otherwise the default handling decides.
      if (barRect.contains(event.x, event.y)) {
        selections.firstOrNull {
          val selectionStartX = minuteToX(it.fromMinutes)
          val selectionEndX = minuteToX(it.toMinutes)
          event.x in selectionStartX..selectionEndX
        }?.also { selection -> selectionListeners.forEach { it.onSelectionClicked(selection) } }
            ?.also { performClick() }
            ?.let { true } ?: super.onTouchEvent(event)
      } else {
        super.onTouchEvent(event)
      }
    }
    else -> super.onTouchEvent(event)
  }
}

/**
 * A Float, so minuteToX divides in floating point and the setter's bounds checks compare Int
 * against Float.
 */
private const val MINUTES_TOTAL = 1440f
