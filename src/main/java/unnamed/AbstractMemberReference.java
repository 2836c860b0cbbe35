package unnamed;

/**
 * Adds only constructors, each passing its arguments unchanged to MemberReference.
 */
public abstract class AbstractMemberReference extends MemberReference {
    public AbstractMemberReference() {
    }

    public AbstractMemberReference(Object receiver) {
        super(receiver);
    }

    public AbstractMemberReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
