/*
 * Wraps a Provider so its delegate runs once and the result is cached for every later get, with
 * locking for concurrent callers. Both factories avoid rewrapping what already caches.
 */
package inject.providers;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T>, z2.a_2<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile Object cachedValue = UNINITIALIZED;
    private volatile Provider<T> delegate;

    private ScopedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * A delegate that already implements a_2 is returned as is; otherwise it is null-checked and
     * wrapped.
     */
    public static <P extends Provider<T>, T> z2.a_2<T> of(P delegate) {
        if (delegate instanceof z2.a_2) {
            return (z2.a_2) delegate;
        }
        return new ScopedProvider(Preconditions.checkNotNull(delegate));
    }

    /**
     * Returns an existing ScopedProvider unchanged, so wrapping twice adds no second cache layer.
     */
    public static <P extends Provider<T>, T> Provider<T> wrap(P delegate) {
        Preconditions.checkNotNull(delegate);
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }

    /**
     * Values counting as unset are UNINITIALIZED and any SentinelValue. A set value must be the
     * same object as the new one, else this throws; that happens when delegate.get reentered get
     * and stored a different result.
     */
    public static Object checkNotDifferent(Object cachedValue, Object newValue) {
        boolean alreadySet;
        if (!(cachedValue == UNINITIALIZED || (cachedValue instanceof SentinelValue))) {
            alreadySet = true;
        } else {
            alreadySet = false;
        }
        if (alreadySet && cachedValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + cachedValue + " & " + newValue + ". This is likely due to a circular dependency.");
        }
        return newValue;
    }

    @Override
    public T get() {
        // double-checked locking: the delegate is invoked at most once
        Object result = this.cachedValue;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.cachedValue;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    this.cachedValue = checkNotDifferent(this.cachedValue, result);
                    // Dropping the delegate after first use releases it for collection; later
                    // calls return the cached value and never touch the delegate.
                    this.delegate = null;
                }
            }
        }
        return (T) result;
    }
}
