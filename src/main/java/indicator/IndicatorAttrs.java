/*
 * Reads the indicator's styled attributes from XML and writes them, defaulted and clamped, into
 * the config object given to the constructor. readAttrs obtains one TypedArray, runs the pager,
 * color, animation and shape readers in that order, then recycles it. The order matters:
 * readShapeAttrs compares config.b() with FILL only after readAnimationAttrs has passed the parsed
 * animation type to config.B. Stored integers become enum values through two switch helpers that
 * fall back to NONE or Auto for unknown values.
 */
package indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import animation.AnimationType;
import res.IndicatorStyleable;
import utils.DensityUtils;

public class IndicatorAttrs {
    private com.rd.draw.data.a_2 config;

    public IndicatorAttrs(com.rd.draw.data.a_2 config) {
        this.config = config;
    }

    /**
     * Maps the stored integer to an AnimationType; 1 to 9 each pick one type, while 0 and any
     * other value (say 12 or -1) give NONE.
     */
    private AnimationType toAnimationType(int typeInt) {
        switch (typeInt) {
            case 1:
                return AnimationType.COLOR;

            case 2:
                return AnimationType.SCALE;

            case 3:
                return AnimationType.WORM;

            case 4:
                return AnimationType.SLIDE;

            case 5:
                return AnimationType.FILL;

            case 6:
                return AnimationType.THIN_WORM;

            case 7:
                return AnimationType.DROP;

            case 8:
                return AnimationType.SWAP;

            case 9:
                return AnimationType.SCALE_DOWN;

            case 0:
            default:
                return AnimationType.NONE;
        }
    }

    /**
     * 0 gives On and 1 gives Off; 2 and every other value give Auto.
     */
    private com.rd.draw.data.c_2 toVisibilityType(int typeInt) {
        switch (typeInt) {
            case 0:
                return com.rd.draw.data.c_2.On;

            case 1:
                return com.rd.draw.data.c_2.Off;

            case 2:
                return com.rd.draw.data.c_2.Auto;

            default:
                return com.rd.draw.data.c_2.Auto;
        }
    }

    private void readAnimationAttrs(TypedArray typedArray) {
        boolean isInteractive = typedArray.getBoolean(IndicatorStyleable.interactiveAnimation, false);
        // The default is 350 when the attribute is absent, and a negative value such as -100
        // becomes 0 below.
        long animationDuration = (long) typedArray.getInt(IndicatorStyleable.animationDuration, 350);

        if (animationDuration < 0) {
            animationDuration = 0;

        }

        int animationValue = typedArray.getInt(IndicatorStyleable.animationType, AnimationType.NONE.ordinal());
        AnimationType animationType = this.toAnimationType(animationValue);
        // The default is Off's ordinal, which goes through the same integer switch as a value read
        // from XML.
        int visibilityValue = typedArray.getInt(IndicatorStyleable.visibility, com.rd.draw.data.c_2.Off.ordinal());
        com.rd.draw.data.c_2 visibilityType = this.toVisibilityType(visibilityValue);
        boolean autoToScroll = typedArray.getBoolean(IndicatorStyleable.autoVisibility, false);
        // The default is 3000, widened to long when it is stored.
        int scrollDuration = typedArray.getInt(IndicatorStyleable.scrollDuration, 3000);
        this.config.A(animationDuration);
        this.config.J(isInteractive);
        this.config.B(animationType);
        this.config.S(visibilityType);
        this.config.F(autoToScroll);
        this.config.I((long) scrollDuration);
    }

    /**
     * Defaults are white with 0x33 alpha for unselected items and opaque white for the selected
     * one.
     */
    private void readColorAttrs(TypedArray typedArray) {
        int defaultUnselectedColor = Color.parseColor("#33ffffff");
        int defaultSelectedColor = Color.parseColor("#ffffff");
        int unselectedColor = typedArray.getColor(IndicatorStyleable.indicatorUnselectedColor, defaultUnselectedColor);
        int selectedColor = typedArray.getColor(IndicatorStyleable.indicatorSelectedColor, defaultSelectedColor);
        this.config.Y(unselectedColor);
        this.config.U(selectedColor);
    }

    private void readPagerAttrs(TypedArray typedArray) {
        // Without this attribute the id is -1, and RTL mode defaults to true.
        int viewPagerId = typedArray.getResourceId(IndicatorStyleable.viewPagerId, -1);
        boolean isRtl = typedArray.getBoolean(IndicatorStyleable.rtlMode, true);
        boolean isDynamicVisibility = typedArray.getBoolean(IndicatorStyleable.dynamicVisibility, false);
        int count = typedArray.getInt(IndicatorStyleable.indicatorCount, -1);
        int selectedPosition = 0;
        // A missing count (-1) becomes 3 items.
        if (count == -1) {
            count = 3;

        }

        // Clamps the position into the item range; with a count of 3, a value of 5 becomes 2 and
        // -4 becomes 0. With a count of 0 the upper bound is skipped, so any non-negative value is
        // kept.
        int selectedValue = typedArray.getInt(IndicatorStyleable.selectedPosition, 0);
        if (selectedValue < 0) {
            selectedPosition = 0;

        } else if (count > 0 && selectedValue > count - 1) {
            selectedPosition = count - 1;

        } else {
            selectedPosition = selectedValue;

        }

        this.config.Z(viewPagerId);
        this.config.C(isRtl);
        this.config.E(isDynamicVisibility);
        this.config.D(count);
        // The same clamped position goes to all three setters, so they start out equal.
        this.config.V(selectedPosition);
        this.config.W(selectedPosition);
        this.config.K(selectedPosition);
    }

    private void readShapeAttrs(TypedArray typedArray) {
        int orientationValue = typedArray.getInt(IndicatorStyleable.indicatorOrientation, com.rd.draw.data.b_2.HORIZONTAL.ordinal());
        // 0 selects HORIZONTAL and any other value selects VERTICAL.
        com.rd.draw.data.b_2 orientation = orientationValue == 0 ? com.rd.draw.data.b_2.HORIZONTAL : com.rd.draw.data.b_2.VERTICAL;
        // The defaults are 6dp for the radius and 8dp for the padding, converted to pixels and
        // truncated to int; negative values become 0.
        int radius = (int) typedArray.getDimension(IndicatorStyleable.indicatorRadius, (float) DensityUtils.dpToPx(6));
        if (radius < 0) {
            radius = 0;

        }

        int padding = (int) typedArray.getDimension(IndicatorStyleable.indicatorPadding, (float) DensityUtils.dpToPx(8));
        if (padding < 0) {
            padding = 0;

        }

        float scaleFactor = typedArray.getFloat(IndicatorStyleable.scaleFactor, 0.7F);
        // Keeps the scale factor in [0.3, 1.0]; 1.5 becomes 1.0 and 0.1 becomes 0.3.
        if (scaleFactor < 0.3F) {
            scaleFactor = 0.3F;

        } else if (scaleFactor > 1.0F) {
            scaleFactor = 1.0F;

        }

        int stroke = (int) typedArray.getDimension(IndicatorStyleable.indicatorStroke, (float) DensityUtils.dpToPx(1));
        // Caps the stroke (1dp by default) at the radius; a radius of 4px with a stroke of 6px
        // gives a stroke of 4px.
        if (stroke > radius) {
            stroke = radius;

        }

        // The stroke is stored only for FILL animation; every other type stores 0.
        int scaleStroke = 0;
        if (this.config.b() == AnimationType.FILL) {
            scaleStroke = stroke;

        }

        this.config.R(radius);
        this.config.L(orientation);
        this.config.M(padding);
        this.config.T(scaleFactor);
        this.config.X(scaleStroke);
    }

    public void readAttrs(Context context, AttributeSet attrs) {
        // Uses no default style attribute and no default style resource; the array is recycled
        // only after all four readers have finished with it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, IndicatorStyleable.attributes, 0, 0);
        this.readPagerAttrs(typedArray);
        this.readColorAttrs(typedArray);
        this.readAnimationAttrs(typedArray);
        this.readShapeAttrs(typedArray);
        typedArray.recycle();
    }
}
