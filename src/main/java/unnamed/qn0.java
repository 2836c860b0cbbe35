package unnamed;

/** Kotlin's TypeCastException under the name the files use. */
public class qn0 extends kotlin.TypeCastException {
    public qn0(String message) {
        super(message);
    }
}
