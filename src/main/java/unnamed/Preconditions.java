package unnamed;

import java.util.Objects;

public final class Preconditions {

    /**
     * Ensures that an integer is not negative.
     */
    public static int checkArgumentNonnegative(int value) {
        // Zero passes. A negative value throws without a message.
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Ensures that an object reference is not null.
     */
    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    /**
     * Ensures that an object reference is not null, with special formatting
     * of the error message when null.
     */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

}
