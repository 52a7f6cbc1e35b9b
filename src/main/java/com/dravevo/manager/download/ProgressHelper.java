/*
 * Wraps an OkHttpClient so that download progress can be observed. A network interceptor replaces
 * each response body with ProgressResponseBody. That body wraps the original source in a
 * ForwardingSource, which adds up the bytes as the caller reads them. Each read reports the
 * running total, the content length and an end flag. Progress is reported only while the body is
 * being consumed, and on whichever thread reads it.
 */
package com.dravevo.manager.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressHelper {

    /**
     * Returns a copy of the client whose response bodies report each read to the listener
     * (bytes read so far, content length, whether the body is exhausted).
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener listener) {
        // newBuilder gives a separate client, so the client passed in is not changed.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // The original body's type and length are delegated, so only reading behaves
                // differently.
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }
        }).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final ProgressListener mListener;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The tracked source is created once and reused. Repeated source() calls then share
            // one running total instead of starting again at zero.
            if (mSource == null) {
                mSource = Okio.buffer(track(mBody.source()));
            }
            return mSource;
        }

        private Source track(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // read returns -1 at the end of the stream, which adds 0. For example, reads
                    // of 8192 and 100 bytes followed by -1 report totals of 8192, 8292 and 8292,
                    // with done true only on the last.
                    totalRead += read != -1 ? read : 0;
                    // contentLength may be -1 when the server sends no length, and listeners
                    // receive that value unchanged.
                    mListener.onProgress(totalRead, mBody.contentLength(), read == -1);
                    return read;
                }
            };
        }
    }

    private ProgressHelper() {
    }
}
