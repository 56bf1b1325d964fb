// Stands in for VolleyPlus's com.android.volley.Response.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * The outcome of parsing a response: either a result or an error. Also holds the two callback
 * types that requests report to on the main thread.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
