/*
 * Fills splineX and splineY with m + 1 samples of two cubic curves. For each i from 0 to m - 1 it
 * bisects a parameter t in [0, 1] until one cubic equals i/m within 1e-5, then stores the other
 * cubic at that t. The Y pass swaps which cubic is solved and which is stored.
 */
package androidx.compose.animation;

public final class u_2 {
	public static final void a(float[] splineX, float[] splineY, int m) {
		b(splineX, splineY, m);
	}

	// Bisection search per sample point; the lower bounds carry over between points.
	private static final void b(float[] splineX,float[] splineY,int m) {
		// For m = 0 the sampling is skipped and both arrays get 1 at index 0; a negative m fails
		// at the final writes with an index exception.
		if (m > 0) {
			float leftX = 0.0f;
			float rightX = 1.0f;
			float leftY = 0.0f;
			float rightY = 1.0f;
			int i = 0;
			while (true) {
				int i2 = i + 1;
				float fi = ((float) i) / ((float) m);
				while (true) {
					float midX  = ((rightX - leftX) / 2) + leftX;
					float oneMinusX = 1 - midX;
					float coord = midX * 3 * oneMinusX;
					float cubeX = midX * midX * midX;
					// With t = midX this is 3t(1-t)^2*0.175 + 3t^2(1-t)*0.35 + t^3, going from 0
					// at t = 0 to 1 at t = 1; t = 0.5 gives 0.321875.
					float xi = (((oneMinusX * 0.175f) + (midX * 0.35000002f)) * coord + cubeX);
					if (Math.abs(xi - fi) < 0.00001)  {
						// The stored value is 3t(1-t)^2*0.5 + 3t^2(1-t) + t^3 at the same t, so t
						// = 0.5 stores 0.6875.
						splineX[i] = (coord * ((oneMinusX * 0.5f) + midX) + cubeX);
						break;
					} else if (xi > fi) {
						rightX = midX;
					} else {
						leftX = midX;
					}
				}
				while (true) {
					float midY  = ((rightY - leftY) / 2) + leftY;
					float oneMinusY = 1 - midY;
					float coord = midY * 3 * oneMinusY;
					float cubeY = midY * midY * midY;
					// This is the cubic that the X pass stores; the value stored below is the
					// cubic that the X pass solves.
					float yi = (((oneMinusY * 0.5f) + (midY)) * coord + cubeY);
					if (Math.abs(yi - fi) < 0.00001)  {
						splineY[i] = (coord * ((oneMinusY * 0.175f) + (midY * 0.35000002f)) + cubeY);
						break;
					} else if (yi > fi) {
						rightY = midY;
					} else {
						leftY = midY;
					}
				}

				if (i2 >= m) {
					break;
				}

				i = i2;
				// Only the upper bounds reset; keeping the lower bounds works because the next
				// target (i+1)/m is larger.
				rightX = 1.0f;
				rightY = 1.0f;
			}
		}
		// Both arrays need at least m + 1 entries, and the last sample is pinned to exactly 1.
		splineY[m] = 1.0f;
		splineX[m] = splineY[m];

	}
}
