/*
 * OkHttp interceptor that writes one log entry for each request and one for each response, with
 * the detail set by Level. BASIC logs only the request line and the status line, HEADERS adds
 * headers, and BODY adds bodies too. The Builder collects the enable flag, level, log priority and
 * two tags. build hands the builder itself to the interceptor, which reads those fields again on
 * every call.
 */
package com.belnotra.sysdk.http.log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Logs requests and responses through HttpLog. */
public class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // When logging is off or the level is NONE, the request goes straight through with nothing
        // buffered or timed.
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder req = new StringBuilder(request.method()).append(' ').append(request.url());
        if (builder.level != Level.BASIC) {
            req.append('\n').append(request.headers());
        }
        if (builder.level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            // Copies the request body into a separate buffer so it can be read as UTF-8 text for
            // the log.
            request.body().writeTo(buffer);
            req.append('\n').append(buffer.readUtf8());
        }
        HttpLog.log(builder.type, builder.requestTag, req.toString());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Elapsed time in whole milliseconds, with the remainder dropped; for example, 15,400,000
        // ns logs as 15ms.
        long ms = (System.nanoTime() - start) / 1000000L;
        StringBuilder res = new StringBuilder().append(response.code()).append(' ')
                .append(response.request().url()).append(" (").append(ms).append("ms)");
        if (builder.level != Level.BASIC) {
            res.append('\n').append(response.headers());
        }
        if (builder.level == Level.BODY && response.body() != null) {
            // peekBody copies the body without a size cap and leaves the original body unread, so
            // the converter can still consume it.
            res.append('\n').append(response.peekBody(Long.MAX_VALUE).string());
        }
        HttpLog.log(builder.type, builder.responseTag, res.toString());
        return response;
    }

    public static class Builder {
        private boolean loggable;
        /**
         * Defaults are BASIC level, INFO priority and the tags Request and Response. loggable
         * starts false, so nothing is logged unless it is enabled.
         */
        private Level level = Level.BASIC;
        private int type = android.util.Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** Log priority, e.g. android.util.Log.INFO */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
