/*
 * Injects a PortalWebViewActivity through a Builder that must get the activity before building the
 * component.
 */
package unnamed;

import com.zenlatia.ui.PortalWebViewActivity;

/**
 * Injects one PortalWebViewActivity; its Builder is seeded with the activity.
 */
public interface PortalWebViewSubcomponent extends Injector<PortalWebViewActivity> {

    abstract class Builder implements Injector.Factory<PortalWebViewActivity> {
        public abstract void seedInstance(PortalWebViewActivity activity);

        public abstract PortalWebViewSubcomponent build();

        @Override
        public Injector<PortalWebViewActivity> create(PortalWebViewActivity instance) {
            // The seed has to come before build() so the built component holds this activity.
            seedInstance(instance);
            return build();
        }
    }
}
