/*
 * An interface that combines two parent interfaces and adds one method for logging a message
 * string.
 */
package unnamed;

public interface Loggable extends  BaseListener, Identifiable {

    void log(String message);
}
