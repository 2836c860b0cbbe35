/*
 * Positions a barrier widget from the edges of the widgets it references, using a graph of Anchor
 * objects that notify their dependents. updateRunStart makes the inherited start anchor depend on
 * one edge anchor of each counted child, and makes the barrier's own run start and end depend on
 * start. When the targets change, onDependencyChanged resolves start to their lowest or highest
 * value plus the margin. updateRunEnd then copies that value into the widget's x or y, so it must
 * run after start has been resolved.
 */
package unnamed;

public class BarrierAnchor extends ConstraintWidgetBase {

    public BarrierAnchor(Widget widget) {
        super(widget);
    }

    @Override
    public void onDependencyChanged(SolverRow solverRow) {
        // Left and top barriers resolve to the lowest target, the others to the highest one
        Barrier  barrier = (Barrier) widget;
        int max = 0;
        int min = -1;
        for (Anchor anchor: start.targets) {
            int v = anchor.value;
            if (min == -1 || v < min) {
                min = v;
            }
            if (max < v) {
                max = v;
            }
        }
        int orientation = barrier.getOrientation();
        // 0 is left, 2 is top
        if (orientation == 0 || orientation == 2) {
            start.resolve(min + barrier.getMargin());
        } else {
            start.resolve(max + barrier.getMargin());
        }
    }

    /**
     * Links both ways: start gains the anchor as a dependent and the anchor gains start as a
     * target, so the anchor waits for the barrier's position.
     */
    public final void addDependency(Anchor anchor) {
        start.dependents.add(anchor);
        anchor.targets.add(start);
    }

    @Override
    public void updateRunStart() {
        // Only Barrier widgets are wired; any other widget leaves the graph untouched.
        if (!(widget instanceof Barrier)) {
            return;
        }
        start.delegateToRun = true;
        Barrier barrier = (Barrier)  widget;
        int orientation = barrier.getOrientation();
        boolean barrierVisibility = barrier.allowsGoneWidgets();
        int numWidget = 0;

        // Orientation: 0 left, 1 right, 2 top, 3 bottom; visibility 8 means gone
        switch (orientation) {
            case 0: {
                start.type = Anchor.AnchorType.LEFT;
                for (numWidget = 0; numWidget < barrier.widgetsCount; numWidget++) {
                    Widget w = barrier.widgets[numWidget];
                    // Gone children are skipped unless the barrier allows them, so they never
                    // affect min or max.
                    if (!barrierVisibility && w.getVisibility() == 8) {
                        continue;
                    }
                    Anchor childAnchor = w.horizontalRun.start;
                    childAnchor.dependents.add(start);
                    start.targets.add(childAnchor);
                }
                addDependency(widget.horizontalRun.start);
                addDependency(widget.horizontalRun.end);
            }
            break;
            case 1: {
                start.type = Anchor.AnchorType.RIGHT;
                for (numWidget = 0; numWidget < barrier.widgetsCount; numWidget++) {
                    Widget w = barrier.widgets[numWidget];
                    if (!barrierVisibility && w.getVisibility() == 8) {
                        continue;
                    }
                    Anchor childAnchor = w.horizontalRun.end;
                    childAnchor.dependents.add(start);
                    start.targets.add(childAnchor);
                }
                addDependency(widget.horizontalRun.start);
                addDependency(widget.horizontalRun.end);
            }
            break;
            case 2: {
                start.type = Anchor.AnchorType.TOP;
                for (numWidget = 0; numWidget < barrier.widgetsCount; numWidget++) {
                    Widget w = barrier.widgets[numWidget];
                    if (!barrierVisibility && w.getVisibility() == 8) {
                        continue;
                    }
                    Anchor childAnchor = w.verticalRun.start;
                    childAnchor.dependents.add(start);
                    start.targets.add(childAnchor);
                }
                addDependency(widget.verticalRun.start);
                addDependency(widget.verticalRun.end);
            }
            break;
            case 3: {
                start.type = Anchor.AnchorType.BOTTOM;
                for (numWidget = 0; numWidget < barrier.widgetsCount; numWidget++) {
                    Widget w = barrier.widgets[numWidget];
                    if (!barrierVisibility && w.getVisibility() == 8) {
                        continue;
                    }
                    Anchor childAnchor = w.verticalRun.end;
                    childAnchor.dependents.add(start);
                    start.targets.add(childAnchor);
                }
                addDependency(widget.verticalRun.start);
                addDependency(widget.verticalRun.end);
            }
            break;
        }
    }

    @Override
    public void applyToWidget() {
        // Clears the run reference and the start anchor once the result has been written.
        this.run = null;
        start.clear();
    }

    @Override
    public void updateRunEnd() {
        if (!(widget instanceof Barrier)) {
            return;
        }
        Barrier w = (Barrier) widget;
        int orientation = w.getOrientation();

        // Left and right barriers set x, the others set y
        if (orientation == 0 || orientation == 1) {
            widget.setX(start.value);
        } else {
            widget.setY(start.value);
        }
    }


    @Override
    public boolean isSatisfiedRun() {
        return false;
    }

}
