// Stands in for VolleyPlus's com.android.volley.request.JsonRequest.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * A request whose body, when there is one, is JSON text sent as UTF-8.
 */
public abstract class JsonRequest<T> extends Request<T> {

    private final Response.Listener<T> _listener;
    private final String _requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        _listener = listener;
        _requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        if (_listener != null) {
            _listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return _requestBody == null ? null : _requestBody.getBytes(Charset.forName("UTF-8"));
    }
}
