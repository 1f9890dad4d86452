/*
 * Declares a three-argument function: invoke takes P1 through P3 and returns R.
 */
package functions;

import base.BaseFunction;

public interface Function3<P1, P2, P3, R> extends BaseFunction<R> {
    R invoke(P1 arg1, P2 arg2, P3 arg3);
}
