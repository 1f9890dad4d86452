/*
 * Maps between indicator item indices and coordinates along the indicator's axis, and turns a
 * pager scroll into a clamped (position, offset) pair. The axis comes from g(): horizontal uses x,
 * and other layouts swap the axes so one along-axis walk serves both. Item offsets are sums of
 * stroke, radius and spacing values read from the indicator. A null indicator yields 0 or -1,
 * except in calculateScrollPosition, which reads from it at once.
 */
package app.indicator;

import android.util.Pair;

import com.rd.draw.data.a_2;
import com.rd.draw.data.b_2;

import animation.AnimationType;

public class IndicatorPositions {
	/**
	 * Get coordinate for given index
	 */
	public static int getCoordinate(a_2 indicator, int position) {
		if (indicator == null) {
			return 0;
		}

		b_2 orientation = indicator.g();
		if (orientation == b_2.HORIZONTAL) {
			return getXCoordinate(indicator, position);
		}
		return getYCoordinate(indicator, position);
	}

	/**
	 * Calculate position information under a points
	 */
	public static int findIndexAtPosition(a_2 indicator, float x, float y) {
		if (indicator == null) {
			return -1;
		}
		b_2 orientation = indicator.g();
		// After the swap, findIndexAt always tests the first value against item slots and the
		// second against the cross-axis extent.
		if (orientation != b_2.HORIZONTAL) {
			float tmp = x;
			x = y;
			y = tmp;
		}
		return findIndexAt(indicator, x, y);
	}

	/**
	 * With reverse set, position is mirrored first (count 5, position 1 becomes 3) and then
	 * clamped to 0..count-1. When the checks below find the page past the selection, V is called
	 * with it and it becomes the selection.
	 */
	public static Pair<Integer, Float> calculateScrollPosition(a_2 indicator, int position, float offset, boolean reverse) {
		int count = indicator.c();
		int selectedPosition = indicator.q();

		if (reverse) {
			position = count - 1 - position;
		}

		if (position < 0) {
			position = 0;
		} else if (position > count - 1) {
			position = count - 1;
		}

		boolean dragged = position > selectedPosition || (reverse && position - 1 < selectedPosition)
				|| ((!reverse && position + 1 < selectedPosition));

		if (dragged) {
			selectedPosition = position;
			indicator.V(position);
		}

		// If the page equals the selection and offset is nonzero, position steps one item in the
		// scroll direction and the offset is kept; otherwise offset becomes 1 - offset. Example:
		// selection 2, position 2, offset 0.3, not reversed gives (3, 0.3).
		if (selectedPosition != position || offset == 0) {
			offset = 1 - offset;
		} else {
			if (reverse) {
				position--;
			} else {
				position++;
			}
		}

		if (offset > 1) {
			offset = 1;
		} else if (offset < 0) {
			offset = 0;
		}
		return new Pair<Integer, Float>(position, offset);
	}

	/**
	 * Each slot spans half the stroke, plus spacing (half the spacing for the first slot), plus
	 * the selected diameter. The first slot holding x, with y between 0 and the d() or v() value
	 * for the orientation, wins, so a shared edge goes to the earlier item. Example: stroke 2,
	 * spacing 8, radius 6 gives slots 0..17 and 17..38.
	 */
	private static int findIndexAt(a_2 indicator, float x, float y) {
		int count = indicator.c();
		int selectedRadius = indicator.m();
		int strokeWidth = indicator.s();
		int spacing = indicator.h();
		int orientation = indicator.g() == b_2.HORIZONTAL ? indicator.d() : indicator.v();

		for (int position = 0, start = 0; position < count; position++) {
			int padding = strokeWidth / 2;
			if (position > 0) {
				padding += spacing;
			} else {
				padding += spacing / 2;
			}
			int end = start + padding + selectedRadius * 2;
			boolean matchX = x >= start && x <= end;
			boolean matchY = y >= 0 && y <= orientation;
			if (matchX && matchY) {
				return position;
			}
			start = end;
		}
		return -1;
	}

	/**
	 * Each item adds half the stroke plus the radius to reach its own offset, then the radius,
	 * spacing and half the stroke to reach the next item. With stroke 2, radius 6 and spacing 8,
	 * items 0, 1 and 2 give 7, 29 and 51. An out-of-range position returns the full walked length,
	 * plus a diameter for DROP.
	 */
	private static int getItemStart(a_2 indicator, int position) {
		int count = indicator.c();
		int selectedRadius = indicator.m();
		int strokeWidth = indicator.s();
		int spacing = indicator.h();

		int coordinate = 0;
		for (int i = 0; i < count; i++) {
			coordinate = coordinate + strokeWidth / 2 + selectedRadius;
			if (position == i) {
				return coordinate;
			}
			coordinate = coordinate + selectedRadius + spacing + strokeWidth / 2;
		}

		AnimationType animationType = indicator.b();
		if (animationType == AnimationType.DROP) {
			coordinate += selectedRadius * 2;
		}
		return coordinate;
	}

	/**
	 * The fixed cross-axis offset is the radius, or three radii with DROP: radius 6 gives 6, or 18
	 * with DROP.
	 */
	private static int getItemSpan(a_2 indicator) {
		int selectedRadius = indicator.m();
		AnimationType animationType = indicator.b();

		int coordinate = selectedRadius;
		if (animationType == AnimationType.DROP) {
			coordinate += selectedRadius * 2;
		}
		return coordinate;
	}

	/**
	 * Get x coordinate for given position
	 */
	public static int getXCoordinate(a_2 indicator, int position) {
		if (indicator == null) {
			return 0;
		}
		b_2 orientation = indicator.g();
		// The j() value is a base offset. In horizontal layout x varies per item; otherwise x is
		// the fixed cross-axis span.
		return indicator.j() + (orientation == b_2.HORIZONTAL ?
				getItemStart(indicator, position) : getItemSpan(indicator));
	}

	/**
	 * Get y coordinate for given position
	 */
	public static int getYCoordinate(a_2 indicator, int position) {
		if (indicator == null) {
			return 0;
		}
		b_2 orientation = indicator.g();
		return indicator.l() + (orientation == b_2.HORIZONTAL ? getItemSpan(indicator) : getItemStart(indicator, position));
	}
}
