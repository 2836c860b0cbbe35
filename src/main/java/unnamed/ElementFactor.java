package unnamed;

/** A polynomial factor: its order is its degree. */
public interface ElementFactor {
    int order();
}
