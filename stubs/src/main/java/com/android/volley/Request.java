// Stands in for VolleyPlus's com.android.volley.Request.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP call. Subclasses turn the raw response into T (parseNetworkResponse, on a worker
 * thread) and hand it to their listener (deliverResponse, on the main thread). Headers, form
 * params and the body can be overridden per request.
 */
public abstract class Request<T> {

    /**
     * HTTP methods. GET and DELETE send no body; POST and PUT send getBody() when it is not null.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int _method;
    private final String _url;
    private final Response.ErrorListener _errorListener;
    private DefaultRetryPolicy _retryPolicy = new DefaultRetryPolicy();
    private boolean _shouldCache = true;
    private volatile boolean _canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        _method = method;
        _url = url;
        _errorListener = errorListener;
    }

    public int getMethod() {
        return _method;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * After this no listener of the request is called. A response already on its way is dropped.
     */
    public void cancel() {
        _canceled = true;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    /**
     * Kept for callers; this queue has no response cache, so every request goes to the network.
     */
    public Request<?> setShouldCache(boolean shouldCache) {
        _shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return _shouldCache;
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        _retryPolicy = retryPolicy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return _retryPolicy;
    }

    public int getTimeoutMs() {
        return _retryPolicy.getCurrentTimeout();
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Form fields for POST and PUT. The default body is these, URL-encoded.
     */
    protected Map<String, String> getParams() {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * The bytes sent for POST and PUT, or null to send none.
     */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) return null;

        String encoding = getParamsEncoding();
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) encoded.append('&');
                encoded.append(URLEncoder.encode(entry.getKey(), encoding));
                encoded.append('=');
                String value = entry.getValue() != null ? entry.getValue() : "";
                encoded.append(URLEncoder.encode(value, encoding));
            }
            return encoded.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /**
     * Turns a 2xx response into the result; runs on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Hands the parsed result to the listener; runs on the main thread.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Hands a failure to the error listener; runs on the main thread.
     */
    public void deliverError(VolleyError error) {
        if (_errorListener != null) {
            _errorListener.onErrorResponse(error);
        }
    }

    public Response.ErrorListener getErrorListener() {
        return _errorListener;
    }

    @Override
    public String toString() {
        return (_canceled ? "[X] " : "[ ] ") + _url;
    }
}
