/*
 * Describes the outcome of a Bluetooth operation as an ErrorCode status, a map of string details
 * and an optional exception, with factory methods for common failure codes. toString formats all
 * three through FormatUtils and falls back to Object's default form if that formatting throws.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

import com.brivono.fs.trframework.ErrorCode;

import java.util.HashMap;
import java.util.Locale;

public class OperationResult {
	public Exception exception = null;
	
	public static OperationResult disconnected() {
		return new OperationResult(ErrorCode.Disconnected);
	}
	
	public static OperationResult failed(String methodName) {
		OperationResult operationResult = new OperationResult(ErrorCode.OperationFailed);
		operationResult.details.put("methodName", methodName);
		
		return operationResult;
	} 
	
	/**
	 * Returns null when status equals BluetoothGatt.GATT_SUCCESS, meaning there is no failure to
	 * report. Any other status yields OperationFailed with methodName and the status stored as
	 * text in details; for example, status 8 is stored as "8".
	 */
	public static OperationResult gattFailed(String methodName, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			OperationResult operationResult = new OperationResult(ErrorCode.OperationFailed);
			operationResult.details.put("methodName", methodName);
			operationResult.details.put("gattStatus", String.valueOf(status));
			
			return operationResult;
		}
		
		return null;
	}
	
	public static OperationResult notConnected() {
		return new OperationResult(ErrorCode.NotConnected);
	}
	
	public static OperationResult timeout() {
		return new OperationResult(ErrorCode.Timeout);
	}
	
	/**
	 * The reference is final but the map is mutable; the factory methods fill it after
	 * construction.
	 */
	public final HashMap<String, String> details = new HashMap<>();
	
	public ErrorCode status;
	
	public OperationResult(ErrorCode status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public ErrorCode getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		try {
			return String.format(Locale.US, "code: %s, details: %s, ex: %s", FormatUtils.describe(status), FormatUtils.describe(details), FormatUtils.describe(exception));
		} catch (Exception ex) {
			return super.toString();
		}
	}
}
