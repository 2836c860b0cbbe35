package unnamed;

import kotlin.reflect.KDeclarationContainer;

/** Kotlin's FunctionReference (a bound reference to a function) under the name the files use. */
public abstract class xn {
    protected final Object receiver;

    public xn(int arity, Object receiver) {
        this.receiver = receiver;
    }

    public abstract String getName();

    public abstract KDeclarationContainer getOwner();

    public abstract String getSignature();
}
