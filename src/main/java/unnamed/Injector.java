package unnamed;

/**
 * An injector made for one instance by its Factory (a subcomponent).
 */
public interface Injector<T> extends Optional<T> {

    interface Factory<T> {
        Injector<T> create(T instance);
    }
}
