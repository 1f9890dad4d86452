package androidx.compose.animation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

// Sizes the layout to the largest child in each dimension and places every child at the origin.
private class b_2(private val measuredSize: MutableState<IntSize>) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Children are measured with the incoming constraints unchanged.
        val placeables = measurables.map { it.measure(constraints) }
        // With no children both dimensions fall back to 0.
        val width = placeables.maxByOrNull { it.width }?.width ?: 0
        val height = placeables.maxByOrNull { it.height }?.height ?: 0
        // The size is stored in measuredSize before children are placed.
        measuredSize.value = IntSize(width, height)
        return layout(width, height) {
            for (placeable in placeables)
                placeable.place(0, 0)
        }
    }
}
