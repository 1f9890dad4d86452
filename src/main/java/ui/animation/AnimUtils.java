/*
 * Shared interpolator instances plus float and int linear interpolation helpers for animations.
 */
package ui.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class AnimUtils {
    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator INTERPOLATOR_B = new s1.b_2();
    public static final TimeInterpolator INTERPOLATOR_C = new s1.a_2();
    public static final TimeInterpolator INTERPOLATOR_D = new s1.c_2();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Maps value from [min, max] onto [a, b], clamping outside the range. For example, a=0, b=100,
     * min=10, max=20 and value=15 give t=0.5 and return 50.
     */
    public static float lerpClamped(float a, float b, float min, float max, float value) {
        if (value < min) {
            return a;
        }
        if (value > max) {
            return b;
        }
        return lerp(a, b, (value - min) / (max - min));
    }

    public static int lerpInt(int a, int b, float t) {
        // Rounds to the nearest int with halves going up, e.g. lerpInt(0, 10, 0.25f) is 0 +
        // round(2.5) = 3.
        return a + Math.round(t * (b - a));
    }

    public static float lerp(float a, float b, float t) {
        return a + ((b - a) * t);
    }
}
