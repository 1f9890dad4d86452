/*
 * Exposes the platform scroll friction, read once when the class loads, and a composer-based
 * helper that returns a decay spec built by z_2.a from a v_2 wrapping the current density.
 */
package androidx.compose.animation;

import android.view.ViewConfiguration;

import androidx.compose.animation.core.z_2;
import androidx.compose.ui.platform.j0_2;

import unit.Density;

public final class w_2
{
	private static final float a = ViewConfiguration.getScrollFriction();

	public static final float a() {
		return a;
	}

	public static final <T> androidx.compose.animation.core.x_2<T> b(androidx.compose.runtime.i_2 composer, int uiDecay)
	{
		composer.d(-903108490);
		Density density = (Density) composer.x(j0_2.d());
		Float densityFloat = density.getDensity();
		composer.d(-3686930);
		// The spec is rebuilt only when M returns true for the density or e returns the i_2.a.a()
		// sentinel. A new spec is passed to F and returned; otherwise the value from e is reused.
		boolean invalid = composer.M(densityFloat);
		Object cached = composer.e();
		if (invalid || cached == androidx.compose.runtime.i_2.a.a()) {
			androidx.compose.animation.core.x_2<T> value = (androidx.compose.animation.core.x_2)z_2.a(new v_2(density));
			composer.F(value);
			cached = value;
		}
		composer.J();
		androidx.compose.animation.core.x_2<T> decay = (androidx.compose.animation.core.x_2)cached;
		composer.J();
		return decay;
	}
}
