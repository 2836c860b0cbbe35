package unnamed;

public class BitMath {

    /**
     * @param i An integer whose bits must be rotated to the left.
     * @param distance The number of positions that the bits will be moved to the left.
     * @return The resulting integer, after rotating the bits of the input {@code i}.
     */
    public static int rotateLeftBits(int i, int distance) {
        // Bits shifted out at the top come back in at the bottom. For example, 0x80000001 rotated
        // by 1 gives 3.
        return Integer.rotateLeft(i, distance);
    }

    public static Integer boxInt(int i) {
        return Integer.valueOf(i);
    }
}
