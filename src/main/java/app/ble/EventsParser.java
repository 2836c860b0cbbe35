/*
 * Sends an HTTP request and turns the answer into an EventRecord: the UTF-8 body when the status
 * is 200, and no payload for any other status.
 */
package app.ble;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import kotlin.io.ByteStreamsKt;

/**
 * Runs a request and keeps the body of a successful answer.
 */
public final class EventsParser {

    public static final EventsParser INSTANCE = new EventsParser();

    private EventsParser() {
    }

    public EventRecord parse(HttpURLConnection request) throws IOException {
        try {
            // Any status other than 200, including other 2xx codes, yields a record without
            // payload. An IOException from the request propagates to the caller.
            if (request.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new EventRecord(null);
            }
            try (InputStream in = request.getInputStream()) {
                return new EventRecord(new String(ByteStreamsKt.readBytes(in), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on every path (success, non-200 or exception), so the connection is
            // disconnected each time.
            request.disconnect();
        }
    }
}
