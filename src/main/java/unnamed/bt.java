package unnamed;

/** Kotlin's KDeclarationContainer (the owner of a callable reference) under the name the files use. */
public interface bt {
}
