/*
 * Static helpers that pack and unpack unsigned integers, BCD digits, fixed-length strings, flag
 * bits and RTC timestamps in byte arrays. Write methods return the number of bytes written so
 * callers can advance an index through a buffer. The fixed-width integer writers check the value
 * range and throw IllegalArgumentException with text from outOfBoundsMessage. The index-based
 * methods leave array bounds to the caller, so an index too near the end throws an index
 * exception.
 */
package com.brivono.fs.trframework;

import unnamed.AppLogger;
import unnamed.DateTimeUtils;
import unnamed.NumberUtils;
import unnamed.UInt32Reader;

/**
 * Byte array helpers. A byteOrder of 0 puts the least significant byte first,
 * any other value puts the most significant byte first.
 */
public final class ByteUtils2 {
	
	/**
	 * Anything other than exactly three bytes, including null, gives 0, so a zero result does not
	 * tell bad input from a real zero. Example: {0x01, 0x02, 0x03} gives 197121 (0x030201) with
	 * byteOrder 0 and 66051 (0x010203) otherwise.
	 */
	public static final int readUInt24(int byteOrder, byte[] bytes) {
		if (bytes != null && bytes.length == 3) {
			int result = 0;
			if (byteOrder == 0) {
				result |= ((bytes[0] & 0xff) << 0);
				result |= ((bytes[1] & 0xff) << 8);
				result |= ((bytes[2] & 0xff) << 16);
			}
			else {
				result |= ((bytes[2] & 0xff) << 0);
				result |= ((bytes[1] & 0xff) << 8);
				result |= ((bytes[0] & 0xff) << 16);
			}
			result &= 0xffffff;
			return result;
		}
		return 0;
	}
	
	/**
	 * Copies three bytes from index into a scratch array first, so a source too short throws from
	 * System.arraycopy instead of returning 0.
	 */
	public static final int readUInt24At(int byteOrder, byte[] bytes, int index) {
		byte[] bytes24 = new byte[3];
		copyBytes(bytes, index, bytes24, 0, bytes24.length);
		return readUInt24(byteOrder, bytes24);
	}
	
	/**
	 * Converts a 16-bit integer to a 2 byte uint16_t value, using the specified endianness.
	 * @throws IllegalArgumentException
	 */
	public static final int writeUInt16(int byteOrder, byte[] bytes, int index, int value) throws IllegalArgumentException {
		if (value < 0) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 0, '<'));
		}
		if (value > 65535) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 65535, '>'));
		}
		// Example: 0x1234 with byteOrder 0 stores 0x34 then 0x12; any other order stores 0x12 then
		// 0x34.
		if (byteOrder == 0) {
			bytes[index + 0] = (byte) ((value & 0x00ff) >> 0);
			bytes[index + 1] = (byte) ((value & 0xff00) >> 8);
		}
		else {
			bytes[index + 1] = (byte) ((value & 0x00ff) >> 0);
			bytes[index + 0] = (byte) ((value & 0xff00) >> 8);
		}
		return 2;
	}
	
	/**
	 * The value arrives as a long because a Java int cannot hold the upper half of the unsigned
	 * 32-bit range 0..4294967295.
	 */
	public static final int writeUInt32(int byteOrder, byte[] bytes, int index, long value) throws IllegalArgumentException {
		if (value < 0L) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 0L, '<'));
		}
		if (value > 4294967295L) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 4294967295L, '>'));
		}
		if (byteOrder == 0) {
			bytes[index + 0] = (byte) ((value & 0x000000ffL) >> 0);
			bytes[index + 1] = (byte) ((value & 0x0000ff00L) >> 8);
			bytes[index + 2] = (byte) ((value & 0x00ff0000L) >> 16);
			bytes[index + 3] = (byte) ((value & 0xff000000L) >> 24);
		}
		else {
			bytes[index + 3] = (byte) ((value & 0x000000ffL) >> 0);
			bytes[index + 2] = (byte) ((value & 0x0000ff00L) >> 8);
			bytes[index + 1] = (byte) ((value & 0x00ff0000L) >> 16);
			bytes[index + 0] = (byte) ((value & 0xff000000L) >> 24);
		}
		return 4;
	}
	
	public static final int writeByte(byte[] bytes, int index, byte value) {
		bytes[index] = value;
		return 1;
	}
	
	/**
	 * Zero-fills the whole field, then copies at most length bytes of the encoded string, so
	 * longer strings are cut off and shorter ones end in zeros. A null encoding leaves the field
	 * all zero. The return is always length, not the string's size.
	 */
	public static final int writeString(byte[] bytes, int index, String value, int length) {
		zeroFill(bytes, index, length);
		byte[] temp = NumberUtils.stringToBytes(value);
		if (temp != null) {
			int len = temp.length;
			System.arraycopy(temp, 0, bytes, index, len > length ? length : len);
		}
		return length;
	}
	
	public static final int copyBytes(byte[] srcBytes, int srcIndex, byte[] destBytes, int destIndex, int length) {
		System.arraycopy(srcBytes, srcIndex, destBytes, destIndex, length);
		return length;
	}
	
	// ******************** UInt32 ********************
	
	public static long readUInt32Bytes(byte[] array, int offset) {
		// No byteOrder is passed here; the order is whatever UInt32Reader applies, while
		// readUInt32 below takes it explicitly.
		UInt32Reader reader = new UInt32Reader();
		reader.load(array, offset);
		return reader.value();
	}
	
	
	
	/**
	 * Example: (70000, 65535, '>') gives "Data out of bounds, 70000 > 65535".
	 */
	public static final String outOfBoundsMessage(long value, long bound, char direction) {
		StringBuffer sb = new StringBuffer();
		sb.append("Data out of bounds, ");
		sb.append(String.valueOf(value));
		sb.append(" ");
		sb.append(direction);
		sb.append(" ");
		sb.append(String.valueOf(bound));
		return sb.toString();
	}
	
	public static final String bytesToString(byte[] array, int offset, int length) {
		return NumberUtils.bytesToString(array, offset, length);
	}
	
	/**
	 * Only blockmap's length is used, as the block size. Example: 10 bytes with a 4-byte blockmap
	 * round up to 3 blocks, a 12-byte array ending in two zeros. An exact multiple is not
	 * extended, null bytes gives null, and an empty blockmap throws ArithmeticException.
	 */
	public static final byte[] padToBlockSize(byte[] bytes, byte[] blockmap) {
		byte[] padded = null;
		if (bytes != null) {
			int blocksize = blockmap.length;
			int blocks = bytes.length / blocksize;
			if (bytes.length % blocksize != 0) {
				blocks++;
			}
			int totalsize = blocks * blocksize;
			padded = new byte[totalsize];
			zeroFill(padded, 0, padded.length);
			copyBytes(bytes, 0, padded, 0, bytes.length);
		}
		return padded;
	}
	
	
	/**
	 * Reads a 16-bit integer from the 2 byte uint16_t value, using the specified endianness.
	 */
	public static final int readUInt16(int byteOrder, byte[] bytes, int index) {
		// Masking each byte with 0xff stops sign extension, so bytes 0xff 0xff read as 65535
		// rather than -1.
		int result = 0;
		if (byteOrder == 0) {
			result |= ((bytes[index + 0] & 0xff) << 0);
			result |= ((bytes[index + 1] & 0xff) << 8);
		}
		else {
			result |= ((bytes[index + 1] & 0xff) << 0);
			result |= ((bytes[index + 0] & 0xff) << 8);
		}
		return result;
	}
	
	public static final long readUInt32(int byteOrder, byte[] bytes, int index) {
		// Built in a long so results above 2147483647 stay positive; bytes ff ff ff ff read as
		// 4294967295 in either order.
		long result = 0;
		if (byteOrder == 0) {
			result |= ((bytes[index + 0] & 0xffL) << 0);
			result |= ((bytes[index + 1] & 0xffL) << 8);
			result |= ((bytes[index + 2] & 0xffL) << 16);
			result |= ((bytes[index + 3] & 0xffL) << 24);
		}
		else {
			result |= ((bytes[index + 3] & 0xffL) << 0);
			result |= ((bytes[index + 2] & 0xffL) << 8);
			result |= ((bytes[index + 1] & 0xffL) << 16);
			result |= ((bytes[index + 0] & 0xffL) << 24);
		}
		result &= 0xffffffffL;
		return result;
	}
	
	/**
	 * Reads a Binary Coded Decimal value from bytes at the specified index.
	 * 2 bytes containing BCD values equate to a number between 0 and 9999.
	 */
	public static final int readBcd4(byte[] bytes, int index) {
		// Each nibble is one decimal digit, high nibble first, so bytes 0x12 0x34 give 1234.
		// Nibbles above 9 are not rejected, so 0xff 0xff gives 16665.
		int result = 0;
		result += ((bytes[index + 0] & 0xf0) >> 4) * 1000;
		result += ((bytes[index + 0] & 0x0f) >> 0) *  100;
		result += ((bytes[index + 1] & 0xf0) >> 4) *   10;
		result += ((bytes[index + 1] & 0x0f) >> 0) *    1;
		return result;
	}
	
	public static final int readBcd2(byte[] bytes, int index) {
		int result = 0;
		// Example: 0x59 gives 59.
		result += ((bytes[index] & 0xf0) >> 4) * 10;
		result += ((bytes[index] & 0x0f) >> 0) *  1;
		return result;
	}
	
	public static final int writeUInt8(byte[] bytes, int index, int value) throws IllegalArgumentException {
		if (value < 0) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 0, '<'));
		}
		if (value > 255) {
			throw new IllegalArgumentException(outOfBoundsMessage(value, 255, '>'));
		}
		bytes[index] = (byte) (value & 0xff);
		return 1;
	}
	
	/**
	 * Does no range checks; a length of zero or less writes nothing.
	 */
	public static final void zeroFill(byte[] bytes, int index, int length) {
		for (int i = index; i < index + length; i++) {
			bytes[i] = 0;
		}
	}
	
	public static final byte readByte(byte[] bytes, int index) {
		return bytes[index];
	}
	public static final int readUnsignedByte(byte[] bytes, int index) {
		return bytes[index] & 0xff;
	}
	
	/**
	 * Rotates the whole array left by length bits into a new array, treating byte 0 as most
	 * significant. Example: {0x80, 0x01} rotated by 1 gives {0x00, 0x03}. The array must be
	 * non-empty and length below eight times its size, or an index exception is thrown.
	 */
	public static final byte[] rotateBits(byte[] bytes, int length)
	{
	    int offset = 0;
	    byte[] carry = new byte[bytes.length];
	    int byteRot = (length / 8);
	    
	    if (byteRot > 0) {
	        offset = 0;
	        System.arraycopy(bytes, byteRot, carry, offset, bytes.length-byteRot);
	        offset = bytes.length-byteRot;
	        System.arraycopy(bytes, 0, carry, offset, byteRot);
	    } else {
	    	System.arraycopy(bytes, offset, carry, offset, bytes.length);
	    }
	    
	    int bitRot = (length % 8);
	    int bitNeg = (8 - bitRot);
	    
	    // Byte 0's bits are saved here because the loop overwrites carry[0] before the last byte
	    // needs them.
	    byte overflow = carry[0];
	    short lsb0 = 0;
	    short lsb1 = 0;
	    
	    for (int i = 0; i < (carry.length - 1); i++) {
	        lsb0 = (short) ((carry[i]&0xFF) << bitRot);
	        // With bitRot 0, bitNeg is 8 and this shift yields 0, so a rotation by whole bytes
	        // leaves each byte unchanged.
	        lsb1 = (short) ((carry[i+1]&0xFF) >> bitNeg);
	        carry[i] = (byte) ((lsb0 | lsb1) & 0xFF);
	    }
	    lsb0 = (short) ((carry[carry.length-1]&0xFF) << bitRot);
	    lsb1 = (short) ((overflow&0xFF) >> bitNeg);
	    carry[carry.length-1] = (byte) ((lsb0 | lsb1)&0xFF);
	    
	    return carry;
	}
	
	public static final long readRtcTimestamp(byte[] data, int index) {
		// Both fields are little-endian uint16 values, time ticks first. Example: ticks 960 and
		// days 1 add 86400000 + 3600000 ms to the base. The tick division is done in double, and
		// the final cast truncates any fraction of a millisecond.
		long timeTicks = readUInt16(0, data, index);
		long daysToAdd = readUInt16(0, data, index + 2);
		
		// Days since 2000-01-01 plus the time of day in 1/16 minute ticks.
		long result = (long) (DateTimeUtils.toUtcMillis(2000, 1, 1, 0, 0, 0) + 24L * daysToAdd * 60L * 60L * 1000L + timeTicks / 16.0 * 60.0 * 1000.0);
		
		// The ISO text only feeds the debug log line; the method returns the millisecond value.
		String time = DateTimeUtils.utcMillisToIso(result);
		
		AppLogger.debug(ByteUtils2.class, "rtcTimeAtIndex", "DayTicks: " + daysToAdd + ", TimeTicks: " + timeTicks + ", Time: " + time);
		
		return result;
	}

	public static final boolean hasFlag(int flags, int flag) {
		// True only when every bit of flag is set, so (0x05, 0x04) is true and (0x05, 0x06) is
		// false. A flag of 0 always gives true.
		return flag == (flags & flag);
	}


	/** The two flag bytes at offset, in stored order. */
	public static final byte[] readFlagBytes(byte[] bytes, int offset) {
		return new byte[] { bytes[offset], bytes[offset + 1] };
	}

	/** The two flag bytes at offset, last byte first. */
	public static final byte[] readFlagBytesReversed(byte[] bytes, int offset) {
		return new byte[] { bytes[offset + 1], bytes[offset] };
	}

	/** Bit n of a flag byte array, counting from bit 0 of the first byte. */
	public static final boolean isBitSet(byte[] bytes, int bit) {
		// A bit past the end of the array gives false instead of throwing. Example: in {0x00,
		// 0x02}, bit 9 is set.
		return bit / 8 < bytes.length && ((bytes[bit / 8] >> (bit % 8)) & 1) == 1;
	}
}
