package unnamed;

import java.util.Map;

import javax.inject.Provider;

/**
 * Injects an instance with the subcomponent bound to its class, made fresh by that class's
 * factory provider. A class with no binding is an error.
 */
public final class DispatchingInjector<T> implements Optional<T> {
    private final Map<Class<? extends T>, Provider<Injector.Factory<? extends T>>> factories;

    DispatchingInjector(Map<Class<? extends T>, Provider<Injector.Factory<? extends T>>> factories) {
        this.factories = factories;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void inject(T instance) {
        Provider<Injector.Factory<? extends T>> provider = factories.get(instance.getClass());
        if (provider == null) {
            throw new IllegalArgumentException("No injector factory bound for " + instance.getClass().getName());
        }
        ((Injector.Factory<T>) provider.get()).create(instance).inject(instance);
    }
}
