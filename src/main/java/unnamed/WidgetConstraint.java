package unnamed;

/** A side of a widget constrained to a side of another widget, with a margin. */
public class WidgetConstraint {
    public enum Side { LEFT, TOP, RIGHT, BOTTOM, BASELINE }

    public final Widget owner;
    public final Side side;
    public WidgetConstraint target;
    public int margin;

    public WidgetConstraint(Widget owner, Side side) {
        this.owner = owner;
        this.side = side;
    }

    public int getMargin() {
        return margin;
    }
}
