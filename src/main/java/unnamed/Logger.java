package unnamed;

/**
 * Logger2 under the name some callers use.
 */
public class Logger extends Logger2 {
}
