/*
 * Hands out view ids: the platform generator on API 17 and later, and an atomic counter below
 * that.
 */
package app.indicator;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIds
{
	public static int generateViewId()
	{
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return generateIdCompat();
		}
		else
		{
			return View.generateViewId();
		}
	}

	private static final AtomicInteger nextId = new AtomicInteger(1);

	private static int generateIdCompat()
	{
		// A lost compare-and-set means another thread moved the counter, so the loop retries and
		// each caller gets a distinct value; past 0x00FFFFFF the counter wraps to 1.
		for (;;)
		{
			final int next = nextId.get();
			int newValue = next + 1;
			if (newValue > 0x00FFFFFF)
			{
				newValue = 1; // Roll over to 1, not 0.
			}
			if (nextId.compareAndSet(next, newValue))
			{
				return next;
			}
		}
	}
}
