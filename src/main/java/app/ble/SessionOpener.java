package app.ble;

import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;

/**
 * Opens Seos sessions with the endpoint's applet.
 */
public interface SessionOpener {

    Session openSession(SessionParameters parameters) throws SessionException;
}
