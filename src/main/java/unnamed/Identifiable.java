package unnamed;

/** Marker for things that can be told apart by identity. */
public interface Identifiable {
}
