/*
 * Sizes and searches the sorted long key arrays of a sparse long-keyed map.
 */
package unnamed;

/**
 * Array helpers of LongObjectMap (as androidx.collection's ContainerHelpers).
 */
final class ArrayHelpers {
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Rounds a count of longs up to fill a power-of-two block less 12 bytes. For example, need 5
     * is 40 bytes, and the first fit is 64-12=52, giving 6 longs. When no block up to 2^31 fits,
     * need itself is returned.
     */
    static int idealLongArraySize(int need) {
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 8;
    }

    /** The index of value, or ~insertionPoint when absent. */
    static int binarySearch(long[] array, int size, long value) {
        int lo = 0, hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            long v = array[mid];
            if (v < value) {
                lo = mid + 1;
            } else if (v > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // For [2, 5, 9] searching 6, the loop ends with lo 2, giving -3; an empty range gives -1.
        return ~lo;
    }
}
