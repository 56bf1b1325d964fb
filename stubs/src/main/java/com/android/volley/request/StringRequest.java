// Stands in for VolleyPlus's com.android.volley.request.StringRequest.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Delivers the response body as a String, decoded with the charset from Content-Type (UTF-8 when
 * none is given).
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> _listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        _listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(decode(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (_listener != null) {
            _listener.onResponse(response);
        }
    }

    /**
     * The body as text, in the charset named by Content-Type or UTF-8.
     */
    static String decode(NetworkResponse response) {
        try {
            // With no charset in Content-Type this stub decodes as UTF-8, while VolleyPlus falls
            // back to ISO-8859-1, so non-ASCII bytes in such bodies come out differently.
            return new String(response.data, parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    private static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers != null ? headers.get("Content-Type") : null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }
}
