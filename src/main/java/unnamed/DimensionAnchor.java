package unnamed;

/** The size node of a widget run; wrapValue is the size the content asks for. */
public class DimensionAnchor extends Anchor {
    public int wrapValue;

    public DimensionAnchor(ConstraintWidgetBase run) {
        super(run);
        type = AnchorType.DIMENSION;
    }
}
