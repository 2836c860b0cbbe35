package unnamed;

/** Kotlin's Function3 under the name the files use. */
public interface pn<P1, P2, P3, R> extends kotlin.jvm.functions.Function3<P1, P2, P3, R> {
}
