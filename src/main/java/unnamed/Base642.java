package unnamed;

/**
 * Base64 encoder using the A–Z, a–z, 0–9, '+', '/' alphabet, without line breaks.
 */
public class Base642 {

    public static char[] encodeTable = new char[64];
    public static byte[] decodeTable;

    static {

        char ch = 0;

        for (char c = 'A'; c <= 'Z'; c++) {
            encodeTable[ch++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            encodeTable[ch++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            encodeTable[ch++] = c;
        }

        encodeTable[ch++] = '+';
        encodeTable[ch++] = '/';

        // Every character outside the alphabet maps to -1. Only 7-bit characters can be looked up.
        decodeTable = new byte[128];

        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = (byte) -1;
        }

        for (int i = 0; i < 64; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    /**
     * <p>
     * Translates the specified <code>byte[]</code> into Base64 characters.
     * </p>
     *
     * @param binaryData a byte array containing binary data
     * @return a char array containing Base64 characters
     */
    public static char[] encode(byte[] binaryData) {
        return encode(binaryData, binaryData.length);
    }

    /**
     * Encodes the first dataLength bytes. The output is always a multiple of 4 characters.
     */
    public static char[] encode(byte[] binaryData, int dataLength) {
        // This is the length without padding, ceil(n*4/3). For n=4 it is 6, so an 8-character
        // array ends in "==". For n=1 it is 2, giving "xx==".
        int encodedCharactersCount = (dataLength * 4 + 2) / 3;
        char[] encodedData = new char[((dataLength + 2) / 3) * 4];

        int i = 0;
        for (int readChar = 0; readChar < dataLength; i += 4) {

            int firstByte = binaryData[readChar++] & 0xff;
            // Missing bytes at the end count as zero; the padding check below hides their
            // characters.
            int secondByte = 0;

            if (readChar < dataLength) {
                secondByte = binaryData[readChar++] & 0xff;
            }

            int thirdByte = 0;

            if (readChar < dataLength) {
                thirdByte = binaryData[readChar++] & 0xff;
            }

            int firstCharIndex = (firstByte >>> 2);
            int secondCharIndex = ((firstByte & 0x3) << 4) | (secondByte >>> 4);
            int thirdCharIndex = ((secondByte & 0xf) << 2) | (thirdByte >>> 6);
            int forthCharIndex = (thirdByte & 0x3f);

            // append first encoded character
            encodedData[i] = encodeTable[firstCharIndex];

            // append second encoded character
            encodedData[i + 1] = encodeTable[secondCharIndex];

            // append third encoded character
            encodedData[i + 2] = (i + 2) < encodedCharactersCount ? encodeTable[thirdCharIndex] : '=';

            // append forth encoded character
            encodedData[i + 3] = (i + 3) < encodedCharactersCount ? encodeTable[forthCharIndex] : '=';
        }
        return encodedData;
    }

    /**
     * <p>
     * Translates the bytes of the specified string into a Base64 string.
     * </p>
     *
     * @param text the string to encode (not null)
     * @return a String containing Base64 characters
     */
    public static String encodeToString(String text) {
        // getBytes() uses the platform default charset.
        return new String(encode(text.getBytes()));
    }
}
