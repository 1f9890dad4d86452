package androidx.compose.animation

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

// Sizes the layout to the largest child in each dimension and places every child at the origin.
private class b_2(private val scope: e_2) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Children are measured with the incoming constraints unchanged.
        val placeables = measurables.map { it.measure(constraints) }
        // With no children both dimensions fall back to 0.
        val width = placeables.maxByOrNull { it.q0() }?.q0() ?: 0
        val height = placeables.maxByOrNull { it.c0() }?.c0() ?: 0
        // The size is stored in the scope before children are placed.
        scope.a().value = IntSize(width, height)
        return layout(width, height) {
            for (placeable in placeables)
                placeable.j(0, 0)
        }
    }
}
