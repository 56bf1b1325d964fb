// Stands in for VolleyPlus's com.android.volley.error.TimeoutError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Connecting or reading took longer than the request's timeout.
 */
public class TimeoutError extends VolleyError {

    public TimeoutError() {
    }

    public TimeoutError(NetworkResponse response) {
        super(response);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
