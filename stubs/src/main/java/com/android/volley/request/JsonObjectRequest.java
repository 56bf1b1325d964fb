// Stands in for VolleyPlus's com.android.volley.request.JsonObjectRequest.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an optional JSONObject as the body and delivers the response parsed as a JSONObject. A
 * body that is not one gives a ParseError.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(StringRequest.decode(response)));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
