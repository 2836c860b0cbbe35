/*
 * Shows a PDF named by intent extras, downloading it first when no file exists at the given path.
 * onCreate reads the path, a download token and a split flag; an existing file goes straight to
 * showPdf, otherwise downloadPdf fetches one document through a client whose interceptor reports
 * percent progress, or downloadSplitPdf fetches a list of part urls and then every part in
 * parallel. Network callbacks run off the UI thread, so both paths write the bytes to filePath and
 * hand display and error views back through runOnUiThread. filePath is shared state: it is the
 * cache check, the download target and the file finally shown.
 */
package com.zenlatia.filedownload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.zenlatia.Api;
import com.touchcamp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import com.zenlatia.SessionManager.ProgressListener;

public class PDFActivity extends AppCompatActivity {
    /**
     * Set from the "path" extra in onCreate; downloads write here and the viewer reads from here,
     * and onCreate only starts a download when it is non-null.
     */
    public String filePath;
    public PDFView pdfView;
    public ProgressBar progressBar;

    /**
     * Interceptor body: with a listener, the response body is replaced by a ProgressResponseBody,
     * so reading the body reports 0 to 100 percent to the listener; without one, the response
     * passes through untouched. Progress only fires while the caller reads the body, not when the
     * headers arrive.
     */
    public static Response progressInterceptor(final ProgressListener progressListener, Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (progressListener == null) {
            return chain.proceed(originalRequest);
        }
        final Response originalResponse = chain.proceed(originalRequest);
        return originalResponse.newBuilder().body(
                new ProgressResponseBody(originalResponse.body(), progressListener)).build();
    }

    /**
     * Click handler for the back button in the layout; it behaves like the system back key.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Must run on the UI thread because it changes views; it hides the progress bar and the
     * download label, then loads the file into the viewer with horizontal page swiping.
     */
    private void showPdf(File pdfFile) {
        progressBar.setVisibility(View.GONE);
        final TextView tvDownload = findViewById(R.id.tvDownload);
        tvDownload.setVisibility(View.GONE);
        pdfView.fromFile(pdfFile)
                .password("PDF_PASSWORD_PLACEHOLDER")
                .enableSwipe(true)
                .swipeHorizontal(true)
                .load();
    }

    /**
     * Progress listener for downloadPdf, fed whole percentages from 0 to 100 by
     * ProgressResponseBody while the body is read.
     */
    private void updateProgress(final int progress) {
        progressBar.setProgress(Math.round(progress));
    }


    /**
     * Lets network callbacks show the finished file; when called from the UI thread, as in
     * onCreate, runOnUiThread runs the action at once.
     */
    public final void displayPdfOnUiThread(final File pdfFile) {
        runOnUiThread(() -> {
            showPdf(pdfFile);
        });

    }

    /**
     * Callable from OkHttp callback threads: a request that fails ends the progress bar and says
     * so, instead of leaving the user waiting.
     */
    private void displayErrorOnUiThread() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvDownload)).setText(R.string.error_connection);
        });
    }

    /**
     * progressBar and pdfView are assigned before any download is enqueued because the download
     * callbacks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        final Intent intent = getIntent();
        final String paperTitle;
        paperTitle = intent.getStringExtra("paperTitle");
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        final TextView tvTitle = findViewById(R.id.title);


        // The title extra arrives URL-encoded, e.g. "Annual%20Report" becomes "Annual Report"; if
        // it is missing or cannot be decoded, the exception is only printed and the title view
        // keeps its layout text.
        try {
            tvTitle.setText(URLDecoder.decode(paperTitle, StandardCharsets.UTF_8.displayName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = findViewById(R.id.progressBar);
        pdfView = findViewById(R.id.pdfView);
        filePath = intent.getStringExtra("path");
        String downloadToken = intent.getStringExtra("token");
        final boolean isSplitPdf = intent.getBooleanExtra("split", false);
        // Both urls end with the same token; the split flag decides which endpoint is called.
        final String downloadTokenUrl = Api.apiBaseUrl + "/v3/kiosk/download/p/" + downloadToken;
        final String downloadSplitTokenUrl = Api.apiBaseUrl + "/v3/kiosk/download/split/p/" + downloadToken;

        // A file already at the path is shown without any network call, so an earlier download
        // acts as a cache; a null path only shows a toast and leaves the viewer empty.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                displayPdfOnUiThread(file);
            } else {
                try {
                    if (isSplitPdf) {
                        downloadSplitPdf(downloadSplitTokenUrl);
                    }else {
                        downloadPdf(downloadTokenUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, "File path null", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the whole PDF in one request, with percent progress reported by the interceptor
     * that buildClient installs.
     */
    public void downloadPdf(String url) {
        Logger.log("download pdf with url: %s", url);
        OkHttpClient client = buildClient(this::updateProgress).build();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the request on OkHttp's own threads, so both callbacks below run off the UI
        // thread.
        Call call = client.newCall(request);

        //asynchronously
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                displayErrorOnUiThread();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                // A non-2xx status closes the response and throws, so nothing is written and
                // nothing is shown.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Failed to download file: " + response);
                }

                if (response.body() != null) {
                    // Reading the whole body here is what drives ProgressResponseBody, so the bar
                    // advances during this call and reaches 100 at end of stream.
                    byte[] pdfBytes = response.body().bytes(); //transform continous flux of byte into a full result
                    // Overwrites any file already at filePath; the finally block closes the stream
                    // even if the write fails.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        fos.write(pdfBytes);
                    } finally {
                        fos.close();
                    }

                    File file = new File(filePath);
                    displayPdfOnUiThread(file);

                }

            }
        });

    }

    /**
     * Two-stage download: the first response is JSON with a "urls" array, e.g.
     * {"urls":["u0","u1","u2"]}; each url is then fetched in parallel and the parts are joined in
     * array order into filePath. Progress here counts finished parts rather than bytes, so these
     * clients have no progress interceptor.
     */
    public void downloadSplitPdf(String splitUrl) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(splitUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("Failure : Split urls failed");
                e.printStackTrace();
                displayErrorOnUiThread();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // A non-2xx list response is logged and closed, and no part requests are made.
                if (!response.isSuccessful()) {
                    Logger.log("Fail : Split urls failed :" + response.message() + "\n" + response);
                    response.close();

                } else {
                    if (response.body() != null) {
                        String responseSplitBody = response.body().string();

                        try {

                            // A body that is not JSON or has no "urls" array lands in the
                            // JSONException handler below, again with no part requests.
                            JSONObject jsonSplitResponse = new JSONObject(responseSplitBody);
                            JSONArray jsonSplitUrls = jsonSplitResponse.getJSONArray("urls");
                            Logger.log("PDF to download: %s", jsonSplitResponse);
                            // byteList counts arrivals while parts keeps each part at its url's
                            // index; both are written only under the byteList lock.
                            List<byte[]> byteList = new ArrayList<>();
                            final byte[][] parts = new byte[jsonSplitUrls.length()][];

                            // One request per url, all in flight at once; with an empty array no
                            // request is made.
                            for (int i = 0; i < jsonSplitUrls.length(); i++) {

                                // Copied into a final local so each callback knows which slot of
                                // parts it fills.
                                final int tmpIndex = i;
                                String tmpDownloadUrlSplit = jsonSplitUrls.getString(i);
                                OkHttpClient client = new OkHttpClient();
                                Request request = new Request.Builder()
                                        .url(tmpDownloadUrlSplit)
                                        .build();

                                //asynchronously
                                client.newCall(request).enqueue(new Callback() {

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        e.printStackTrace();
                                        displayErrorOnUiThread();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response)
                                            throws IOException {

                                        // A non-2xx part is logged and closed without being stored
                                        // or counted.
                                        if (!response.isSuccessful()) {
                                            Logger.log("Fail download pdf index: %s", tmpIndex);
                                            response.close();
                                            return;

                                        }

                                        if (response.body() != null) {
                                            byte[] pdfBytes = response.body().bytes(); //transform continous flux of byte into a full result
                                            // Each part is kept at its own index, whatever the
                                            // arrival order; the list counts the parts received.
                                            final boolean complete;
                                            // Storing, adding and comparing under one lock means
                                            // only the callback that makes the count equal the url
                                            // total sees complete; e.g. with three urls arriving
                                            // as 2, 0, 1, only the callback for index 1 sees 3 ==
                                            // 3 and writes the file.
                                            synchronized (byteList) {
                                                parts[tmpIndex] = pdfBytes;
                                                byteList.add(pdfBytes);
                                                complete = byteList.size() == jsonSplitUrls.length();
                                            }


                                            // Share of parts received, e.g. 2 of 3 urls gives
                                            // 0.667, shown as 67 percent.
                                            float progressUnformatted = (float) byteList.size() / (float) jsonSplitUrls.length();
                                            Logger.log("progress of download: " + (progressUnformatted * 100.0f) + " % \n" +
                                                    " Number of files to dl : " + jsonSplitUrls.length() + "\n" +
                                                    " Number of files downloaded : " + byteList.size());

                                            runOnUiThread(() -> {
                                                // The animated setProgress overload exists only from
                                                // API 24 (N). Parts answer on several threads, so a
                                                // late callback never lowers the bar.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    progressBar.setProgress(Math.max(progressBar.getProgress(), Math.round(progressUnformatted * 100)), true);
                                                } else {
                                                    progressBar.setProgress(Math.max(progressBar.getProgress(), Math.round(progressUnformatted * 100)));
                                                }
                                            });


                                            // The callback that brings the count up to the number
                                            // of urls joins the parts in index order and writes the file.
                                            if (complete) {
                                                // Convert byte arrays to byte array
                                                int size = 0;
                                                // Calculate size
                                                for (int i = 0; i < parts.length; i++) {
                                                    // Every slot is filled by now, because the count
                                                    // equals the number of urls and each index is stored
                                                    // by its own callback.
                                                    size += parts[i].length;
                                                }
                                                Logger.log("Calculate byte array length: %s", size);
                                                // One buffer sized to the sum of all parts, which
                                                // are then copied in index order.
                                                ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);
                                                for (int i = 0; i < parts.length; i++) {
                                                    buffer.put(parts[i]);
                                                }
                                                // pdfBytes is reused for the joined document; e.g.
                                                // parts of 400, 300 and 50 bytes give one 750-byte
                                                // array in index order.
                                                pdfBytes = buffer.array();
                                                // Same write-and-close as downloadPdf, done on the
                                                // thread of whichever part arrived last.
                                                FileOutputStream fos = new FileOutputStream(filePath);
                                                try {
                                                    fos.write(pdfBytes);
                                                } finally {
                                                    fos.close();
                                                }
                                                File file = new File(filePath);
                                                displayPdfOnUiThread(file);
                                            }


                                        }

                                    }
                                });
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }

            }
        });
    }

    /**
     * Client for downloadPdf: 20 seconds to connect, no write timeout (0 means none in OkHttp),
     * and up to five minutes between reads; the listener is captured by the interceptor for every
     * request made through this builder.
     */
    public final OkHttpClient.Builder buildClient(final ProgressListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //connect timeout ; no bytes transfer occur in specified time
        builder.connectTimeout(20, TimeUnit.SECONDS);

        //write time out; time between two data packets
        builder.writeTimeout(0, TimeUnit.SECONDS);

        //read timeout
        builder.readTimeout(5, TimeUnit.MINUTES);

        // Added as an application interceptor, so progressInterceptor sees the final response once
        // per call and wraps its body.
        builder.addInterceptor(chain -> progressInterceptor(listener, chain));

        return builder;
    }

}
