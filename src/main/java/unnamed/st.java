package unnamed;

/** Kotlin's Lambda (base of a function object of the given arity) under the name the files use. */
public abstract class st implements java.io.Serializable {
    private final int arity;

    public st(int arity) {
        this.arity = arity;
    }

    @Override
    public String toString() {
        return "lambda/" + arity;
    }
}
