/*
 * Adapts a seed-then-build builder to Injector.Factory for MainActivity.
 */
package unnamed;

import com.zenlatia.ui.MainActivity;

/**
 * Injects one MainActivity; its Builder is seeded with the activity.
 */
public interface MainActivitySubcomponent extends Injector<MainActivity> {

    abstract class Builder implements Injector.Factory<MainActivity> {
        public abstract void seedInstance(MainActivity activity);

        public abstract MainActivitySubcomponent build();

        @Override
        public Injector<MainActivity> create(MainActivity instance) {
            // create seeds the activity before building, so the built component holds it.
            seedInstance(instance);
            return build();
        }
    }
}
