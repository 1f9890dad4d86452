/*
 * Declares a two-argument function: invoke takes P1 and P2 and returns R.
 */
package functions;

import base.BaseFunction;

public interface Function2<P1, P2, R> extends BaseFunction<R> {
    R invoke(P1 arg1, P2 arg2);
}
