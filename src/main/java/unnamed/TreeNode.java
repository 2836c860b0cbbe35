package unnamed;

/** Node that can be copied with other options. */
public interface TreeNode {
    TreeNode withOptions(NodeOptions options);
}
