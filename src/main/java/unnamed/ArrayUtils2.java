package unnamed;

/** Appends to arrays that grow as needed: a full array is copied into one twice as long (8 at least). */
public final class ArrayUtils2 {
    public static int[] appendInt(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            int[] grown = new int[growSize(currentSize)];
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }
        array[currentSize] = element;
        return array;
    }

    public static int[][] appendRow(int[][] array, int currentSize, int[] element) {
        if (currentSize + 1 > array.length) {
            int[][] grown = new int[growSize(currentSize)][];
            System.arraycopy(array, 0, grown, 0, currentSize);
            array = grown;
        }
        array[currentSize] = element;
        return array;
    }

    public static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
