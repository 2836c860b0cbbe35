package unnamed;

/** Marker for listeners. */
public interface BaseListener {
}
