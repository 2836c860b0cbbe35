package unnamed;

/**
 * Session data handed to a sync request; the framework never assigns one.
 */
public class SessionData {
}
