package unnamed;

/** Exception carrying a message string; the base of the cipher failures. */
public class BaseString extends Exception {
    public BaseString(String content) {
        super(content);
    }
}
