/*
 * A Transcoder that returns the resource unchanged, so its source and target types are the same.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public class IdentityTransform<Z> implements Transcoder<Z, Z> {
    public static final IdentityTransform<?> INSTANCE = new IdentityTransform<>();

    public static <Z> Transcoder<Z, Z> getInstance() {
        // One shared instance serves every type, because transform never touches the resource.
        return (Transcoder<Z, Z>) INSTANCE;
    }

    @Override
    public Resource<Z> transform(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
