// Stands in for VolleyPlus's com.android.volley.error.VolleyError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Base of every failure a request reports. networkResponse holds the status, body and headers
 * when the server answered, and is null when no answer arrived.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
