/*
 * Represents a scanned Bluetooth peripheral whose advertisement may carry broker identity data.
 * parseManufacturingData first resets the identity fields to -1. When the broker service UUID is
 * advertised and the data has at least two bytes, it parses element records from offset 2, and
 * readElements copies serial number, flags and device type from them. finishParsing, after the
 * superclass step, calls parseFriendlyName, which can fill the serial number and secondary id from
 * a name shaped "<serial>.<secondary id>". The payload and counter getters each return the first
 * element record of their type.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.FormatUtils;
import unnamed.AppLogger;
import unnamed.IntFieldRecord;
import unnamed.BrokerInfoRecord;
import unnamed.PayloadRecord;
import unnamed.ByteBlockRecord;
import unnamed.ElementParser;
import unnamed.NumberUtils;

public class BrokerPeripheral extends UUPeripheral {
	
	/**
	 * The value -1 marks an unknown identity after parseManufacturingData, and isFullyIdentified
	 * tests for it.
	 */
	public long serialNumber;
	public long secondaryId;
	public int flags;
	public int deviceType;
	
	public ArrayList<ByteBlockRecord> elements;
	
	//region Getters / Setters
	public void setSecondaryId(long secondaryId) { this.secondaryId = secondaryId; }
	public final boolean hasFlag(int flag) { return NumberUtils.isBitSet(flags, flag); }
	public final int getDeviceType() { return deviceType; }
	public final long getSerialNumber() { return serialNumber; }
	public final long getSecondaryId() { return secondaryId; }
	public boolean hasFlag2() { return hasFlag(2); }
	public boolean hasFlag1() { return hasFlag(1); }
	public boolean hasFlag4() { return hasFlag(4); }
	public boolean hasFlag128() { return hasFlag(128); }

    /**
     * A serial number of 0 still counts here, because only the -1 marker is treated as unknown.
     */
    public boolean isFullyIdentified() {
        return serialNumber != -1 && secondaryId != -1;
    }
	//endregion Getters / Setters

    @Override
    public void finishParsing() {
        super.finishParsing();
        parseFriendlyName();
    }

    public byte[] getPayload() {
		if (elements != null) {
			// Returns the first PayloadRecord found, or null when there are no elements or no such
			// record.
			for (ByteBlockRecord rec : elements) {
				if(rec instanceof PayloadRecord) {
					return ((PayloadRecord) rec).payload;
				}
			}
		}
		
		return null;
	}
	
	public Integer getCounter() {
		if (elements != null) {
			for (ByteBlockRecord rec : elements) {
				if(rec instanceof IntFieldRecord) {
					return ((IntFieldRecord) rec).parsedValue;
				}
			}
		}

		return null;
	}

	public final boolean hasBrokerServiceUuid() {
		return hasServiceUuid("A7FE");
	}

    /**
     * Is this actually a Broker device?
     */
    public boolean isBrokerDevice() {
        return hasBrokerServiceUuid();
    }

    //region Parsing Methods
	public final void parseFriendlyName() {
		try {
			String name = getName();

			if(name == null || name.length() <= 0)
				return;
			
			// Friendly name is expected as "<serial>.<secondary id>"
			String[] parts = name.split("\\.");

			// For example, "1234.ABCD" splits into two parts, while a name with no dot or with
			// several dots leaves every field unchanged.
			if(parts.length != 2)
				return;
			
			// Set serial number
			if(serialNumber <= 0) {
				serialNumber = NumberUtils.parseLong(parts[0], 10, 0);
				AppLogger.debug(getClass(), "parseFriendlyName",
						getAddress() + " - " + name +
								", Serial number was not set, parsed from friendly name, now is: " + serialNumber);
			}
			
			// Set secondary ID
			byte[] vals = NumberUtils.toByteArray(parts[1]);
		
			// The secondary id is read as an unsigned 32-bit value from offset 0, and a shorter
			// array leaves it unchanged.
			if(vals != null && vals.length >= 4) {
				secondaryId = ByteUtils2.readUInt32(1, vals, 0);
			}
			
		} catch(Exception e) {
			// Any exception is only logged, and fields set before the failure keep their new
			// values.
			AppLogger.debugWithCause(BrokerPeripheral.class, "parseFriendlyName", "Error parsing friendly name", e);
		}
	}
	
	public final void readElements() {
		if(elements != null) {
			// Invalid records are skipped, and a later valid BrokerInfoRecord overwrites values
			// taken from an earlier one.
			for(ByteBlockRecord r : elements) {
				if(r.valid) {
					
					if (r instanceof BrokerInfoRecord) {
						BrokerInfoRecord br = (BrokerInfoRecord) r;
						serialNumber = br.serialNumber;
						flags = br.flags;
						deviceType = br.deviceType;
					}
				}
			}
		}
	}
	//endregion Parsing Methods

	//region Overrides
	@Override
	public void parseManufacturingData(byte[] data) {
        // Resetting first keeps values from a previous advertisement from surviving when this one
        // fails to parse.
        serialNumber = -1L;
        secondaryId = -1L;
        flags = -1;
        deviceType = -1;
        elements = null;
		
		if(hasBrokerServiceUuid()) {

			if(data.length >= 2) {
				ByteUtils2.readUInt16(1, data, 0);
				
				// The first two bytes are skipped, and element parsing starts at offset 2.
				elements = ElementParser.parse(data, 2);

				// Pull out broker information
				readElements();

			} else {
				AppLogger.debug(BrokerPeripheral.class,
						"parseManufacturingData", getAddress() + " - " + getName() + ", MFG Data Length too short!");
			}
			
		} else {
			AppLogger.debug(BrokerPeripheral.class,
					"parseManufacturingData", getAddress() + " - " + getName() + " does not have Broker Service UUID");
		}
	}
	
	@Override
	public String toString() {
		String str;
		
		try {
			// With %x, an unknown secondary id of -1 prints as ffffffffffffffff. If formatting
			// fails, the superclass string is used instead.
			str = String.format(Locale.US,
					"%s, %s, %d, %s, %d, %x",
					getAddress(), 
					getName(), 
					getRssi(),
					FormatUtils.toHexString(getScanRecord()),
					serialNumber,
					secondaryId);
		} catch(Exception e) {
			str = super.toString();
		}
		
		return str;
	}
	//endregion Overrides

    //region Constructors
	public BrokerPeripheral() {
	}

	/**
	 * Full Constructor
	 * @param device Scanned device
	 * @param rssi Signal strength
	 * @param scanRecord byte values representing the raw device advertisement data
	 */
	public BrokerPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
		super(device, rssi, scanRecord);
	}
    //endregion Constructors
}
