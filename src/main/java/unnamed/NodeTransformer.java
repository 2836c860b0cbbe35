package unnamed;

/** Maps one node to another. */
public interface NodeTransformer {
    TreeNode transform(TreeNode treeNode);
}
