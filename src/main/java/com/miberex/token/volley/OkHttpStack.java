package com.miberex.token.volley;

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

/**
 * Volley's HTTP stack over OkHttp: each request is sent with the method, headers, body and timeout
 * it gives. The answer's body is read whole and handed back with its status and headers.
 */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient timedClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        try (Response response = timedClient.newCall(builder.build()).execute()) {
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0, size = response.headers().size(); i < size; i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            return new HttpResponse(response.code(), responseHeaders, response.body().bytes());
        }
    }

    /**
     * The API's methods (volley/API): GET, and POST and PATCH with the request's body, or an empty
     * one when it gives none, since OkHttp refuses them without a body.
     */
    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET: builder.get(); break;
            case Request.Method.POST: builder.post(body(request)); break;
            case Request.Method.PATCH: builder.patch(body(request)); break;
            default: throw new IllegalStateException("Unknown method type: " + request.getMethod());
        }
    }

    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
    }
}
