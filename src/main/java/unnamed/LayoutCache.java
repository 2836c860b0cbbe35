package unnamed;

/** Cache of measured layouts. */
public class LayoutCache {
    /** One cached measure. */
    public static class CacheEntry {
    }
}
