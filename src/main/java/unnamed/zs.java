package unnamed;

import kotlin.reflect.KClass;

/** Kotlin's KClass under the name the files use. */
public final class zs implements bt {
    private final KClass<?> kClass;

    zs(KClass<?> kClass) {
        this.kClass = kClass;
    }

    public String a() {
        return kClass.getQualifiedName();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof zs && kClass.equals(((zs) other).kClass);
    }

    @Override
    public int hashCode() {
        return kClass.hashCode();
    }
}
