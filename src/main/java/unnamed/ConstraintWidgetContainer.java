package unnamed;

/** The root widget of a constraint layout; the others are laid out inside it. */
public class ConstraintWidgetContainer extends Widget {
}
