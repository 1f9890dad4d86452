package app.core2;

/**
 * Callback receiving an {@link Identifier} and a CharSequence value.
 */
public interface CharSequenceCallback {

    /**
     * @param id    Identifier passed to the callback.
     * @param value CharSequence value passed to the callback.
     */
    void accept(Identifier id, CharSequence value);
}
