package unnamed;

import androidx.constraintlayout.solver.ArrayRow;
import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor;

import java.util.HashMap;
import java.util.Map;

/** ConstraintLayout's solver, taking this package's anchors as its objects: each gets a variable of its own. */
public class LinearSystem extends androidx.constraintlayout.solver.LinearSystem {
    public final Map<Object, ConstraintAnchor> variableOwners = new HashMap<>();

    @Override
    public SolverVariable createObjectVariable(Object anchor) {
        return super.createObjectVariable(variableOwner(anchor));
    }

    @Override
    public int getObjectVariableValue(Object anchor) {
        return super.getObjectVariableValue(variableOwner(anchor));
    }

    public final Object variableOwner(Object anchor) {
        if (anchor == null || anchor instanceof ConstraintAnchor) {
            return anchor;
        }
        return variableOwners.computeIfAbsent(anchor, a -> new ConstraintAnchor(null, ConstraintAnchor.Type.NONE));
    }

    /** The row a = b * percent, placing a guide at a fraction of the parent's far edge. */
    public static ArrayRow createGuideRow(LinearSystem system, SolverVariable a, SolverVariable b, float percent) {
        return createRowDimensionPercent(system, a, b, percent);
    }
}
