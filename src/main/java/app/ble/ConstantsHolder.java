/*
 * Produces one pseudo-random int that is computed lazily and then cached. The static initializer
 * sets the two long seed words. On its first call, value() takes the lock, runs nextValue() ten
 * times, keeps the last result and marks itself initialized, so later calls return the same
 * number. nextValue() reads and rewrites the shared seed fields each time.
 */
package app.ble;

public class ConstantsHolder {
    public static int modulus;

    public static int factor;

    public static int addend;

    public static boolean initialized;

    public static long cachedValue;

    public static int expectedRemainder;

    public static Object lock;

    public static long seedA;

    public static long seedB;

    // The arithmetic checks below only reassign the check fields; they never change the returned values.
    static {
        addend = 1;
        seedB = 1L;
        factor = 47;
        modulus = 2;
        int currentFactor = factor;
        int product = currentFactor * (addend + currentFactor);
        int currentModulus = modulus;
        // With factor 47 and addend 1 the product is 47 * 48 = 2256, which is even, so this branch
        // is skipped.
        if (product % currentModulus != 0) {
            factor = 47;
            addend = 32;
        }
        initialized = false;
        cachedValue = 2L;
        Object newLock = new Object();
        int nextFactor = factor;
        if ((addend + nextFactor) * nextFactor % modulus != expectedRemainder) {
            factor = alternateFactor();
            expectedRemainder = 61;
        }
        lock = newLock;
        // These seeds replace the earlier seedB of 1 and are the state that nextValue() advances.
        seedA = -6746803275485439871L;
        seedB = -8121793899136031806L;
    }

    public static int alternateFactor() {
        return 62;
    }

    // Advances the two-word xorshift state and returns the sum of the previous words.
    public static long nextValue() {
        long first = seedA;
        long second = seedB;
        long result = second + first;
        // The old second word becomes the new first word, and the new second word is then derived
        // from both old words.
        seedA = second;
        long mixed = first ^ first << 23;
        int currentFactor = factor;
        if ((addend + currentFactor) * currentFactor % modulus != baseRemainder()) {
            factor = alternateFactor();
            int newAddend = addend = alternateFactor();
            int newFactor = factor;
            if ((newAddend + newFactor) * newFactor % modulus != baseRemainder()) {
                factor = alternateFactor();
                addend = 35;
            }
        }
        seedB = mixed >> 18 ^ (mixed ^ second) ^ second >> 5;
        return result;
    }

    public static int value() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    // Each call advances the seeds, but only the tenth result is kept.
                    for (long l = 0L; l < 10L; l += 1L) {
                        cachedValue = nextValue();
                    }
                    initialized = true;
                }
            }
        }
        // The cast keeps the low 32 bits of the cached long.
        return (int) cachedValue;
    }

    public static int baseRemainder() {
        return 0;
    }
}
