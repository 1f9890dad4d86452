/*
 * Provider that returns the one instance it was built with on every get. of rejects null with a
 * NullPointerException carrying the given message.
 */
package inject.providers;

public final class InstanceProvider<T> implements TypedProvider<T>, z2.a_2<T> {
    private final T instance;

    public static <T> TypedProvider<T> of(T instance) {
        return new InstanceProvider(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

    static {
        new InstanceProvider(null);
    }

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return this.instance;
    }
}
