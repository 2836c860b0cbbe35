/*
 * Node transformer that returns each tree node with the options fixed at construction applied.
 */
package unnamed;

public class ResourceTransformer implements NodeTransformer {
    public final NodeOptions options;

    public ResourceTransformer(NodeOptions options) {
        this.options = options;
    }

    @Override
    public TreeNode transform(TreeNode treeNode) {
        return treeNode.withOptions(this.options);
    }
}
