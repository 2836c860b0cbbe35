package unnamed;

/** The vertical run of a widget, which also has a baseline. */
public abstract class VerticalRun extends ConstraintWidgetBase {
    public Anchor baseline = new Anchor(this);

    public VerticalRun(Widget widget) {
        super(widget);
    }
}
