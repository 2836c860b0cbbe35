package unnamed;

/** Kotlin's DefaultConstructorMarker under the name the files use. */
public final class yf {
    private yf() {
    }
}
