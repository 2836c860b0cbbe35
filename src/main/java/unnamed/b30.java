package unnamed;

/** Kotlin's MutablePropertyReference0 (a bound reference to a mutable property) under the name the files use. */
public abstract class b30 {
    protected final Object receiver;

    public b30(Object receiver) {
        this.receiver = receiver;
    }

    public abstract String getName();

    public abstract Object get();

    public abstract bt getOwner();

    public abstract String getSignature();
}
