package app.core2;

/**
 * Callback receiving an {@link Identifier} and a boolean value.
 */
public interface BoolCallback {

    /**
     * @param id    Identifier passed to the callback.
     * @param value Boolean value passed to the callback.
     */
    void accept(Identifier id, boolean value);
}
