/*
 * Marks each non-null widget among the first widgetsCount entries as in a group whenever onUpdate
 * runs; needsRefresh starts false and is exposed through isNeedsRefresh.
 */
package unnamed;

public class GroupLayout extends GroupBase {
    public boolean needsRefresh = false;

    public GroupLayout() {
        new LayoutCache.CacheEntry();
    }

    @Override
    public void onUpdate(Measurer measurer) {
        markChildrenDirty();
    }

    public void markChildrenDirty() {
        for (int i = 0; i < widgetsCount; i++) {
            Widget widget = widgets[i];
            if (widget != null) {
                widget.setInGroup(true);
            }
        }
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
}
