package unnamed;

/** Something that is told when one of the things it depends on changed. */
public interface SolverRow {
    void onDependencyChanged(SolverRow dependency);
}
