package unnamed;

/** Kotlin's KotlinNullPointerException under the name the files use. */
public class NullValueException extends kotlin.KotlinNullPointerException {
    public NullValueException(String message) {
        super(message);
    }
}
