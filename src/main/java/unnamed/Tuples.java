package unnamed;

import kotlin.Pair;
import kotlin.TuplesKt;

/** Kotlin's TuplesKt.to under the names the files use. */
public final class Tuples {
    public static <A, B> Pair<A, B> of(A first, B second) { return TuplesKt.to(first, second); }

    public static <A, B> Pair<A, B> pairOf(A first, B second) { return TuplesKt.to(first, second); }
}
