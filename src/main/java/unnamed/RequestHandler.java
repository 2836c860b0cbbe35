/*
 * Defines image loaders that each say which requests they accept and load them as a bitmap or a
 * stream. They also say whether and how often a load is retried, given the airplane mode and
 * network state, and whether they support replay.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/** Loads the images of the requests it can handle, as a bitmap or a stream. */
public abstract class RequestHandler {
    /**
     * Holds one loaded image together with where it came from.
     */
    public static final class Result {
        public final Bitmap bitmap;
        public final InputStream stream;
        public final ImageLoader2.LoadedFrom loadedFrom;

        /**
         * Each public constructor fills exactly one of bitmap and stream and leaves the other
         * null.
         */
        public Result(Bitmap bitmap, ImageLoader2.LoadedFrom loadedFrom) {
            this(bitmap, null, loadedFrom);
        }

        public Result(InputStream stream, ImageLoader2.LoadedFrom loadedFrom) {
            this(null, stream, loadedFrom);
        }

        /**
         * A caller must check which of bitmap and stream is non-null.
         */
        Result(Bitmap bitmap, InputStream stream, ImageLoader2.LoadedFrom loadedFrom) {
            this.bitmap = bitmap;
            this.stream = stream;
            this.loadedFrom = loadedFrom;
        }
    }

    public abstract boolean canHandleRequest(Request2 data);

    /** Null when nothing was loaded. */
    public abstract Result load(Request2 request, int networkPolicy) throws IOException;

    public abstract boolean shouldRetry(boolean airplaneMode, NetworkInfo info);

    public abstract int getRetryCount();

    public abstract boolean supportsReplay();
}
