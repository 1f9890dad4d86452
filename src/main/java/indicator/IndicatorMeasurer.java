/*
 * Computes the indicator view's measured size from config values and the parent's MeasureSpecs,
 * then writes the result back through config.a0 and config.G and also returns it as a Pair.
 */
package indicator;

import android.util.Pair;
import android.view.View;

import animation.AnimationType;

public class IndicatorMeasurer {

    public Pair<Integer, Integer> measure(com.rd.draw.data.a_2 config, int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = 0;
        int measureHeight = 0;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = config.c();
        int radius = config.m();
        int stroke = config.s();
        int padding = config.h();
        int viewPaddingLeft = config.j();
        int viewPaddingTop = config.l();
        int viewPaddingRight = config.k();
        int viewPaddingBottom = config.i();
        int diameter = 2 * radius;
        com.rd.draw.data.b_2 orientation = config.g();
        int width;
        int height;
        // Along the main axis, each item takes a diameter plus two strokes, with padding between
        // items; a count of 3 with radius 6, stroke 1 and padding 8 gives 36 + 6 + 16 = 58 by 13.
        // A count of 0 leaves both sizes at 0.
        if (count != 0) {
            width = diameter * count + 2 * stroke * count + padding * (count - 1);
            height = diameter + stroke;
            if (orientation == com.rd.draw.data.b_2.HORIZONTAL) {
                measureWidth = width;
                measureHeight = height;

            } else {
                measureWidth = height;
                measureHeight = width;

            }
        }

        // DROP doubles the extent across the main axis: height when horizontal, width when
        // vertical.
        if (config.b() == AnimationType.DROP) {
            if (orientation == com.rd.draw.data.b_2.HORIZONTAL) {
                measureHeight *= 2;

            } else {
                measureWidth *= 2;

            }
        }

        width = viewPaddingLeft + viewPaddingRight;
        height = viewPaddingTop + viewPaddingBottom;
        measureWidth = measureWidth + width;
        measureHeight = measureHeight + height;
        // EXACTLY takes the parent's size, AT_MOST caps the computed size at it, and UNSPECIFIED
        // keeps the computed size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            measureWidth = widthSize;

        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            measureWidth = Math.min(measureWidth, widthSize);

        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            measureHeight = heightSize;

        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            measureHeight = Math.min(measureHeight, heightSize);

        }

        if (measureWidth < 0) {
            measureWidth = 0;

        }

        if (measureHeight < 0) {
            measureHeight = 0;

        }

        config.a0(measureWidth);
        config.G(measureHeight);
        return new Pair<>(measureWidth, measureHeight);
    }
}
