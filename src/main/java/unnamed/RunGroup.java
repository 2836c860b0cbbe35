package unnamed;

import java.util.ArrayList;

/** Widget runs measured together. */
public class RunGroup {
    public final ArrayList<ConstraintWidgetBase> runs = new ArrayList<>();
}
