package unnamed;

/**
 * Listener slot of a connection configuration and the framework's sync settings; nothing implements it.
 */
public interface ConnectionListener {
}
