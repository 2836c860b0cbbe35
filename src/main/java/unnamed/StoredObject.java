package unnamed;

/** An object kept in an ObjectStore: told when it is replaced under its key or cleared with the store. */
public interface StoredObject {
    void onReplaced();

    void clear();
}
