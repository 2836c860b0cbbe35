package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Small helpers of the image loader. */
public final class Utils {
    /** Closes the stream, ignoring a null one and any failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
