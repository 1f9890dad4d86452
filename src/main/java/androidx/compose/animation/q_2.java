/*
 * Abstract base that implements four methods of the layout q_2 interface by passing this to the
 * matching static helper in its a_2 companion, leaving the rest to subclasses.
 */
package androidx.compose.animation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class q_2 implements androidx.compose.ui.layout.q_2
{
	@Override
	public boolean A(Function1<? super androidx.compose.ui.f_2.c_2, Boolean> predicate) {
		return androidx.compose.ui.layout.q_2.a_2.a(this, predicate);
	}

	@Override
	public <R> R S(R initial, Function2<? super androidx.compose.ui.f_2.c_2, ? super R, ? extends R> operation) {
		return androidx.compose.ui.layout.q_2.a_2.c(this, initial, operation);
	}

	@Override
	public androidx.compose.ui.f_2 s(androidx.compose.ui.f_2 other) {
		return androidx.compose.ui.layout.q_2.a_2.d(this, other);
	}

	/**
	 * Unlike S, which takes an element-first operation and goes to helper c, x takes an
	 * accumulator-first operation and goes to helper b.
	 */
	@Override
	public <R> R x(R initial, Function2<? super R, ? super androidx.compose.ui.f_2.c_2, ? extends R> operation) {
		return androidx.compose.ui.layout.q_2.a_2.b(this, initial, operation);
	}
}
