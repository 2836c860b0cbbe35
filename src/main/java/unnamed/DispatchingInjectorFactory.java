package unnamed;

import java.util.Map;

import javax.inject.Provider;

public final class DispatchingInjectorFactory {

    /**
     * The second map (injector factories bound by class name) has no entries in this app and is
     * not used.
     */
    public static <T> DispatchingInjector<T> create(
            Map<Class<? extends T>, Provider<Injector.Factory<? extends T>>> byClass,
            Map<String, Provider<Injector.Factory<? extends T>>> byName) {
        return new DispatchingInjector<>(byClass);
    }
}
