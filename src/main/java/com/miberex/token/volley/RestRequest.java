/*
 * Sends a JSON request built from an IAPI target and parses the reply with the shared Gson into
 * either a Class or a generic Type, whichever the constructor received. Each constructor builds
 * the URL from a base plus the target path, serializes the request object as the body, and applies
 * the same retry policy and no-cache setting. Headers carry the stored token and ask for gzip; on
 * a reply the body is unzipped when marked gzip, any token header is saved back to Prefs, and the
 * text is parsed. parseError turns a failed request into a BaseResponse for error listeners such
 * as CommonErrorListener.
 */
package com.miberex.token.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.miberex.token.App;
import com.miberex.token.util.Prefs;
import com.miberex.token.volley.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Wrapper for Google Volley JsonRequest. Add and handle common request params.
 * Wraps requests with JSON bodies, auth headers, gzip and a 19 s timeout, and parses responses
 * with Gson into either a Class or a generic Type.
 */
public class RestRequest<T> extends JsonRequest<T> {
    /**
     * Guards longDump only; logRequest, getHeaders and parseNetworkError log regardless.
     */
    private static final boolean     isLoggingEnabled = false;
    protected static final String    TAG              = "SRV";
    /**
     * Controls both the Accept-Encoding header and whether replies are unzipped.
     */
    private static boolean           isGzipEnabled    = true;
    private static final int         REQUEST_TIMEOUT  = 19000;

    private static final String HEADER_CONTENT = "Content-Type";
    private static final String CONTENT_JSON = "application/json";
    private static final String CONTENT_JSON_UTF8 = CONTENT_JSON + "; charset=utf-8";

    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HEADER_ENCODING = "Content-Encoding";
    private static final String ENCODING_GZIP = "gzip";

    private static final String AUTHORIZATION = "Authorization";
    private static final String KEY_TOKEN = "token";

    /**
     * Shared with the app so the same Gson settings apply to request bodies and replies.
     */
    private final static Gson gson = App.getGson();
    /**
     * init sets exactly one of clazz and type; parseNetworkResponse uses clazz when it is non-null
     * and type otherwise.
     */
    private Class<T> clazz;
    private Type type;

    public RestRequest(IAPI api, Object requestObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        this(null, api, requestObject, listener, errorListener, clazz);
    }

    public RestRequest(String baseUrl, IAPI api, Object requestObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        // A null baseUrl falls back to BASE_URL, and a null requestObject sends no body.
        super(api.getMethod(), (baseUrl != null ? baseUrl : API.BASE_URL) + api.getPath(), requestObject != null ? gson.toJson(requestObject) : null, listener, errorListener);
        logRequest(api);
        init(requestObject, clazz);
    }


    public RestRequest(IAPI api, Object requestObject, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        super(api.getMethod(), API.BASE_URL + api.getPath(), requestObject != null ? gson.toJson(requestObject) : null, listener, errorListener);
        logRequest(api);
        init(requestObject, type);
    }

    public RestRequest(IAPI api, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        super(api.getMethod(), API.BASE_URL + api.getPath(), null, listener, errorListener);
        logRequest(api);
        init(null, clazz);
    }

    public RestRequest(String baseUrl, IAPI api, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        // baseUrl is used as given here, with no fallback to BASE_URL.
        super(api.getMethod(), baseUrl + api.getPath(), null, listener, errorListener);
        logRequest(api);
        init(null, clazz);
    }

    public RestRequest(IAPI api, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        super(api.getMethod(), API.BASE_URL + api.getPath(), null, listener, errorListener);
        logRequest(api);
        init(null, type);
    }

    private void init(Object object, Class<T> clazz) {
        initCommon(object);

        this.clazz = clazz;
        this.type = null;
    }

    private void init(Object object, Type type) {
        initCommon(object);

        this.clazz = null;
        this.type = type;
    }

    private void initCommon(Object object) {
        // DefaultRetryPolicy adds timeout times multiplier on each retry, so after a first 19000
        // ms attempt the single retry waits 38000 ms.
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, 1, 1.0f));
        setShouldCache(false);
        // Serialized again only for the dump, which is skipped when the object is null.
        String requestBody = gson.toJson(object);
        if (object != null)
            longDump(requestBody, false);
    }

    private void logRequest(IAPI api) {
        Log.d(TAG, "Request: " + getStringMethod(api.getMethod()) + " " + API.BASE_URL + api.getPath());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            final String responseString = getResponseString(response);
            // Runs before parsing, so a token header is stored before the body is read by Gson.
            getTokenFromResponse(response);
            longDump(responseString, true);
            // The null cache entry matches setShouldCache(false).
            if(clazz!=null)
                return Response.success(gson.fromJson(responseString, clazz), null);
            else
                return Response.success(gson.fromJson(responseString, type), null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private void getTokenFromResponse(NetworkResponse response){
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            // Header names are compared ignoring case; only the first match is stored, replacing
            // the saved token.
            if(header.getKey().toLowerCase().equals(KEY_TOKEN)){
                String token = header.getValue();
                Prefs.getInstance().setToken(token);

                break;
            }
        }
    }

    private void dumpHeaders(NetworkResponse response) {
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            Log.d(TAG, header.getKey() + " = " + header.getValue());
        }
    }

    /**
     * Nothing is logged while isLoggingEnabled is false. Empty text is logged as "OK". For
     * example, 9000 characters log as 4000, 4000 and 1000.
     */
    protected void longDump(String dump, boolean responseLog) {
        if (!isLoggingEnabled) return;
        dump = (!responseLog ? "Data: " : "Response: ") + (dump.length() == 0 ? "OK" : dump);
        int maxLogSize = 4000;
        // Logcat truncates long lines, so the dump is written in chunks.
        for (int start = 0; start < dump.length(); start += maxLogSize) {
            int end = Math.min(start + maxLogSize, dump.length());
            Log.d(TAG, dump.substring(start, end));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        String token = Prefs.getInstance().getToken();
        // The raw token goes into Authorization with no scheme prefix; without a token the header
        // is left out.
        if (token != null) {
            params.put(AUTHORIZATION, token);
        }

        // Adds headers for all requests.
        params.put(HEADER_ACCEPT, CONTENT_JSON);
        if (isGzipEnabled) {
            params.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        }
        // Logs header names only, not the token value.
        Log.d(TAG, "Headers: " + params.keySet().toString());

        return params;
    }

    /**
     * Returns the response string.<p/> If response header "Content-Encoding: gzip" is true, the
     * response data is unzipped in decompressResponse()
     *
     * @param response the {@link NetworkResponse}
     * @return Parsed string of NetworkResponse
     * @throws UnsupportedEncodingException
     */
    protected static String getResponseString(NetworkResponse response) throws UnsupportedEncodingException {
        // Volley's parseCharset takes the charset from Content-Type, or ISO-8859-1 when none is
        // given.
        String charset = HttpHeaderParser.parseCharset(response.headers);
        String responseString = null;
        if (isGzipEnabled && isGzipped(response)) {
            try {
                byte[] decompressed = decompressResponse(response.data);
                responseString = new String(decompressed, charset);
            } catch (IOException e) {
                // may not able to be decoded, just fall through to parse using the original stream
            }
        }

        // Covers both uncompressed replies and gzip data that failed to decompress, which is then
        // read raw.
        if (responseString == null) {
            responseString = new String(response.data, charset);
        }

        return responseString;
    }

    /**
     * Checks if the "Content-Encoding" header is "gzip".
     *
     * @param response http {@link NetworkResponse }
     * @return true if the "Content-Encoding" header is "gzip"
     */
    private static boolean isGzipped(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        // The header value is compared ignoring case, so "GZIP" also matches.
        if (headers != null && !headers.isEmpty() && headers.containsKey(HEADER_ENCODING)
                && headers.get(HEADER_ENCODING).equalsIgnoreCase(ENCODING_GZIP)) {

            return true;
        }
        return false;
    }

    /**
     * Returns unzipped bytes[] from gziped data.
     *
     * @param data gziped stream
     * @return unziped stream
     * @throws IOException if decompress fails.
     */
    protected static byte[] decompressResponse(byte[] data) throws IOException {
        ByteArrayOutputStream baos = null;
        GZIPInputStream gis = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bis);

            // Reads in blocks of up to 8192 bytes until read returns -1, so a 20000-byte body
            // needs at least three reads.
            final int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            baos = new ByteArrayOutputStream();
            int count;
            while ((count = gis.read(buffer, 0, bufferSize)) != -1) {
                baos.write(buffer, 0, count);
            }
            return baos.toByteArray();
        } finally {
            if (gis != null) {
                gis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Handles error response.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                String res = getResponseString(volleyError.networkResponse);
                Log.e(TAG, "Status: " + volleyError.networkResponse.statusCode);
                Log.e(TAG, "Error: " + res);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return volleyError;
    }

    /**
     * Parse response from VolleyError.
     *
     * @param volleyError VolleyError.
     * @return Base response.
     */
    public static BaseResponse parseError(VolleyError volleyError) {
        BaseResponse baseResponse;
        // A connection failure carries no body, so it gets a fixed message at once.
        if (volleyError instanceof NoConnectionError) {
            return new BaseResponse("No internet connection");
        }
        try {
            // A missing networkResponse or malformed JSON throws here and lands in the catch as
            // Unknown Error.
            String response = getResponseString(volleyError.networkResponse);
            baseResponse = gson.fromJson(response, BaseResponse.class);
        } catch (Exception ex) {
            Log.w(TAG, "Unknown error: " + ex);
            baseResponse = new BaseResponse("Unknown Error");
        }
        // An empty body parses to null, and falls back the same way.
        return baseResponse != null ? baseResponse : new BaseResponse("Unknown Error");
    }

    /**
     * Maps Volley method codes to names for logging; an unknown code gives an empty string.
     */
    private String getStringMethod(int method) {
        switch (method) {
            case Method.POST: return "POST";
            case Method.PUT: return "PUT";
            case Method.PATCH: return "PATCH";
            case Method.GET : return "GET";
            case Method.DELETE: return "DELETE";
            case Method.HEAD: return "HEAD";
            case Method.OPTIONS: return "OPTIONS";
            case Method.TRACE: return "TRACE";
            default: return "";
        }
    }

    @Override
    public String getBodyContentType() {
        // Declares plain application/json, without the charset that JsonRequest adds by default.
        return CONTENT_JSON;
    }
}
