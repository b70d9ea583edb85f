package app.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A provider that asks its delegate only once and then returns the same instance every time.
 *
 * <p>Creation is guarded with double-checked locking, so only one instance is made even when
 * several threads ask at the same time.
 */
public final class SingletonProvider<T> implements Provider<T> {

    /**
     * A private sentinel, so a null from the delegate is cached as a real instance.
     */
    private static final Object UNINITIALIZED = new Object();

    /** The delegate provider. Set to null once the instance has been created. */
    private volatile Provider<T> provider;

    /** The created instance, or {@link #UNINITIALIZED} until it has been created. */
    private volatile Object instance = UNINITIALIZED;

    /** Instances are only created through {@link #scoped}. */
    private SingletonProvider(Provider<T> provider) {
        this.provider = provider;
    }

    /**
     * Returns a provider that remembers the instance given by the delegate provider. A provider that
     * is already a SingletonProvider is returned as it is.
     *
     * @param provider Provides the unscoped instance.
     */
    public static <P extends Provider<T>, T> Provider<T> scoped(P provider) {
        Preconditions.checkNotNull(provider);
        // Wrapping again would only add a second lock around the same cache.
        if (provider instanceof SingletonProvider<?>) {
            return provider;
        }
        return new SingletonProvider<>(provider);
    }

    /**
     * Returns the current instance. If previousInstance is already set, it must be the same as the
     * current instance.
     *
     * @param previousInstance the instance stored so far
     * @param currentInstance the newly computed instance
     * @throws IllegalStateException if an instance was already stored and differs from the new one
     */
    public static Object resolveScoped(Object previousInstance, Object currentInstance) {
        // Identity comparison: an equal but distinct object still counts as different.
        boolean scopedProviderInitialized = previousInstance != UNINITIALIZED;
        if (scopedProviderInitialized && previousInstance != currentInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + previousInstance
                            + " & "
                            + currentInstance
                            + ". This is likely due to a circular dependency.");
        }
        return currentInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Only a volatile read on the fast path. The lock is taken only while uninitialized.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Read again under the lock, because another thread may have stored the instance
                // while this one waited.
                result = instance;
                if (result == UNINITIALIZED) {
                    // If this throws, instance stays UNINITIALIZED and provider is kept, so the
                    // next get() tries again.
                    result = provider.get();
                    // The lock is reentrant, so provider.get() may call back into get() on this
                    // thread. The inner call stores first, and resolveScoped then checks that both
                    // results are the same object.
                    instance = resolveScoped(instance, result);
                    // The delegate is no longer needed once the instance is stored.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
