// Stands in for VolleyPlus's com.android.volley.NetworkResponse.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * What the server sent back: status code, raw body bytes and headers (one value per name; the
 * map ignores the case of names).
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
    }
}
