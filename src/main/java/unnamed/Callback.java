package unnamed;

/** Kotlin's Function1 under the name the files use. */
public interface Callback<P1, R> extends kotlin.jvm.functions.Function1<P1, R> {
}
