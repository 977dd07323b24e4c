/*
 * Wraps an OkHttp ResponseBody so that every read from its source reports cumulative progress to a
 * ProgressListener. Content length and type pass straight through to the wrapped body. source()
 * builds one buffered source, on first use, over a forwarding source that counts the bytes it
 * reads.
 */
package com.belvitec.innotechgamesdk.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Built on the first source() call and reused afterwards, so all reads go through a single
     * byte counter.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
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

    @Override
    public BufferedSource source() {

        // Building the wrapper only once matters: a second forwarding source would start its own
        // totalBytesRead back at zero.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }

        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {

            // Running total for this wrapper; only positive read counts add to it, because the
            // end-of-stream -1 adds nothing.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);
                //read() 如果返回-1，表示读取结束了。
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // The listener is called on every read, including the final -1 read, which reports
                // done as true. For example, on an 8192-byte body a read of 8192 then -1 reports
                // (8192, 8192, false) then (8192, 8192, true). contentLength is -1 when the length
                // is unknown.
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

}
