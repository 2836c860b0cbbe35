/*
 * Lists six error kinds; the constructor drops each constant's integer argument.
 */
package com.brivono.fs.trframework;

public enum ErrorCode {
	
	Timeout(1),
	NotConnected(2),
	OperationFailed(3),
	ConnectionFailed(4),
	Disconnected(5),
	InvalidParam(6);
	
	
	private ErrorCode(int code) {
	}
	
	
}
