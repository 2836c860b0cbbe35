package unnamed;

/**
 * Injects the members of one instance (the role of dagger-android's AndroidInjector).
 */
public interface Optional<T> {
    void inject(T instance);
}
