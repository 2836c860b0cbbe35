package unnamed;

import kotlin.Pair;
import kotlin.TuplesKt;

/** Kotlin's TuplesKt.to under the name the files use. */
public final class Pairs {
    public static <A, B> Pair<A, B> of(A first, B second) { return TuplesKt.to(first, second); }
}
