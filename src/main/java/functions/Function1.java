/*
 * Declares a one-argument function: invoke takes a P1 and returns an R.
 */
package functions;

import base.BaseFunction;

public interface Function1<P1, R> extends BaseFunction<R> {
    R invoke(P1 arg1);
}
