package unnamed;

/** Kotlin's Unit under the name the files use. */
public final class go0 {
    public static final go0 a = new go0();

    private go0() {
    }

    @Override
    public String toString() {
        return kotlin.Unit.INSTANCE.toString();
    }
}
