/*
 * Holds one constraint-layout widget's frame, size limits and four side anchors. applyToSolver
 * turns the sides into solver equalities, and after solving, updateFromSolver reads them back into
 * x, y, width and height. So a frame set before solving feeds the size equalities, and the frame
 * read after solving replaces it.
 */
package unnamed;

import androidx.constraintlayout.solver.SolverVariable;

import java.util.ArrayList;
import java.util.Arrays;

/** A widget of a constraint layout: its frame, size limits, anchors and the runs that resolve it. */
public class Widget {
    public enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT }

    public final Anchor leftAnchor = new Anchor(this, Anchor.Type.LEFT);
    public final Anchor topAnchor = new Anchor(this, Anchor.Type.TOP);
    public final Anchor rightAnchor = new Anchor(this, Anchor.Type.RIGHT);
    public final Anchor bottomAnchor = new Anchor(this, Anchor.Type.BOTTOM);
    /**
     * anchors lists top before right, while listAnchors gives both horizontal sides and then both
     * vertical ones; applyToSolver walks listAnchors.
     */
    public final ArrayList<Anchor> anchors = new ArrayList<>(Arrays.asList(leftAnchor, topAnchor, rightAnchor, bottomAnchor));
    public final Anchor[] listAnchors = {leftAnchor, rightAnchor, topAnchor, bottomAnchor};
    public DimensionBehaviour[] dimensionBehaviors = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public Widget parent;
    public ConstraintWidgetBase horizontalRun;
    public VerticalRun verticalRun;

    public int x;
    public int y;
    public int width;
    public int height;
    public int visibility;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public float percentWidth = 1;
    public float percentHeight = 1;
    public float dimensionRatio;
    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;
    public boolean inGroup;

    public Widget getParent() {
        return parent;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVisibility() {
        return visibility;
    }

    public float getDimensionRatio() {
        return dimensionRatio;
    }

    public float getHorizontalBias() {
        return horizontalBias;
    }

    public float getVerticalBias() {
        return verticalBias;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    /**
     * This class reports constant false for dirty, needing resolve and guideline.
     */
    public boolean isDirty() {
        return false;
    }

    public boolean isNeedingResolve() {
        return false;
    }

    public boolean isGuideline() {
        return false;
    }

    public Anchor getAnchorForSide(Anchor.Type side) {
        switch (side) {
            case LEFT:
                return leftAnchor;
            case TOP:
                return topAnchor;
            case RIGHT:
                return rightAnchor;
            case BOTTOM:
                return bottomAnchor;
            // Any other side type gives null.
            default:
                return null;
        }
    }

    /** Puts the widget's sides, each at its connected target plus margin, and its size into the system. */
    public void applyToSolver(LinearSystem system, boolean optimize) {
        for (Anchor anchor : listAnchors) {
            SolverVariable variable = system.createObjectVariable(anchor);
            if (anchor.isConnected()) {
                // Right and bottom margins are negated so the side sits inside its target: a left
                // margin of 16 puts left at target + 16, and a right margin of 16 puts right at
                // target - 16.
                int margin = anchor == rightAnchor || anchor == bottomAnchor ? -anchor.getMargin() : anchor.getMargin();
                system.addEquality(variable, system.createObjectVariable(anchor.target), margin, 8);
            }
        }
        // Ties right to left plus width and bottom to top plus height, both at strength 8 like the
        // anchor links.
        system.addEquality(system.createObjectVariable(rightAnchor), system.createObjectVariable(leftAnchor), width, 8);
        system.addEquality(system.createObjectVariable(bottomAnchor), system.createObjectVariable(topAnchor), height, 8);
    }

    /** Takes the frame from the solved positions of the sides. */
    public void updateFromSolver(LinearSystem system, boolean optimize) {
        int left = system.getObjectVariableValue(leftAnchor);
        int top = system.getObjectVariableValue(topAnchor);
        setX(left);
        setY(top);
        // Width and height are differences of solved sides: left 10 and right 110 give width 100.
        setWidth(system.getObjectVariableValue(rightAnchor) - left);
        setHeight(system.getObjectVariableValue(bottomAnchor) - top);
    }
}
