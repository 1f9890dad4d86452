/*
 * Types an eight-parameter function returning R; it declares no method beyond BaseFunction.
 */
package functions;

import base.BaseFunction;

public interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> extends BaseFunction<R> {
}
