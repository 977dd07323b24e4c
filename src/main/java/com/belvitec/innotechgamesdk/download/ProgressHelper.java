/*
 * Adds a network interceptor to an OkHttp builder, or to a new one when null is passed, that wraps
 * each response body in a ProgressResponseBody reporting to one listener. That listener reads the
 * single static handler at each report, so one setProgressHandler call redirects the reports of
 * every client built here, earlier ones included. With no handler set, reports are dropped;
 * otherwise each becomes a ProgressBean passed to the handler's sendMessage.
 */
package com.belvitec.innotechgamesdk.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Makes OkHttp clients whose response bodies report their progress to the current handler.
 */
public class ProgressHelper {
    private static ProgressHandler mProgressHandler;

    public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (mProgressHandler != null) {
                    mProgressHandler.sendMessage(new ProgressBean(bytesRead, contentLength, done));
                }
            }
        };
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
            }
        });
        return builder;
    }

    public static void setProgressHandler(ProgressHandler progressHandler) {
        mProgressHandler = progressHandler;
    }
}
