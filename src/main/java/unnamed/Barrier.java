package unnamed;

/** A widget placed at the outermost edge (0 left, 1 right, 2 top, 3 bottom) of its widgets, plus a margin. */
public class Barrier extends GroupBase {
    public int orientation;
    public int margin;
    public boolean allowsGoneWidgets = true;

    public int getOrientation() {
        return orientation;
    }

    public int getMargin() {
        return margin;
    }

    public boolean allowsGoneWidgets() {
        return allowsGoneWidgets;
    }

    @Override
    public void onUpdate(Measurer measurer) {
    }
}
