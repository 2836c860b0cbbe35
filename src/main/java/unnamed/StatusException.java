/*
 * Unchecked exception carrying an integer error code, which is zero when none is given.
 */
package unnamed;

public class StatusException extends RuntimeException {

    public int errorCode;

    public StatusException()
    {
        this.errorCode = 0;
    }

    public StatusException(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return this.errorCode;
    }
}
