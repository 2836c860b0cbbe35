/*
 * Exposes a ComponentHandler wrapping an Android Service through getService.
 */
package unnamed;

import android.app.Service;

public interface ServiceProvider
{
	ComponentHandler<Service> getService();
}
