/*
 * Lazily created singleton that forwards a, c and d to a delegate field, which starts as a new
 * b_2. The static executor returned by e sends each runnable to the singleton's a method.
 */
package androidx.arch.core.executor;

import java.util.concurrent.Executor;

public class a_2 extends c_2
{
	private static final Executor d;
	private static volatile a_2 c;

	static {
		d = new Executor() {
			@Override
			public void execute(Runnable runnable) {
				a_2.f().a(runnable);
			}
		};
		new Executor() {
			@Override
			public void execute(Runnable runnable) {
				a_2.f().d(runnable);
			}

		};
	}

	private c_2 b = new b_2();
	private c_2 a = b;

	private a_2() {}

	public static Executor e() {
		return d;
	}

	public static a_2 f() {
		if (c != null) {
			return c;
		}
		// Both null checks are needed: the volatile unlocked read skips locking once the instance
		// exists, and the locked re-check stops two racing threads from each creating one.
		synchronized (a_2.class) {
			if (c == null) {
				c = new a_2();

			}
			return c;
		}
	}


	@Override
	public void a(Runnable runnable) {
		a.a(runnable);
	}

	@Override
	public boolean c() {
		return a.c();
	}

	@Override
	public void d(Runnable runnable) {
		a.d(runnable);
	}
}
