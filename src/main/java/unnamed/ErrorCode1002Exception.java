/*
 * Exception carrying the fixed error code 1002, optionally with a message.
 */
package unnamed;

public class ErrorCode1002Exception extends ErrorCodeException {
	public ErrorCode1002Exception() {
		super(1002);
	}

	public ErrorCode1002Exception(String errorMessage) {
		super(1002, errorMessage);
	}
}
