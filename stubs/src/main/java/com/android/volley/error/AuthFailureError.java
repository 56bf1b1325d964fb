// Stands in for VolleyPlus's com.android.volley.error.AuthFailureError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The server answered 401 or 403.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
