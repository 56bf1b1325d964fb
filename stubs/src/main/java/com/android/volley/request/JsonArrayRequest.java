// Stands in for VolleyPlus's com.android.volley.request.JsonArrayRequest.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends an optional JSONArray as the body and delivers the response parsed as a JSONArray. A
 * body that is not one gives a ParseError.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(int method, String url, JSONArray jsonRequest,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(StringRequest.decode(response)));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
