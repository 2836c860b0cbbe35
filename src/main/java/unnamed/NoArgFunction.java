package unnamed;

/** Kotlin's Function0 under the name the files use. */
public interface NoArgFunction<R> extends kotlin.jvm.functions.Function0<R> {
}
