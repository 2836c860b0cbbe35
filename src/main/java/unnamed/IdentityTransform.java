package unnamed;

public class IdentityTransform<Z> implements Transcoder<Z, Z> {
    public static final IdentityTransform<?> INSTANCE = new IdentityTransform<>();

    /**
     * The unchecked cast holds because transform returns its input unchanged, so one instance
     * serves every type.
     */
    public static <Z> Transcoder<Z, Z> getInstance() {
        return (Transcoder<Z, Z>) INSTANCE;
    }

    @Override
    public LoadedResource<Z> transform(LoadedResource<Z> toTranscode, LoadOptions options) {
        return toTranscode;
    }
}
