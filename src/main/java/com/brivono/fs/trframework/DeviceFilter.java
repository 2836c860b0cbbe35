package com.brivono.fs.trframework;

/**
 * Used for filtering out devices
 */
public interface DeviceFilter {

	/**
	 * Tells how to handle a device
	 * <br><br>
	 * Options are: <br>
	 * <ul>
	 * <li><b>Discover</b> - Discover the device</li>
	 * <li><b>IgnoreOnce</b> - Ignore the device this time</li>
	 * <li><b>IgnoreForever</b> - Always ignore the device</li>
	 * </ul>
	 */
	enum FilterResult {
		
		IgnoreOnce,
		IgnoreForever,
		Discover;
	}
	
	/**
	 * Called for each scanned device; the result decides whether to discover it, skip it this
	 * time, or always skip it.
	 */
	FilterResult filter(UUPeripheral device);
}
