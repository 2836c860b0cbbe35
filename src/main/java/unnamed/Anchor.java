package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An anchor of a widget. As a side of the widget (Type) it may be connected to a target anchor with
 * a margin. As a node of a widget run (AnchorType) it gets a value once resolved; resolving tells
 * the runs of its dependents.
 */
public class Anchor {
    public enum Type { NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y }

    public enum AnchorType { UNKNOWN, LEFT, RIGHT, TOP, BOTTOM, BASELINE, DIMENSION }

    public Widget owner;
    public Type side = Type.NONE;
    public Anchor target;
    public int margin;

    public ConstraintWidgetBase run;
    public AnchorType type = AnchorType.UNKNOWN;
    public boolean delegateToRun;
    public boolean resolved;
    public int value;
    public int marginFactor = 1;
    public DimensionAnchor marginDependency;
    public final List<Anchor> targets = new ArrayList<>();
    public final List<Anchor> dependents = new ArrayList<>();

    public Anchor(Widget owner, Type side) {
        this.owner = owner;
        this.side = side;
    }

    public Anchor(ConstraintWidgetBase run) {
        this.run = run;
    }

    public boolean isConnected() {
        return target != null;
    }

    public int getMargin() {
        return margin;
    }

    /** Only a connected anchor keeps a margin. */
    public void setMargin(int margin) {
        if (isConnected()) {
            this.margin = margin;
        }
    }

    /** The first resolve fixes the value; the runs of the dependents then hear of it. */
    public void resolve(int value) {
        if (resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (Anchor dependent : dependents) {
            if (dependent.run != null) {
                dependent.run.onDependencyChanged(run);
            }
        }
    }

    public void clear() {
        targets.clear();
        dependents.clear();
        resolved = false;
        value = 0;
        delegateToRun = false;
    }
}
