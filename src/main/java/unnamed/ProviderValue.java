package unnamed;

/** A value made by a LazyProvider. */
public interface ProviderValue {
}
