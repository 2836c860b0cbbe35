package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/** Turns a loaded resource of one type into a resource of another. */
public interface Transcoder<Z, R> {
    Resource<R> transform(Resource<Z> toTranscode, Options options);
}
