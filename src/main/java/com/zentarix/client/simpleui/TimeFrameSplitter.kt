/*
 * Decides how two overlapping or touching time selections combine. Same-coloured spans, or a span
 * that fully covers the other, merge into one span, while a span of a different colour lying
 * inside the other cuts it into pieces.
 */
package com.zentarix.client.simpleui

import com.zentarix.client.simpleui.views.TimeFrameView
import com.zentarix.client.simpleui.views.TimeFrameView.Selection
import kotlin.math.max
import kotlin.math.min

open class TimeFrameSplitter : TimeFrameView.IntersectionStrategy {
    private fun shouldCut(current: Selection, next: Selection): SplitAction {
        // The result is CUT only when the colours differ and current starts after next or ends
        // before it.
        return if (current.color != next.color && (current.fromMinutes > next.fromMinutes || current.toMinutes < next.toMinutes)) {
            SplitAction.CUT
        } else {
            SplitAction.MERGE
        }
    }

    override fun resolveOverlap(current: Selection, next: Selection): List<Selection> {
        val limitMinutes = next.fromMinutes
        // These are the minutes strictly inside next, so ends that equal next's ends cause no
        // split.
        val clearSelections = limitMinutes + 1 until next.toMinutes

        return if (shouldCut(current, next) == SplitAction.MERGE) {
            // A merge spans from the earlier start to the later end.
            listOf(current.copy(fromMinutes = min(current.fromMinutes, next.fromMinutes), toMinutes = max(current.toMinutes, next.toMinutes)))
        } else {
            mutableListOf<Selection>().apply {
                // For example, with next 60–180 and current 90–120, the result is 60–90, 90–120
                // and 120–180. If neither end of current lies strictly inside next, the list is
                // empty.
                if (current.fromMinutes in clearSelections) {
                    add(next.copy(toMinutes = current.fromMinutes))
                    add(current)
                }

                if (current.toMinutes in clearSelections) {
                    if (!contains(current)) {
                        add(current)
                    }
                    add(next.copy(fromMinutes = current.toMinutes))
                }
            }
        }
    }

    override fun resolveAdjacent(current: Selection, next: Selection): Pair<Selection, Selection?> {
        return when {
            // Selections of the same colour become one span with a null second value.
            current.color != next.color -> current to next
            else -> current.copy(
                fromMinutes = min(
                    current.fromMinutes,
                    next.fromMinutes
                ), toMinutes = max(current.toMinutes, next.toMinutes)
            ) to null
        }
    }

    enum class SplitAction {
        CUT, MERGE
    }
}
