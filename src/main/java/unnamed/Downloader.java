package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Fetches an image from the network or its disk cache. */
public interface Downloader {
    /** Null when there is nothing to load. */
    Response load(Uri uri, int networkPolicy) throws IOException;

    /** A loaded image, decoded or as a stream; cached tells it came from the disk cache. */
    class Response {
        public final InputStream stream;
        public final Bitmap bitmap;
        public final boolean cached;
        public final long contentLength;

        public Response(InputStream stream, boolean cached, long contentLength) {
            this.stream = stream;
            this.bitmap = null;
            this.cached = cached;
            this.contentLength = contentLength;
        }

        public Response(Bitmap bitmap, boolean cached) {
            this.stream = null;
            this.bitmap = bitmap;
            this.cached = cached;
            this.contentLength = bitmap.getByteCount();
        }

        public InputStream getInputStream() {
            return stream;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public long getContentLength() {
            return contentLength;
        }
    }
}
