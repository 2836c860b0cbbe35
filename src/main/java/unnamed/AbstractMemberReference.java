package unnamed;

import kotlin.jvm.internal.PropertyReference;

/**
 * Adds only constructors, each passing its arguments unchanged to PropertyReference.
 */
public abstract class AbstractMemberReference extends PropertyReference {
    public AbstractMemberReference() {
    }

    public AbstractMemberReference(Object receiver) {
        super(receiver);
    }

    public AbstractMemberReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
