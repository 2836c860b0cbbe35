package unnamed;

/** Kotlin's KProperty1 under the name the files use. */
public interface ft {
}
