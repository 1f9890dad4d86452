package app.core2;

/**
 * Empty {@link Identifier} singleton.
 */
public final class NullSink implements Identifier {

    public static final NullSink INSTANCE = new NullSink();

    /**
     * The private constructor keeps INSTANCE the only NullSink, so callers may compare it by
     * identity.
     */
    private NullSink() {
        // no op
    }
}
