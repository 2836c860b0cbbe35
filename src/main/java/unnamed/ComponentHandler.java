package unnamed;

/** Handles one kind of Android component instance. */
public interface ComponentHandler<T> {
}
