/*
 * A checked exception that wraps a cause together with an integer code, which callers read back
 * through getCode.
 */
package unnamed;

public class CodedException extends Exception {

    public final int code;

    public CodedException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
