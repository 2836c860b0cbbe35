/*
 * Runs each server call on a TaskRunner thread. execute builds an AuthSession from the stored key
 * and authorization ID, POSTs to the stored address plus the path, and sorts out failures. Only
 * after the auth header and the body have both parsed does a Reply get the session to store what
 * it needs. The resulting error, or null on success, is then handed to the done callback.
 * initialize must run before getInstance returns a client.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthSession;
import unnamed.HttpRequest;
import unnamed.HttpResponse2;
import unnamed.JsonUtils2;
import unnamed.NumberUtils;
import unnamed.PlatformInfo;
import unnamed.TaskRunner;

/**
 * Client side of the TR sync server, whose base URL is the "dns" setting. Each call is one POST
 * carrying the AuthSession headers (ID, Auth, apiVersion); the reply's Auth header must echo the
 * client challenge. Bodies are base64 of AES data: JSON for authorize and rtc, gzip JSON cookies
 * for sync. Errors come as {ErrorCode, Message}. Callbacks run on the main thread.
 */
public class TrServerClient {
    public interface RtcCookieCallback {
        void onComplete(TRError error, byte[] cookie, long cookieTime);
    }

    private interface Reply {
        TRError onReply(AuthSession session, HttpResponse2 response);
    }

    /**
     * Null until initialize runs; a later initialize replaces it.
     */
    private static TrServerClient instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private TrServerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new TrServerClient(context);
    }

    public static TrServerClient getInstance() { return instance; }

    /** Fetches the kpin, sync token and key serial number for the stored authorization, unless they are already held. */
    public void authorizeIfNeeded(final TRFramework.SyncCallback callback) {
        // With a kpin already held it reports success without a request, still through a post, so
        // the callback never runs inside this call.
        if (TRFrameworkDatabase.getInstance().isKpinConfigured()) {
            main.post(() -> callback.onComplete(null));
            return;
        }
        // legacy is true for authorize and rtc and false for sync; parseBody uses it to choose the
        // body form, here a JSONObject.
        call("authorize", null, true, (session, response) -> {
            JSONObject body = (JSONObject) session.body;
            byte[] kpin = body != null ? JsonUtils2.getBytes(body, "KPin") : null;
            if (kpin == null) {
                return TRError.missingBodyField("KPin", response);
            }
            TRFrameworkDatabase db = TRFrameworkDatabase.getInstance();
            db.storeKpinToken(kpin);
            // Only KPin is required: the sync token is stored as read, and the serial number only
            // when present.
            db.storeSyncToken(JsonUtils2.getString(body, "SyncToken"));
            Long serial = JsonUtils2.getLong(body, "SerialNumber");
            if (serial != null) {
                db.setSerialNumber(serial);
            }
            return null;
        }, callback::onComplete);
    }

    /** Replaces the stored cookies with the ones the server holds for this authorization. */
    public void startSync(SyncRequest request, final TRFramework.SyncCallback callback) {
        call("sync", null, false, (session, response) -> {
            if (!(session.body instanceof JsonReader)) {
                return TRError.missingBodyField("Cookies", response);
            }
            // Here the parsed body is a streaming JsonReader, handed straight to the bulk insert.
            TRFrameworkDatabase.getInstance().bulkInsertCookiesFromJsonReader((JsonReader) session.body);
            return null;
        }, callback::onComplete);
    }

    /** Asks the server for a frame that sets the lock's clock, given the lock's RTC key. */
    public void downloadRtcUpdateCookie(byte[] rtcKey, String serialNumber, final RtcCookieCallback callback) {
        JSONObject params = new JSONObject();
        JsonUtils2.put(params, "SerialNumber", serialNumber);
        JsonUtils2.put(params, "RtcKey", NumberUtils.encodeBytes(rtcKey));
        // Holds Cookie and CookieTime from the reply for the done callback; if any earlier step
        // fails it stays empty, giving a null cookie and time 0.
        final Object[] result = new Object[2];
        // The body is the JSON text holding SerialNumber and the RtcKey as encoded by NumberUtils,
        // as bytes in the platform charset.
        call("rtc", params.toString().getBytes(), true, (session, response) -> {
            JSONObject body = (JSONObject) session.body;
            result[0] = body != null ? JsonUtils2.getBytes(body, "Cookie") : null;
            result[1] = body != null ? JsonUtils2.getLong(body, "CookieTime") : null;
            return result[0] == null ? TRError.missingBodyField("Cookie", response) : null;
        }, error -> callback.onComplete(error, (byte[]) result[0], result[1] != null ? (Long) result[1] : 0L));
    }

    private void call(final String path, final byte[] body, final boolean legacy, final Reply reply, final TRFramework.SyncCallback done) {
        TaskRunner.execute(() -> {
            TRError error = execute(path, body, legacy, reply);
            // The request and all parsing run on the worker; only the report moves to the main
            // thread.
            main.post(() -> done.onComplete(error));
        });
    }

    private TRError execute(String path, byte[] body, boolean legacy, Reply reply) {
        TRFrameworkDatabase db = TRFrameworkDatabase.getInstance();
        byte[] key = db.getEncryptionKey();
        AuthSession session = new AuthSession(key, PlatformInfo.getDeviceDescription(context));
        session.iv = key;
        session.sessionKeyBytes = db.getAuthorizationId();

        HttpRequest request = new HttpRequest();
        // Trailing slashes are stripped so base and path join with exactly one slash: a base
        // ending in "/api//" plus "sync" gives ".../api/sync".
        request.setUrl(db.getDns().replaceAll("/+$", "") + "/" + path);
        request.setMethod("POST");
        request.setHeaders(session.buildHeaders());
        // The stored sync timeout is cast to int, and send uses it as both connect and read
        // timeout.
        request.setTimeout((int) db.getSyncTimeout());
        request.setBody(body);
        HttpResponse2 response = send(request);
        // Transport failures are checked before the status, since a failed send carries status 0;
        // a socket timeout is reported apart from other failures.
        if (response.getException() instanceof SocketTimeoutException) {
            return TRError.timeout(response);
        }
        if (response.getException() != null) {
            return TRError.networkFailure(response);
        }
        if (response.getStatusCode() != 200) {
            // If the body of a non-200 reply parses as a JSON object it becomes the server error;
            // otherwise an empty object is passed, never null.
            JSONObject json = JsonUtils2.parseJsonObject(response.getBody() != null ? new String(response.getBody()) : null);
            return TRError.fromServerResponse(json != null ? json : new JSONObject(), response, new HashMap<String, String>());
        }
        // The auth header is checked before anything is stored; the server API version is saved,
        // and the body parsed, only once it passes.
        TRError error = session.parseAuth(response);
        if (error == null) {
            db.setServerApiVersion(session.serverApiVersion);
            error = session.parseBody(response, legacy);
        }
        // The Reply runs only when every earlier step returned null.
        return error != null ? error : reply.onReply(session, response);
    }

    private static HttpResponse2 send(HttpRequest request) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setRequestMethod(request.getMethod());
            c.setConnectTimeout(request.getTimeout());
            c.setReadTimeout(request.getTimeout());
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            // Output is opened even without a body, so a body-less call still sends an empty
            // request body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                if (request.getBody() != null) {
                    out.write(request.getBody());
                }
            }
            int status = c.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                // Only the first value of each named header is kept; the status line has a null
                // key and is skipped.
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            // Statuses of 400 and up are read from the error stream, which may be null, leaving
            // the body empty.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                }
                in.close();
            }
            return new HttpResponse2(request, status, headers, data.toByteArray(), null);
        } catch (Exception ex) {
            return new HttpResponse2(request, 0, null, null, ex);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
