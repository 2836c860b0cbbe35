package unnamed;

/** A helper widget that acts on a group of other widgets. */
public abstract class GroupBase extends Widget {
    public Widget[] widgets = new Widget[4];
    public int widgetsCount;

    /** Called when the layout is updated. */
    public abstract void onUpdate(Measurer measurer);
}
