package unnamed;

/** Kotlin's Lambda (base of a function object of the given arity) under the name the files use. */
public abstract class LambdaBase implements java.io.Serializable {
    private final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public String toString() {
        return "lambda/" + arity;
    }
}
