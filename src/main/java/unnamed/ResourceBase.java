package unnamed;

/** Base of the symbol holders. */
public class ResourceBase {
}
