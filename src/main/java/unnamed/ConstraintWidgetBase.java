/*
 * Represents one orientation of a widget in a dependency-driven layout solver: start and end
 * anchors plus a dimension anchor, each resolved to an integer once its inputs are known. The
 * connect methods record each link on both ends, with targets on the dependent anchor and
 * dependents on the target anchor. resolveDimension sizes the run according to resolutionMode.
 * applyDualAnchorConstraint then uses that size, two resolved target anchors and a bias to place
 * start and end, and subclasses supply the remaining per-run steps.
 */
package unnamed;

public abstract class ConstraintWidgetBase implements SolverRow {

    public enum Alignment {
        NONE,
        START,
        END,
        CENTER
    }

    public Widget.DimensionBehaviour dimensionBehavior;
    /**
     * Selects the resolveDimension branch: 0 uses the available space, 1 the wrapped size capped
     * by it, 2 a percentage of the parent, 3 a ratio of the other orientation; any other value
     * resolves nothing.
     */
    public int resolutionMode;
    public DimensionAnchor dimension = new DimensionAnchor(this);
    public int margin = 0;
    public boolean resolved = false;
    public Widget widget;

    public Anchor start = new Anchor(this);
    public Anchor end = new Anchor(this);

    public RunGroup run;

    public Alignment alignment = Alignment.NONE;

    public ConstraintWidgetBase(Widget widget) {
        this.widget = widget;
    }

    /**
     * Both ends of the link are recorded, so it can be followed from either anchor; the margin is
     * a fixed offset.
     */
    public final void connectAnchors(Anchor anchor1, Anchor anchor2, int margin){
        anchor1.targets.add(anchor2);
        anchor1.margin = margin;
        anchor2.dependents.add(anchor1);
    }
    /**
     * The offset here is a factor tied to dimensionAnchor, so anchor1 is also registered as that
     * dimension's dependent and waits on it as well as on anchor2.
     */
    public final void connectWithDimension(Anchor anchor1, Anchor anchor2, int margin, DimensionAnchor dimensionAnchor){
        anchor1.targets.add(anchor2);
        anchor1.targets.add(dimension);
        anchor1.marginFactor = margin;
        anchor1.marginDependency = dimensionAnchor;
        anchor2.dependents.add(anchor1);
        dimensionAnchor.dependents.add(anchor1);
    }

    /**
     * Orientation 0 uses the widget's width limits and any other value its height limits; a
     * maximum of zero or less is ignored.
     */
    public final int clampToDimension(int value, int orientation){
        int newDim;
        if (orientation == 0) {
            Widget widget = this.widget;
            int maxWidth = widget.maxWidth;
            newDim = Math.max(widget.minWidth, value);
            if (maxWidth > 0) {
                newDim = Math.min(maxWidth, value);
            }
            if (newDim != value) {
                value = newDim;
            }
        } else {
            Widget widget = this.widget;
            int maxHeight = widget.maxHeight;
            newDim = Math.max(widget.minHeight, value);
            if (maxHeight > 0) {
                newDim = Math.min(maxHeight, value);
            }
            if (newDim != value)
                value = newDim;
        }
        return value;
    }

    /**
     * The target's side picks both the run and the end, so RIGHT gives the horizontal end and
     * BOTTOM the vertical end; a missing target or an unhandled side gives null.
     */
    public final Anchor resolveAnchor(WidgetConstraint constraint) {
        WidgetConstraint target = constraint.target;
        if(target == null)
            return null;
        Widget targetWidget = target.owner;
        switch (target.side){
            case RIGHT: return targetWidget.horizontalRun.end;
            case LEFT: return targetWidget.horizontalRun.start;
            case TOP: return targetWidget.verticalRun.start;
            case BOTTOM: return targetWidget.verticalRun.end;
            case BASELINE: return targetWidget.verticalRun.baseline;
            default:break;
        }
        return null;
    }

    /**
     * Here the orientation argument picks the run, so LEFT and TOP both give that run's start,
     * RIGHT and BOTTOM its end, and any other side null.
     */
    public final Anchor resolveAnchorForOrientation(WidgetConstraint constraint, int orientation) {
        WidgetConstraint target = constraint.target;
        if (target == null) { return null; }
        Widget parent = target.owner;
        ConstraintWidgetBase targetInfo = orientation == 0 ? parent.horizontalRun : parent.verticalRun;
        switch (target.side) {
            case LEFT:
            case TOP:
                return targetInfo.start;
            case RIGHT:
            case BOTTOM:
                return targetInfo.end;
            default:
                return null;
        }
    }

    /**
     * An unresolved dimension reads as 0, the same as a resolved zero.
     */
    public long getDimensionValue(){
        return dimension.resolved ? dimension.value : 0;
    }

    public boolean isResolved() {
        return resolved;
    }

    public abstract void updateRunStart();

    public abstract void updateRunEnd();

    public abstract void applyToWidget();

    public abstract boolean isSatisfiedRun();

    @Override
    public void onDependencyChanged(SolverRow dependency){}
    public void onAddDependent(SolverRow dependency){}
    public void onRemoveDependent(SolverRow dependency){}

    /**
     * wrap_content_metric is the space available along this orientation, where 0 is horizontal; if
     * the chosen mode cannot compute a size yet, the dimension stays unresolved.
     */
    public final void resolveDimension(int orientation, int wrap_content_metric){
        int dimension_value;
        switch (resolutionMode) {
            case 0: {
                // take the available size, clamped to the widget's limits
                dimension.resolve(clampToDimension(wrap_content_metric, orientation));
                break;
            }
            case 1: {
                // wrapped size, but never more than the available size
                dimension.resolve(Math.min(
                        clampToDimension(dimension.wrapValue, orientation),
                        wrap_content_metric));
                break;
            }
            case 2: {
                // percentage of the parent's size
                Widget parent = this.widget.getParent();
                if (parent != null) {
                    Anchor parentDim = (orientation == 0)
                            ? parent.horizontalRun.dimension
                            : parent.verticalRun.dimension;
                    if (parentDim.resolved) {
                        float percent =  orientation == 0 ? widget.percentWidth : widget.percentHeight;
                        // Rounded to nearest: a parent of 300 at 0.5 gives 150.5, which truncates
                        // to 150.
                        dimension_value = (int) ((parentDim.value * percent) + 0.5f);
                        dimension.resolve(clampToDimension(dimension_value, orientation));
                    }
                }
                break;
            }
            case 3: {
                // ratio against the other orientation; nothing to do if both sides depend on the ratio
                if (widget.horizontalRun.dimensionBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.horizontalRun.resolutionMode == 3
                        && widget.verticalRun.dimensionBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.verticalRun.resolutionMode == 3) {
                    return;
                }
                ConstraintWidgetBase opposing = orientation == 0
                        ? this.widget.verticalRun
                        : this.widget.horizontalRun;
                if (opposing.dimension.resolved) {
                    float ratio = this.widget.getDimensionRatio();
                    // The ratio acts as width over height: ratio 2 with a width of 100 gives a
                    // height of 50, and with a height of 100 gives a width of 200.
                    if (orientation == 1) {
                        dimension_value = (int) ((opposing.dimension.value / ratio) + 0.5f);
                    } else {
                        dimension_value = (int) ((ratio * opposing.dimension.value) + 0.5f);
                    }
                    this.dimension.resolve(dimension_value);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Does nothing unless both target anchors are resolved; the margins shrink the span from each
     * side, and startAt serves as the orientation.
     */
    public void applyDualAnchorConstraint(SolverRow dependency, WidgetConstraint startConstraint, WidgetConstraint endConstraint, int startAt){
        Anchor start = resolveAnchor(startConstraint);
        Anchor end = resolveAnchor(endConstraint);
        if(start.resolved && end.resolved){
            int start_position = start.value + startConstraint.getMargin();
            int end_position = end.value - endConstraint.getMargin();
            int size = end_position - start_position;
            // Targets at 0 and 200 with margins of 10 and 10 give a span of 180, which is passed
            // to resolveDimension as the available space for a match-constraint run.
            if(!dimension.resolved && dimensionBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT){
                resolveDimension(startAt, size);
            }
            if(!dimension.resolved){ return; }
            if(dimension.value == size) {
                this.start.resolve(start_position);
                this.end.resolve(end_position);
            }else{
                float bias = startAt == 0
                        ? widget.getHorizontalBias()
                        : widget.getVerticalBias();
                // Both constraints hit the same anchor, so the run is centred on it and the
                // margins are ignored.
                if(start == end) {
                    start_position = start.value;
                    end_position = end.value;
                    bias = 0.5f;
                }
                 // Spare space is split by bias: with start 0, end 100, size 40 and bias 0.5, the
                 // start is (int)(0.5 + 60 * 0.5) = 30 and the end is 70.
                 this.start.resolve((int)((start_position + 0.5f) + ((end_position - start_position - this.dimension.value)*bias)));
                 this.end.resolve(this.start.value + this.dimension.value);
            }
        }
    }

}
