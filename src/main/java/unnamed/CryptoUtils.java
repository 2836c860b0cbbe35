package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.brivono.fs.trframework.ByteUtils2;

/**
 * Generic crypto utilities and operations for building up of the
 * encryption scheme.
 * 
 */
public final class CryptoUtils {

	private final static String PRIMARY_GUID = "PRIMARY-GUID-PLACEHOLDER";
	private final static String SECONDARY_GUID = "SECONDARY-GUID-PLACEHOLDER";
	private final static String AES_CBC_BLOCK_ZERO_PADDING = "AES/CBC/ZeroBytePadding";
	private final static String AES_CBC_BLOCK_NO_PADDING = "AES/CBC/NoPadding";

	public static String getPrimaryGuid() {
		return PRIMARY_GUID;
	}

	public static String getSecondaryGuid() {
		return SECONDARY_GUID;
	}

	public static String getInstallationGuid(Context context) {
		String installationGuid = null;

		try {
			SharedPreferences preferences = context.getSharedPreferences("TRFrameworkInternalPrefs",
					Context.MODE_PRIVATE);

			String storedGuid = preferences.contains("TRFrameworkInstallationGuid") == true
					? preferences.getString("TRFrameworkInstallationGuid", null) : null;

			if (storedGuid == null) {
				storedGuid = UUID.randomUUID().toString();

				// First time it is requested, create a new one and save it.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("TRFrameworkInstallationGuid", storedGuid);
				editor.commit();
			}

			installationGuid = storedGuid;
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "installationGuid", ex);
		}

		return installationGuid;
	}

	/**
	 * Generates a byte array of length <code>length</code> filled with random
	 * bytes.
	 * 
	 * @param length
	 *            The length of the requested byte array.
	 * @return Filled with random byte values.
	 */
	public static byte[] generateRandomBytes(int length) {
		SecureRandom random = new SecureRandom();
		byte[] outbuf = new byte[length];
		random.nextBytes(outbuf);

		return outbuf;
	}

	/**
	 * Derives a key with {@link #deriveKey(Context, String)} using the
	 * secondary guid.
	 * 
	 * @param context
	 * @return The derived key given the inputs and the encryption scheme.
	 *         Represented as a byte array.
	 */
	public static byte[] deriveDefaultKey(Context context) {
		return deriveKey(context, CryptoUtils.getSecondaryGuid());
	}

	/**
	 * Calculates a CBC-MAC from the given guid and the package name, keyed with
	 * the primary guid and using the installation guid as initial vector.
	 * 
	 * @param context
	 * @param secondaryGuid
	 * @return The derived key given the inputs and scheme. Represented as a
	 *         byte array
	 */
	public static byte[] deriveKey(Context context, String secondaryGuid) {
		byte[] primaryBytes = CryptoUtils.getKeyBytes(CryptoUtils.getPrimaryGuid(), 16);
		if (primaryBytes == null) {
			return null;
		}

		byte[] installationBytes = CryptoUtils.getKeyBytes(CryptoUtils.getInstallationGuid(context), 16);
		if (installationBytes == null) {
			return null;
		}

		String info = secondaryGuid + PlatformInfo.getPackageName(context);
		byte[] infoBytes = NumberUtils.toBytes(info);
		if (infoBytes == null) {
			return null;
		}
		byte[] k1 = ByteUtils2.padToBlockSize(infoBytes, primaryBytes);
		byte[] k2 = cbcMac(k1, primaryBytes, installationBytes);

		return k2;
	}

	public static byte[] getUtf16LeBytes(String input) {
		byte[] unicodeBytesWithoutBom;
		try {
			byte[] tmp = input.getBytes("UTF-16LE");
			unicodeBytesWithoutBom = new byte[tmp.length];
			ByteUtils2.copyBytes(tmp, 0, unicodeBytesWithoutBom, 0, tmp.length);
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "unicodeBytesWithoutBom", ex);
			unicodeBytesWithoutBom = null;
		}

		return unicodeBytesWithoutBom;
	}

	/**
	 * Returns the first <code>requestedLength</code> bytes of the encoded
	 * String <code>guid</code>.
	 * 
	 * @param guid
	 *            The String to encode.
	 * @param requestedLength
	 *            The number of bytes to return.
	 * @return The first <code>requestedLength</code> bytes of the encoded
	 *         <code>guid</code>, or null if it is not longer than that.
	 */
	public static byte[] getKeyBytes(String guid, int requestedLength) {
		byte[] fullUtf8Bytes = NumberUtils.toBytes(guid);
		if (fullUtf8Bytes != null && fullUtf8Bytes.length > requestedLength) {
			byte[] keyBytes = new byte[requestedLength];
			ByteUtils2.copyBytes(fullUtf8Bytes, 0, keyBytes, 0, keyBytes.length);
			return keyBytes;
		} else {
			return null;
		}
	}

	/**
	 * Returns the SHA 256 hash of inputData.
	 * 
	 * @param inputData
	 * @return The SHA-256 hash value as a byte array.
	 */
	public static byte[] sha256(byte[] inputData) {
		byte[] returnData = null;

		try {
			if (inputData != null) {
				MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
				returnData = sha256.digest(inputData);
			}
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "sha256", ex);
		}

		return returnData;
	}

	public static byte[] unicodeSha256(String input) {
		try {
			byte[] unicodeBytes = CryptoUtils.getUtf16LeBytes(input);
			return CryptoUtils.sha256(unicodeBytes);
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "unicodeSha256", ex);
			return null;
		}
	}

	/**
	 * CBC-encrypts the input data with key and initial vector and returns the
	 * final cipher block as the MAC.
	 * 
	 * @param inputData
	 * @param key
	 * @param initialVector
	 * @return The last cipher block, or null if the inputs are invalid.
	 */
	public static byte[] cbcMac(byte[] inputData, byte[] key, byte[] initialVector) {
		if (key == null || initialVector == null || inputData == null) {
			AppLogger.debug(CryptoUtils.class, "cbcMac",
					" **** ALERT **** CBC-MAC assumes non nil key and initial vector!");
			return null;
		}

		if (key.length > 0 && inputData.length > 0 && inputData.length % key.length != 0) {
			AppLogger.debug(CryptoUtils.class, "cbcMac", String.format(Locale.US,
					" **** ALERT **** CBC-MAC assumes input data to be non-zero and a multiple of the key length, key length: %d, input length: %d",
					key.length, inputData.length));
			return null;
		}

		if (key.length != initialVector.length) {
			AppLogger.debug(CryptoUtils.class, "cbcMac", String.format(Locale.US,
					" **** ALERT **** CBC-MAC assumes key length and iv length to be the same, key length: %d, iv length: %d",
					key.length, initialVector.length));
			return null;
		}

		byte[] encryptedBytes = CryptoUtils.aesCbcEncrypt(key, initialVector, inputData);

		// Get the last block from the ciphered input. This is the CBC-MAC.
		byte[] outbuf = new byte[key.length];
		int offset = encryptedBytes.length - outbuf.length;
		int length = outbuf.length;
		ByteUtils2.copyBytes(encryptedBytes, offset, outbuf, 0, length);

		return outbuf;
	}

	/**
	 * Performs OFB based encryption.
	 * 
	 * No padding will be added.
	 * 
	 * @param key
	 * @param iv
	 * @param dataBytes
	 * @param totalBits
	 * @return
	 */
	public static byte[] ofbEncrypt(byte[] key, byte[] iv, byte[] dataBytes, int totalBits) {
		byte[] ofbResult = new byte[totalBits];
		byte[] tmp = null;

		int ivBitLength = iv.length;
		int totalBytes = totalBits / 8;
		int remainingBits = totalBits % 8;
		int bytesToDoInLoop = remainingBits != 0 ? totalBytes : totalBytes - 1;

		// Each round encrypts the current register and processes 8 bytes.
		for (int byteNum = 0; byteNum <= bytesToDoInLoop; byteNum++) {
			tmp = new byte[ivBitLength];
			ByteUtils2.copyBytes(iv, 0, tmp, 0, ivBitLength);

			byte[] ofbOutputBytes = CryptoUtils.aesEncryptBlock(key, tmp);

			for (int bitNum = 0; bitNum < 8; bitNum++) {
				int totalDataBitsPos = byteNum * 8 + bitNum;
				byte ofbOutputData = 0; // 0 means no data was XOR'd

				if (totalDataBitsPos < totalBits) {
					ofbResult[totalDataBitsPos] = (byte) (dataBytes[totalDataBitsPos] ^ ofbOutputBytes[bitNum]);
					ofbOutputData = dataBytes[totalDataBitsPos];
				}

				// The register for the next round takes the upper half of the
				// encrypt output and the processed data byte.
				iv[bitNum] = ofbOutputBytes[bitNum + 8];
				iv[bitNum + 8] = ofbOutputData;
			}
		}

		return ofbResult;
	}

	/**
	 * Performs OFB based decryption.
	 * 
	 * @param key
	 * @param iv
	 * @param dataBytes
	 * @param totalBits
	 * @return
	 */
	public static byte[] ofbDecrypt(byte[] key, byte[] iv, byte[] dataBytes, int totalBits) {
		byte[] ofbResult = new byte[totalBits];
		byte[] tmp = null;

		int ivBitLength = iv.length;
		int totalBytes = totalBits / 8;
		int remainingBits = totalBits % 8;
		int bytesToDoInLoop = remainingBits != 0 ? totalBytes : totalBytes - 1;

		// Each round encrypts the current register and processes 8 bytes.
		for (int byteNum = 0; byteNum <= bytesToDoInLoop; byteNum++) {
			tmp = new byte[ivBitLength];
			ByteUtils2.copyBytes(iv, 0, tmp, 0, ivBitLength);

			byte[] ofbOutputBytes = CryptoUtils.aesEncryptBlock(key, tmp);

			for (int bitNum = 0; bitNum < 8; bitNum++) {
				// The lower half of the register takes the upper half of the
				// encrypt output.
				int totalDataBitsPos = byteNum * 8 + bitNum;
				iv[bitNum] = ofbOutputBytes[bitNum + 8];

				// The upper half takes the decrypted byte, or 0 past the end.
				if (totalDataBitsPos < totalBits) {
					iv[bitNum + 8] = (byte) (dataBytes[byteNum * 8 + bitNum] ^ ofbOutputBytes[bitNum]);
					ofbResult[totalDataBitsPos] = iv[bitNum + 8];
				} else {
					iv[bitNum + 8] = 0;
				}
			}
		}

		return ofbResult;
	}

	/**
	 * Encrypt <code>data</code> with <code>key</code> and <code>iv</code>,
	 * base64 encode the result, and return that.
	 * 
	 * @param key
	 * @param iv
	 * @param data
	 * @return The base64-encoded cipher text.
	 */
	public static String encryptToBase64(byte[] key, byte[] iv, byte[] data) {
		// Encrypt the data
		byte[] encryptedData = CryptoUtils.aesCbcEncrypt(key, iv, data);

		// Base-64 encode the resulting cipher-text.
		String base64CipherText = Base64.encodeToString(encryptedData, Base64.NO_WRAP);

		return base64CipherText;
	}

	/**
	 * Converts <code>input</code> to bytes, adds padding if
	 * <code>addPadding</code> is true, encrypts the bytes and base64 encodes
	 * the result. The <code>key</code> and <code>iv</code> are the AES key and
	 * initialization vector that will be used, respectively.
	 * 
	 * @param key
	 * @param iv
	 * @param input
	 * @param addPadding
	 * @return The base64 representation of the encrypted bytes of
	 *         <code>input</code>.
	 */
	public static String encryptBase64String(byte[] key, byte[] iv, String input, boolean addPadding) {
		byte[] encryptData = NumberUtils.toBytesRaw(input);
		return CryptoUtils.encryptToBase64(key, iv, addPadding ? Padding.addPadding(encryptData) : encryptData);
	}

	/**
	 * Base64 decodes <code>input</code> and decrypts it with
	 * {@link #decryptToString(byte[], byte[], byte[], boolean)}.
	 * 
	 * @param key
	 * @param iv
	 * @param input
	 * @param removePadding
	 * @return
	 */
	public static String decryptBase64String(byte[] key, byte[] iv, String input, boolean removePadding) {
		return CryptoUtils.decryptToString(key, iv, Base64.decode(input, Base64.NO_WRAP), removePadding);
	}

	/**
	 * Decrypts <code>dataBytes</code>, removes the padding if
	 * <code>removePadding</code> is true, and converts the result to a string.
	 * 
	 * @param key
	 * @param iv
	 * @param dataBytes
	 * @param removePadding
	 * @return The converted plain text, or null if decryption failed.
	 */
	public static String decryptToString(byte[] key, byte[] iv, byte[] dataBytes, boolean removePadding) {
		byte[] plainTextBytes = CryptoUtils.aesDecrypt(key, iv, dataBytes, !removePadding);
		if (removePadding) {
			plainTextBytes = Padding.removePadding(plainTextBytes);
		}

		String hex = null;
		if (plainTextBytes != null) {
			hex = NumberUtils.bytesToString(plainTextBytes);
		}

		return hex;
	}

	/**
	 * Return the result of decrypting <code>cipherBytes</code> with the key
	 * <code>key</code> and the initialization vector <code>iv</code>.
	 * 
	 * @param key
	 * @param iv
	 * @param cipherBytes
	 * @param zeroPadding
	 *            - whether the zero byte padding transformation is used
	 *            instead of no padding.
	 * @return the decrypted <code>cipherBytes</code>
	 */
	public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] cipherBytes, boolean zeroPadding) {
		byte[] decryptedTextBytes;
		if (zeroPadding) {
			decryptedTextBytes = aesCryptoDefault(key, iv, cipherBytes, Cipher.DECRYPT_MODE);
		} else {
			decryptedTextBytes = aesCrypto(key, iv, cipherBytes, Cipher.DECRYPT_MODE, AES_CBC_BLOCK_NO_PADDING);
		}

		return decryptedTextBytes;
	}

	/**
	 * Return the result of encrypting <code>plainBytes</code> with the key
	 * <code>key</code> and the initialization vector <code>iv</code>, using
	 * zero byte padding.
	 * 
	 * @param key
	 * @param iv
	 * @param plainBytes
	 * @return The encrypted result of <code>plainBytes</code> given the
	 *         <code>key</code> and <code>iv</code>
	 */
	public static byte[] aesCbcEncrypt(byte[] key, byte[] iv, byte[] plainBytes) {
		return aesCryptoDefault(key, iv, plainBytes, Cipher.ENCRYPT_MODE);
	}

	public static byte[] aesCryptoDefault(byte[] key, byte[] iv, byte[] messageBytes, int cryptoMode) {
		return CryptoUtils.aesCrypto(key, iv, messageBytes, cryptoMode, AES_CBC_BLOCK_ZERO_PADDING);
	}

	/**
	 * Encrypt or decrypt the specified bytes with AES.
	 * 
	 * @param key
	 * @param iv
	 * @param bytesToCrypt
	 * @param cipherMode
	 *            - Cipher.DECRYPT_MODE, or Cipher.ENCRYPT_MODE
	 * @param transformationMode
	 *            - AES_CBC_BLOCK_NO_PADDING, AES_CBC_BLOCK_ZERO_PADDING
	 * @return
	 */
	public static byte[] aesCrypto(byte[] key, byte[] iv, byte[] bytesToCrypt, int cipherMode,
			String transformationMode) {
		byte[] decryptedTextBytes = null;

		try {
			// Setup key to use, and setup the initialization vector for CBC
			// mode.
			SecretKeySpec k = new SecretKeySpec(key, 0, key.length, "AES");
			IvParameterSpec initializationVector = new IvParameterSpec(iv, 0, iv.length);

			Cipher encryptionCipher = Cipher.getInstance(transformationMode);
			encryptionCipher.init(cipherMode, k, initializationVector);
			decryptedTextBytes = encryptionCipher.doFinal(bytesToCrypt);
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "aesCrypto", ex);
		}

		return decryptedTextBytes;
	}

	/**
	 * AES encrypt a single block using key.
	 * 
	 * @param key
	 *            - the AES key
	 * @param messageBytes
	 *            - the block to encrypt
	 * @return the AES encryption of messageBytes with the key <code>key</code>,
	 *         cut to the length of messageBytes
	 */
	public static byte[] aesEncryptBlock(byte[] key, byte[] messageBytes) {
		byte[] decryptedTextBytes = null;

		try {
			SecretKeySpec k = new SecretKeySpec(key, 0, key.length, "AES");

			Cipher encryptionCipher = Cipher.getInstance("AES");
			encryptionCipher.init(Cipher.ENCRYPT_MODE, k);
			byte[] allCipherBytes = encryptionCipher.doFinal(messageBytes);
			decryptedTextBytes = new byte[messageBytes.length];
			System.arraycopy(allCipherBytes, 0, decryptedTextBytes, 0, decryptedTextBytes.length);
		} catch (Exception ex) {
			AppLogger.infoCause(CryptoUtils.class, "aesBlockEncrypt", ex);
		}

		return decryptedTextBytes;
	}

	/**
	 * Generate a 128-bit initialization vector from <code>key</code>,
	 * <code>encryptedPrivateKey</code> and <code>hostGuid</code>. The byte sum
	 * of both arrays selects the rotation of <code>encryptedPrivateKey</code>,
	 * which is then XOR'd with the key and a pattern holding the length and
	 * at most 14 bytes of <code>hostGuid</code>.
	 * 
	 * @param key
	 * @param encryptedPrivateKey
	 * @param hostGuid
	 * @return
	 */
	public static byte[] deriveIvBlock(byte[] key, byte[] encryptedPrivateKey, String hostGuid) {
		int counter = 0;

		// Sum of all bytes of both arrays.
		int sum = 0;
		for (byte b : key) {
			sum += b;
		}

		for (byte b : encryptedPrivateKey) {
			sum += b;
		}

		// Rotate by the low 7 bits of the sum.
		byte[] result = ByteUtils2.rotateBits(encryptedPrivateKey, sum & 0x7F);

		// Pattern: a zero byte, the length of hostGuid, then hostGuid.
		byte[] finalIvPattern = new byte[16];
		counter += ByteUtils2.writeUInt8(finalIvPattern, counter, 0);

		counter += ByteUtils2.writeUInt8(finalIvPattern, counter, hostGuid.length());
		counter += ByteUtils2.writeString(finalIvPattern, counter, hostGuid, finalIvPattern.length - 2);

		// xor the key and the pattern into the rotated bytes.
		for (int i = 0; i < finalIvPattern.length; i++) {
			result[i] ^= key[i];
			result[i] ^= finalIvPattern[i];
		}

		byte[] outbuf = new byte[16];
		System.arraycopy(result, 0, outbuf, 0, outbuf.length);

		return outbuf;
	}
}
