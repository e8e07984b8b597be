/*
 * Builds one HTTP request through Builder, then runs it on the calling thread with
 * HttpURLConnection. The result is a Response holding whether the status was 2xx and the body
 * text. resolveUrl can redirect requests at run time by swapping the fixed base for the
 * backend.url system property when that property is set and non-empty. I/O errors are not thrown:
 * they are logged and turned into an unsuccessful Response.
 */
package com.qualadex.android.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs HTTP requests against the app's backend. The code addresses the backend as
 * https://backend.example; the System property "backend.url" replaces that base.
 */
public class NetworkClient {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private static final String BACKEND_BASE_URL = "https://backend.example";
    /**
     * Ends with a slash so a resource path can be appended directly.
     */
    public static final String API_URL = BACKEND_BASE_URL + "/api/v3/";
    /**
     * Applied separately to connecting and to each read, so a whole call can take longer than 30
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Method mMethod;
    private final String mUrl;
    private final String mRequestBody;

    private NetworkClient(Builder builder) {
        mMethod = builder.mMethod;
        mUrl = builder.mUrl;
        mRequestBody = builder.mRequestBody;
    }

    private static String resolveUrl(@NonNull String url) {
        final String backendUrl = System.getProperty("backend.url");
        // Only URLs under the fixed base are rewritten, and an unset or empty property leaves
        // every URL alone. With property value P, base + "/api/v3/topics" becomes P +
        // "/api/v3/topics".
        if (!url.startsWith(BACKEND_BASE_URL) || backendUrl == null || backendUrl.isEmpty()) {
            return url;
        }
        return backendUrl + url.substring(BACKEND_BASE_URL.length());
    }

    @NonNull
    private Response run() {
        final Response response = new Response();
        HttpURLConnection connection = null;
        try {
            final String url = resolveUrl(mUrl);
            Debug.v("%s %s", mMethod, url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // A body and its Content-Type are sent only when a body was set. setDoOutput must come
            // before getOutputStream.
            if (mRequestBody != null) {
                byte[] body = mRequestBody.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream finishes the body before getResponseCode reads the answer.
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(body);
                }
            }
            final int code = connection.getResponseCode();
            // Any 2xx counts as success, and anything else, such as 404 or 500, does not.
            response.successful = code >= 200 && code < 300;
            // getErrorStream can be null, and read then gives null content.
            response.content = read(response.successful ? connection.getInputStream() : connection.getErrorStream());
            Debug.v("code: %d", code);
        } catch (IOException e) {
            Debug.w(e);
            // Connect failures, timeouts and stream errors all end here, and content keeps
            // whatever value Response starts with.
            response.successful = false;
        } finally {
            if (connection != null) {
                // Runs on both success and failure so the connection is always released.
                connection.disconnect();
            }
        }
        return response;
    }

    @Nullable
    private static String read(@Nullable InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split
            // across two 8 KiB reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {

        /**
         * Requests are GET unless setMethod changes it.
         */
        private Method mMethod = Method.GET;
        private String mUrl;
        private String mRequestBody;

        public Builder(@Nullable Context context) {
        }

        public Builder setMethod(@NonNull Method method) {
            mMethod = method;
            return this;
        }

        /**
         * Must be set before buildAndRunSynchronously, because resolveUrl calls startsWith on it.
         */
        public Builder setUrl(@NonNull String url) {
            mUrl = url;
            return this;
        }

        /**
         * Null means no body and no Content-Type header.
         */
        public Builder setRequestBody(@Nullable String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        /**
         * Runs the request on the calling thread, which must not be the main thread.
         */
        @NonNull
        public Response buildAndRunSynchronously() {
            return new NetworkClient(this).run();
        }
    }
}
