/*
 * Types a six-parameter function returning R; it declares no method beyond BaseFunction.
 */
package functions;

import base.BaseFunction;

public interface Function6<P1, P2, P3, P4, P5, P6, R> extends BaseFunction<R> {
}
