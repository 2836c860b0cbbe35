package unnamed;

/** Kotlin's DefaultConstructorMarker under the name the files use. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
