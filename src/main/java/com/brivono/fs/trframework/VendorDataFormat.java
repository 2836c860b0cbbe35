package com.brivono.fs.trframework;

/**
 * Beacon Vendor Data format type values.
 */
public enum VendorDataFormat {

	/**
	 * Beacon vendor data format for Supra beacons.
	 */
	TRBrokerAdvertisementVendorDataFormatSupra(0x01),
	
	/**
	 * Beacon vendor data format for Supra event counter.
	 */	
	TRBrokerAdvertisementVendorDataFormatEventCounter(0x02),
	
	/**
	 * Beacon vendor data format for Supra event data.
	 */
	TRBrokerAdvertisementVendorDataFormatEventData(0x03),
	
	/**
	 * Beacon vendor data format value for undefined/unknown formats.
	 */
	TRBrokerAdvertisementVendorDataFormatUndefined(0xFF);

	
	public int code;
	
	private VendorDataFormat(int code) {
		this.code = code;
	}

	
	public int getCode() {
		return code;
	}
	
	
	/**
	 * Returns null, not the Undefined constant, for a code that matches no value, so callers must
	 * handle null. Only 0xFF maps to Undefined.
	 */
	public static VendorDataFormat fromCode(int code) {
		for (VendorDataFormat vdf : VendorDataFormat.values()) {
			if (vdf.getCode() == code) {
				return vdf;
			}
		}
		return null;
	}


}
