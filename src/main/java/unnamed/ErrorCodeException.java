/*
 * Checked exception whose public code is set by both constructors; only the second also sets a
 * message.
 */
package unnamed;

/**
 * Exception carrying a numeric error code.
 */
public class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
