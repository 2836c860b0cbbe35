package unnamed;

/** Options a node can be given. */
public interface NodeOptions {
}
