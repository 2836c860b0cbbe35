/*
 * A layout widget that is a single line placed in its parent at a fixed offset from the start, a
 * fixed offset from the end, or a ratio. Orientation 1 uses the left anchor and places the line
 * along x; orientation 0 uses the top anchor and places it along y. The constructor and
 * setOrientation fill the anchors list and every listAnchors slot with that one anchor.
 * applyToSolver writes the placement rule into the linear system, and updateFromSolver reads the
 * solved value back into position and size.
 */
package unnamed;

import androidx.constraintlayout.solver.SolverVariable;

public class Guideline extends Widget {
    /**
     * -1 marks a mode as unset; the three setters leave at most one of guidePercent, guideBegin
     * and guideEnd set.
     */
    public float guidePercent = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public Anchor anchor = this.topAnchor;
    public int orientation = 0;
    /**
     * Set by setAnchorMargin; when true and the anchor is connected, applyToSolver fixes the
     * anchor at its margin and clears the flag.
     */
    public boolean needsResolve;

    public Guideline() {
        this.anchors.clear();
        this.anchors.add(this.anchor);
        for (int i = 0; i < this.listAnchors.length; i++) {
            this.listAnchors[i] = this.anchor;
        }
    }

    @Override
    public void updateFromSolver(LinearSystem system, boolean optimize) {
        // Without a parent there is no size to span, so position and size stay unchanged.
        if (getParent() == null) {
            return;
        }
        int value = system.getObjectVariableValue(this.anchor);
        // For orientation 1 the solved value is the x of a zero-width line as tall as the parent;
        // value 120 in a 400-high parent gives x 120, height 400.
        if (this.orientation == 1) {
            setX(value);
            setY(0);
            setHeight(getParent().getHeight());
            setWidth(0);
            return;
        }
        setX(0);
        setY(value);
        setWidth(getParent().getWidth());
        setHeight(0);
    }

    public void setGuideBegin(int offset) {
        // Negative offsets are ignored and the current mode stays in place.
        if (offset > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = offset;
            this.guideEnd = -1;
        }
    }

    public void setGuideEnd(int offset) {
        if (offset > -1) {
            this.guidePercent = -1.0f;
            this.guideBegin = -1;
            this.guideEnd = offset;
        }
    }

    public void setGuidePercent(float ratio) {
        if (ratio > -1.0f) {
            this.guidePercent = ratio;
            this.guideBegin = -1;
            this.guideEnd = -1;
        }
    }

    public void setOrientation(int orientation) {
        // Returns early so an unchanged orientation does not rebuild the anchors.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        this.anchors.clear();
        if (this.orientation == 1) {
            this.anchor = this.leftAnchor;
        } else {
            this.anchor = this.topAnchor;
        }
        this.anchors.add(this.anchor);
        for (int i = 0; i < this.listAnchors.length; i++) {
            this.listAnchors[i] = this.anchor;
        }
    }

    @Override
    public boolean isDirty() {
        return this.needsResolve;
    }

    @Override
    public boolean isNeedingResolve() {
        return this.needsResolve;
    }

    @Override
    public boolean isGuideline() {
        return true;
    }

    public Anchor getAnchor() {
        return this.anchor;
    }

    @Override
    public Anchor getAnchorForSide(Anchor.Type side) {
        // Only a side along the orientation returns the anchor; center, baseline and none return
        // null, and a side across the orientation reaches the AssertionError below.
        switch (side) {
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
        }
        throw new AssertionError(side.name());
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setAnchorMargin(int anchorMargin) {
        this.anchor.setMargin(anchorMargin);
        this.needsResolve = true;
    }

    public float getGuidePercent() {
        return this.guidePercent;
    }

    public int getGuideBegin() {
        return this.guideBegin;
    }

    public int getGuideEnd() {
        return this.guideEnd;
    }

    @Override
    public void applyToSolver(LinearSystem system, boolean optimize) {
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) getParent();
        if (parent == null) {
            return;
        }
        // The parent's start and end default to left and right and become top and bottom for
        // orientation 0.
        Anchor atMarginRelaxation = parent.getAnchorForSide(Anchor.Type.LEFT);
        Anchor atMarginRelaxation2 = parent.getAnchorForSide(Anchor.Type.RIGHT);
        // True only when the parent wraps its content in the line's direction; then strength-5
        // inequalities keep the line inside the parent's start and end.
        boolean hasParent = this.parent != null && this.parent.dimensionBehaviors[0] == DimensionBehaviour.WRAP_CONTENT;
        if (this.orientation == 0) {
            atMarginRelaxation = parent.getAnchorForSide(Anchor.Type.TOP);
            atMarginRelaxation2 = parent.getAnchorForSide(Anchor.Type.BOTTOM);
            hasParent = this.parent != null && this.parent.dimensionBehaviors[1] == DimensionBehaviour.WRAP_CONTENT;
        }
        // A pending margin overrides the offset modes: the anchor variable is fixed to the margin
        // value.
        if (this.needsResolve && this.anchor.isConnected()) {
            SolverVariable parentVariable = system.createObjectVariable(this.anchor);
            system.addEquality(parentVariable, this.anchor.getMargin());
            if (this.guideBegin != -1) {
                if (hasParent) {
                    system.addGreaterThan(system.createObjectVariable(atMarginRelaxation2), parentVariable, 0, 5);
                }
            } else if (this.guideEnd != -1 && hasParent) {
                SolverVariable parentBottom = system.createObjectVariable(atMarginRelaxation2);
                system.addGreaterThan(parentVariable, system.createObjectVariable(atMarginRelaxation), 0, 5);
                system.addGreaterThan(parentBottom, parentVariable, 0, 5);
            }
            this.needsResolve = false;
        } else if (this.guideBegin != -1) {
            SolverVariable solverVariableBegin = system.createObjectVariable(this.anchor);
            // Anchor equals parent start plus guideBegin; guideBegin 48 with the start at 0 puts
            // the line at 48.
            system.addEquality(solverVariableBegin, system.createObjectVariable(atMarginRelaxation), this.guideBegin, 8);
            if (hasParent) {
                system.addGreaterThan(system.createObjectVariable(atMarginRelaxation2), solverVariableBegin, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            SolverVariable solverVariableEnd = system.createObjectVariable(this.anchor);
            SolverVariable solverVariableRight = system.createObjectVariable(atMarginRelaxation2);
            // Anchor equals parent end minus guideEnd; guideEnd 20 with the end at 300 puts the
            // line at 280.
            system.addEquality(solverVariableEnd, solverVariableRight, -this.guideEnd, 8);
            if (hasParent) {
                system.addGreaterThan(solverVariableEnd, system.createObjectVariable(atMarginRelaxation), 0, 5);
                system.addGreaterThan(solverVariableRight, solverVariableEnd, 0, 5);
            }
        } else if (this.guidePercent != -1.0f) {
            system.addConstraint(LinearSystem.createGuideRow(system, system.createObjectVariable(this.anchor), system.createObjectVariable(atMarginRelaxation2), this.guidePercent));
        }
    }
}
