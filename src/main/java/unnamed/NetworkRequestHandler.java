/*
 * Serves image requests whose URI scheme is http or https by fetching them through the Downloader.
 * The result is either a decoded bitmap or a stream, tagged DISK when the response came from cache
 * and NETWORK otherwise. Stats records the size of network downloads, and the retry hooks allow up
 * to two replayable retries while a connection exists or its state is unknown.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

public class NetworkRequestHandler extends RequestHandler {
    public final Downloader downloader;

    public final Stats stats;

    public NetworkRequestHandler(Downloader downloader, Stats stats) {
        this.downloader = downloader;
        this.stats = stats;
    }

    @Override
    public boolean canHandleRequest(Request2 data) {
        String scheme = data.uri.getScheme();

        // The comparison is case-sensitive, and a URI with no scheme gives null, which matches
        // neither literal.
        return ("http".equals(scheme) || "https".equals(scheme));
    }

    @Override
    public Result load(Request2 request, int networkPolicy) throws IOException {
        // The downloader gets the network policy stored on the request.
        Downloader.Response response = downloader.load(request.uri, request.networkPolicy);

        if (response == null) {
            return null;
        }

        ImageLoader2.LoadedFrom loadedFrom = response.cached ? ImageLoader2.LoadedFrom.DISK : ImageLoader2.LoadedFrom.NETWORK;

        Bitmap bitmap = response.getBitmap();

        // A decoded bitmap is returned before the stream is considered, so the stream path runs
        // only when no bitmap was supplied.
        if (bitmap != null) {
            return new Result(bitmap, loadedFrom);
        }

        InputStream is = response.getInputStream();
        if (is == null) {
            return null;
        }

        // A cached response that reports zero content length gets its stream closed and is
        // rejected with an IOException, so the caller sees a failure instead of an empty image.
        if (loadedFrom == ImageLoader2.LoadedFrom.DISK && response.getContentLength() == 0) {
            Utils.closeQuietly(is);

            throw new ResponseException("Received response with 0 content-length header.");
        }

        // Only network loads with a positive length are counted. An unknown length reported as -1,
        // or a length of 0, records nothing.
        if (loadedFrom == ImageLoader2.LoadedFrom.NETWORK && response.getContentLength() > 0) {
            stats.dispatchDownloadFinished(response.getContentLength());
        }

        return new Result(is, loadedFrom);
    }

    @Override
    public boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
        // A retry is allowed when no network info is available or when the network is connected;
        // the airplane-mode flag is not consulted.
        return info == null || info.isConnected();
    }

    @Override
    public int getRetryCount() {
        return 2;
    }

    @Override
    public boolean supportsReplay() {
        return true;
    }

    public static class ResponseException extends IOException {
        public ResponseException(String message) {
            super(message);
        }
    }
}
