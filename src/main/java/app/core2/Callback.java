package app.core2;

/**
 * Callback receiving an {@link Identifier}.
 */
public interface Callback {

    /**
     * @param obj Identifier passed to the callback.
     */
    void accept(Identifier obj);
}
