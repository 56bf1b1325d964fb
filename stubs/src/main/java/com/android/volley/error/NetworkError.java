// Stands in for VolleyPlus's com.android.volley.error.NetworkError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The connection broke after the server had started answering.
 */
public class NetworkError extends VolleyError {

    public NetworkError() {
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
