/*
 * Wraps an OkHttp response body so that reading its content reports the percentage received to a
 * ProgressListener. Length and media type come from the wrapped body. source() lazily builds one
 * buffered source over the counting ForwardingSource from wrapSource and returns it on every call,
 * so progress follows the consumer's reads.
 */
package com.zenlatia.filedownload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import com.zenlatia.SessionManager.ProgressListener;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final ProgressListener progressListener;
    /**
     * Created on the first source() call and reused afterwards, which keeps one running byte count
     * per body.
     */
    public BufferedSource bufferedSource;

    public ProgressResponseBody(final ResponseBody responseBody, final ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * Each returned source keeps its own running total, so the body must be read through a single
     * wrapped source for the percentages to add up.
     */
    public final Source wrapSource(final Source source) {
        return new ForwardingSource(source) {
            //number of bytes transfered
            public long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                //increment bytes transfered by bytes transfered in current output stream
                long bytesRead = super.read(sink, byteCount);
                //at the end of the stream progress is 100, else the share of bytes read so far (0 when the length is unknown)
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                long contentLength = responseBody.contentLength();
                // e.g. 500 of 2000 bytes gives 25; an unknown length (-1) or a zero length reports
                // 0 until end of stream, which reports 100.
                float progress = bytesRead == -1 ? 100 : contentLength > 0 ? 100.0f * (totalBytesRead / (float) contentLength) : 0;
                if (null != progressListener) {
                    progressListener.onProgress((int)progress);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
