package app.ble;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlin.jvm.functions.Function1;

/**
 * Background requests to the SDK's server.
 */
public final class AsyncTasks {

    private AsyncTasks() {
    }

    /** Runs the request in the background and hands the parsed answer to the callback on the main thread. */
    public static AsyncTask<Void, Void, EventRecord> newTask(HttpURLConnection request, EventsParser parser,
                                                            Function1<? super EventRecord, ?> callback) {
        return new AsyncTask<Void, Void, EventRecord>() {
            @Override
            protected EventRecord doInBackground(Void... params) {
                try {
                    return parser.parse(request);
                } catch (IOException e) {
                    LoggerHolder.getLogger().warn("request failed", e);
                    return new EventRecord(null);
                }
            }

            @Override
            protected void onPostExecute(EventRecord record) {
                callback.invoke(record);
            }
        };
    }
}
