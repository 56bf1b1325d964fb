// Stands in for VolleyPlus's com.android.volley.error.NoConnectionError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * No connection could be made (unknown host, refused, offline).
 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
    }

    public NoConnectionError(NetworkResponse response) {
        super(response);
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
