// Stands in for VolleyPlus's com.android.volley.error.ServerError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The server answered with an error status other than 401 or 403.
 */
public class ServerError extends VolleyError {

    public ServerError() {
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError(Throwable cause) {
        super(cause);
    }
}
