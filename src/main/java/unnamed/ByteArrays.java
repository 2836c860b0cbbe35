/*
 * Null-tolerant byte array copying and emptiness tests; copying returns null rather than throwing,
 * so copyOf(null) yields null.
 */
package unnamed;

public class ByteArrays {
    public static byte[] copyOf(byte[] original) {
        return copyOfRange(original, 0, original != null ? original.length : 0);
    }

    /**
     * Takes a start and a length, not an end index: from 2 with length 3 copies indices 2 to 4.
     */
    public static byte[] copyOfRange(byte[] original, int from, int length) {
        if (original == null || from < 0 || length < 0 || from + length > original.length) {
            return null;
        }
        byte[] array = new byte[length];
        System.arraycopy(original, from, array, 0, length);
        return array;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(byte[] array) {
        return (array == null || array.length <= 0) ? false : true;
    }
}
