/*
 * Static null guards: checkSet throws IllegalStateException naming the class. The other two throw
 * NullPointerException through Objects.requireNonNull and otherwise return their argument.
 */
package inject.providers;

import java.util.Objects;

public final class Preconditions {
    public static <T> void checkSet(T instance, Class<T> cls) {
        if (instance == null) {
            throw new IllegalStateException(cls.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }
}
