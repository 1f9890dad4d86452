/*
 * Declares a function that takes no arguments; invoke returns an R.
 */
package functions;

import base.BaseFunction;

public interface Function0<R> extends BaseFunction<R> {

    R invoke();
}
