package unnamed;

/**
 * Thrown when data from the server or a file cannot be used.
 */
public class DataException extends Exception {
}
