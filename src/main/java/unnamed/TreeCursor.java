package unnamed;

public class TreeCursor implements NodeContract {
    public TreeNode current = null;

    public TreeNode[] children = null;

    public int index = -1;

    public TreeNode getCurrent() {
        return current;
    }

    public TreeNode[] getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public void setCurrent(TreeNode current) {
        this.current = current;
    }

    public void setChildren(TreeNode[] children) {
        this.children = children;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
