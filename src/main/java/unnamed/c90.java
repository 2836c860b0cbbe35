package unnamed;

/** Kotlin's PropertyReference1Impl (owner, name, signature of a delegated property) under the name the files use. */
public class c90 implements ft {
    private final bt owner;
    private final String name;
    private final String signature;

    public c90(bt owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "property " + name + " (" + signature + ") of " + owner;
    }
}
