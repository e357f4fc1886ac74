/*
 * Adapts Volley's request model to OkHttp. executeRequest merges the headers and maps Volley's
 * method code to a method name. It supplies an empty body where OkHttp needs one, then runs the
 * call synchronously on Volley's network thread. Status, headers and the body stream go back
 * wrapped in Volley's HttpResponse.
 */
package com.briretix.hr.userentryappmobile.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack that sends each request with OkHttp: its method, headers and body, with the
 * request's own timeout.
 */
public class OkHttpStack extends BaseHttpStack {
    /** Volley's Request.Method values, in order from GET (0). */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    /**
     * One base client serves all calls. newBuilder derives a per-request client that shares its
     * connection pool and dispatcher and changes only the timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // The same value bounds the connect, read and write phases; a 2500 ms request timeout
        // gives 2500 ms to each.
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Additional headers go in after the request's own, so they win when a name appears in
        // both.
        headers.putAll(additionalHeaders);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        // DEPRECATED_GET_OR_POST is -1 and can't index METHODS, so it becomes POST when a body
        // exists and GET otherwise. Any other code indexes the table; for example, Method.PUT (2)
        // gives "PUT".
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST
                ? (body == null ? "GET" : "POST") : METHODS[request.getMethod()];
        // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is sent instead.
        if (body == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH"))) {
            body = new byte[0];
        }
        // GET and HEAD keep a null body, which OkHttp requires for them.
        builder.method(method, body == null ? null : RequestBody.create(body, MediaType.parse(request.getBodyContentType())));

        Response response = timedClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // A header repeated in the response, such as Set-Cookie, becomes one Header per value.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                responseHeaders.add(new Header(name, value));
            }
        }
        // A response that Call.execute returns always has a body.
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown. The body stream is not read here; Volley
        // reads it after this returns.
        return new HttpResponse(response.code(), responseHeaders, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
