// Stands in for VolleyPlus's com.android.volley.error.ParseError.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The response body could not be turned into the request's result type.
 */
public class ParseError extends VolleyError {

    public ParseError() {
    }

    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
