/*
 * Sends REST calls through a Volley request queue to a host read from resources. GET and DELETE
 * params become query strings built from nested maps and lists, POST and PUT params become JSON
 * bodies, and file uploads become multipart bodies. Every request gets headers built from the
 * current token, no caching, a resource-defined timeout and no retries. The last request built is
 * kept in _request, and building a new one may cancel it. On a 401 or 403, _processError starts
 * the OAuth2Manager task, which calls back into onComplete; onComplete stores the new token and
 * queues the held and pending requests again.
 */
package ph.raltafen.raltaFen.Models.Network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

/**
 * Implements ResultInterface so that the OAuth2Manager created here can report back through
 * onComplete.
 */
public class HttpClient implements ResultInterface {

  /**
   * Used for resources, broadcasts and the token storage key; subclasses may replace it without
   * rebuilding the queue.
   */
  protected Context _context;
  /**
   * Base URL that each rest method prefixes to its path by plain concatenation, with no separator
   * added.
   */
  private String _host;
  private RequestQueue _requestQueue;
  /**
   * The most recently built request. The next request may cancel it, and onComplete sends it again
   * after a token arrives.
   */
  private Request _request;
  /**
   * When true, building a JSON object or array request cancels the previous one. String and
   * multipart requests cancel it regardless of this flag.
   */
  private boolean _singleRequest = true;
  /**
   * Stays null until initializeOAuth2Manager runs, either called directly or from _processError.
   */
  private OAuth2Manager _oAuth2Manager;
  /**
   * Source of the Authorization header; while it is null, requests go out without one.
   */
  protected Token _token;
  /**
   * Requests parked when even a fresh refresh could not be started. They are queued after the next
   * successful onComplete.
   */
  private final List<Request> _pendingRequests = new ArrayList<>();

  /**
   * Must run before any rest call, because _host and _requestQueue are set only here. _addRequest
   * skips queuing while the queue is null, so requests built earlier are never sent.
   */
  public void init(Context context, boolean singleRequest) {
    _context = context;
    _host = context.getString(R.string.host);
    _requestQueue = Volley.newRequestQueue(context);
    _singleRequest = singleRequest;
  }

  /**
   * After this, requests carry no Authorization header. A later 401 builds a new manager only if
   * SessionManager.auth() is non-null.
   */
  protected void _clearUser() {
    _oAuth2Manager = null;
    _token = null;
  }

  /**
   * The manager constructor loads any saved token, which becomes _token at once. _processError
   * calls this with empty strings, so the manager's username is empty and the authenticate branch
   * is not taken.
   */
  public void initializeOAuth2Manager(String username, String password) {
    String clientId = _context.getString(R.string.client_id);
    String clientSecret = _context.getString(R.string.client_secret);

    HashMap<String, String> config = new HashMap<>();
    config.put("client_id", clientId);
    config.put("client_secret", clientSecret);
    config.put("username", username);
    config.put("password", password);

    _oAuth2Manager = new OAuth2Manager(_context, config, this);
    _token = _oAuth2Manager.getAccessToken();
  }

  /**
   * Example: params {ids:[1,2], f:{a:3}, q:null} gives the keys ids[]=1, ids[]=2 and f[a]=3, and q
   * is skipped. Uri.Builder percent-encodes the keys and values, and the order follows the map's
   * iteration order.
   */
  protected String _buildGetURL(final String host, final Map<String, Object> params) {
    Uri.Builder builder = Uri.parse(host).buildUpon();
    if (params != null) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        _buildURLParams(builder, entry.getKey(), entry.getValue());
      }
    }
    return builder.build().toString();
  }

  /**
   * Recurses so that nested lists and maps stack suffixes, for example key[][] or key[a][b]. Map
   * keys are cast to String, so keys of any other type throw ClassCastException.
   */
  private void _buildURLParams(Uri.Builder builder, String key, Object value) {
    if (value instanceof List) {
      for (Object o : ((List) value)) {
        _buildURLParams(builder, key + "[]", o);
      }
    } else if (value instanceof Map) {
      for (Object o : ((Map) value).entrySet()) {
        Map.Entry ent = (Map.Entry) o;
        _buildURLParams(builder, key + "[" + (String) ent.getKey() + "]", ent.getValue());
      }
    } else if (value != null) builder.appendQueryParameter(key, value.toString());
  }

  /**
   * Params go to the query string, and the JSON object response reaches the listener as a String.
   */
  void restGet(String path, Map<String, Object> params, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    url = _buildGetURL(url, params);
    this._initRequest(url, Request.Method.GET, null, listener, errorListener);
  }

  /**
   * Same as restGet, but the response must parse as a JSON array.
   */
  void restGetArray(String path, Map<String, Object> params, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    url = _buildGetURL(url, params);
    this._initRequestArray(url, Request.Method.GET, null, listener, errorListener);
  }

  /**
   * Params are sent as a JSON object body.
   */
  void restPost(String path, Map<String, Object> params, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    this._initRequest(url, Request.Method.POST, params, listener, errorListener);
  }

  /**
   * Each listed path is uploaded under the KEY_FILEDATA resource name with an index suffix.
   */
  void restPost(String path, Map<String, Object> params, ArrayList<String> files,
      Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    this._initPostRequest(url, params, files, listener, errorListener);
  }

  /**
   * The single path is uploaded under the bare KEY_FILEDATA name.
   */
  void restPost(String path, Map<String, Object> params, String filePath, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    this._initPostRequest(url, params, filePath, listener, errorListener);
  }

  /**
   * Each map entry pairs a form field name with a file path.
   */
  void restPost(String path, Map<String, Object> params, Map<String, String> files,
      Response.Listener listener, Response.ErrorListener errorListener) {
    String url = _host + path;
    this._initPostFileRequest(url, params, files, listener, errorListener);
  }

  /**
   * Params are sent as a JSON object body, like restPost.
   */
  void restPut(String path, Map<String, Object> params, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    this._initRequest(url, Request.Method.PUT, params, listener, errorListener);
  }

  /**
   * Params go to the query string, and the response is passed on as raw text.
   */
  void restDelete(String path, Map<String, Object> params, Response.Listener listener,
      Response.ErrorListener errorListener) {
    String url = _host + path;
    url = _buildGetURL(url, params);
    this._initStringRequest(url, Request.Method.DELETE, null, listener, errorListener);
  }

  /**
   * Always cancels the previous request, ignoring _singleRequest. Exceptions thrown by the
   * listener are caught and logged together with the raw response, so they do not propagate into
   * Volley's delivery.
   */
  private void _initStringRequest(final String url, int method, final Map<String, Object> params,
      final Response.Listener listener,
      final Response.ErrorListener errorListener) {
    if (_request != null) _request.cancel();

    _request = new StringRequest(method,
        url,
        response -> {

          try {
            listener.onResponse(response);
          } catch (Exception e) {
            Log.e(Constants.TAG,
                e.getMessage() + "\n" + response);
          }
        },
        error -> _processError(error, errorListener)) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> valueParams = new HashMap<>();

        if (params != null) {
          for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            String valString = value == null ? Constants.BLANK : value.toString();
            valueParams.put(key, valString);
          }
        }
        return valueParams;
      }

      @Override
      public byte[] getBody() {
        Gson gson = new Gson();
        String body = gson.toJson(params);
        return body.getBytes();
      }

      @Override
      public Map<String, String> getHeaders() {
        return _getHeaders();
      }

      @Override
      public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
      }
    };

    _addRequest();
  }

  private void _initRequest(final String url, final int method, final Map<String, Object> params,
      final Response.Listener listener,
      final Response.ErrorListener errorListener) {
    if (_request != null && _singleRequest) _request.cancel();

    // With null params, no body is sent. The response object is turned back into a String, so
    // listeners of both JSON paths always receive text.
    JSONObject jsonParams = params != null ? new JSONObject(params) : null;

    _request = new JsonObjectRequest(method, url, jsonParams, response -> {
      listener.onResponse(response.toString());
    }, error -> _processError(error, errorListener)) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headerParams = _getHeaders();
        // For POST and PUT, the Content-Type entry from _getHeaders is replaced with the JSON
        // type.
        if (method == Method.POST || method == Method.PUT) {
          headerParams.put("Content-Type", "application/json; charset=utf-8");
        }
        return headerParams;
      }

      @Override
      public String getBodyContentType() {
        return "application/json; charset=utf-8";
      }
    };

    this._addRequest(_request);
  }

  private void _initRequestArray(final String url, final int method,
      final Map<String, Object> params,
      final Response.Listener listener,
      final Response.ErrorListener errorListener) {
    if (_request != null && _singleRequest) {
      _request.cancel();
    }

    JSONArray jsonArray = null;
    // On JSONException the stack trace is printed and jsonArray stays null, so the request is sent
    // without a body.
    if (params != null) {
      try {
        jsonArray = new JSONArray(params);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    _request = new JsonArrayRequest(method, url, jsonArray, response -> {
      listener.onResponse(response.toString());
    }, error -> _processError(error, errorListener)) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headerParams = _getHeaders();
        if (method == Method.POST || method == Method.PUT) {
          headerParams.put("Content-Type", "application/json; charset=utf-8");
        }
        return headerParams;
      }

      @Override
      public String getBodyContentType() {
        return "application/x-www-form-url/**/encoded; charset=UTF-8";
      }
    };

    this._addRequest(_request);
  }

  /**
   * Delegates to the six-argument version, with the list argument set to null.
   */
  private void _initPostRequest(String url, Map<String, Object> params, String file,
      Response.Listener listener,
      Response.ErrorListener errorListener) {
    this._initPostRequest(url, params, file, null, listener, errorListener);
  }

  /**
   * Delegates to the six-argument version, with the single-file argument set to null.
   */
  private void _initPostRequest(String url, Map<String, Object> params, ArrayList<String> files,
      Response.Listener listener,
      Response.ErrorListener errorListener) {
    this._initPostRequest(url, params, null, files, listener, errorListener);
  }

  /**
   * Cancels the previous request unconditionally. Entries whose file path is null are skipped, and
   * params with null values are left out rather than sent empty.
   */
  private void _initPostFileRequest(String url, Map<String, Object> params,
      Map<String, String> files,
      final Response.Listener successListener,
      final Response.ErrorListener errorListener) {

    if (_request != null) {
      _request.cancel();
    }
    _request = new SimpleMultiPartRequest(url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          successListener.onResponse(response);
        } catch (Exception e) {
          Log.e(Constants.TAG,
              e.getMessage() + "\n" + response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        _processError(error, errorListener);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        return _getHeaders();
      }

      @Override
      public Map<String, String> getFilesToUpload() {
        Map<String, String> params = super.getFilesToUpload();

        List<Map.Entry<String, String>> list = new LinkedList(params.entrySet());
        Collections.sort(list, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        HashMap<String, String> sortedMap = new HashMap<>();
        for (Map.Entry<String, String> entry : list) {
          sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
      }
    };

    if (files != null && !files.isEmpty()) {
      for (Map.Entry<String, String> file : files.entrySet()) {
        String value = file.getValue();
        if (value != null) {
          ((SimpleMultiPartRequest) _request).addFile(file.getKey(), value);
        }
      }
    }

    if (params != null) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        Object value = entry.getValue();
        if (value != null) {
          ((SimpleMultiPartRequest) _request).addStringParam(entry.getKey(), value.toString());
        }
      }
    }

    this._addRequest();
  }

  /**
   * A single file and a list may both be given. For a list [a, b], a goes under KEY_FILEDATA[0]
   * and b under KEY_FILEDATA[1]. An empty single path is skipped, but list items are not checked
   * for null or empty values.
   */
  private void _initPostRequest(String url, Map<String, Object> params, String file,
      ArrayList<String> files, final Response.Listener successListener,
      final Response.ErrorListener errorListener) {

    if (_request != null) {
      _request.cancel();
    }
    _request = new SimpleMultiPartRequest(url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          successListener.onResponse(response);
        } catch (Exception e) {
          Log.e(Constants.TAG,
              e.getMessage() + "\n" + response);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        _processError(error, errorListener);
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        return _getHeaders();
      }

      @Override
      public Map<String, String> getFilesToUpload() {
        Map<String, String> params = super.getFilesToUpload();

        List<Map.Entry<String, String>> list = new LinkedList(params.entrySet());
        Collections.sort(list, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));

        HashMap<String, String> sortedMap = new HashMap<>();
        for (Map.Entry<String, String> entry : list) {
          sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
      }
    };

    String filedataKey = _context.getString(R.string.KEY_FILEDATA);
    if (file != null && !file.isEmpty()) {
      ((SimpleMultiPartRequest) _request).addFile(filedataKey, file);
    }

    if (files != null && !files.isEmpty()) {
      for (int i = 0; i < files.size(); i++) {
        ((SimpleMultiPartRequest) _request).addFile(filedataKey + "[" + i + "]",
            files.get(i));
      }
    }

    if (params != null) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        Object value = entry.getValue();
        if (value != null) {
          ((SimpleMultiPartRequest) _request).addStringParam(entry.getKey(), value.toString());
        }
      }
    }

    this._addRequest();
  }

  /**
   * Builds a new map on each call, so the request overrides can add to it. Each put on
   * Content-Type replaces the previous value, so the form-urlencoded type is the one that stays
   * unless a caller replaces it.
   */
  private Map<String, String> _getHeaders() {

    Map<String, String> headers = new HashMap<>();
    if (_token != null) {
      headers.put("Authorization", "Bearer ".concat(_token.getAccessToken()));
    }
    headers.put("Accept", "application/json");
    headers.put("Content-Type", "application/json");
    headers.put("Content-Type", "application/hal+json");
    headers.put("Content-Type", "application/problem+json");
    headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

    // Android Version Headers
    headers.put("X-IBP-ANDROID-VERSION", Constants.API_VERSION);

    return headers;
  }

  /**
   * Queues the current _request with the common settings.
   */
  private void _addRequest() {
    _addRequest(_request);
  }

  /**
   * Caching is disabled on each request. The timeout resource is in seconds and is multiplied by
   * 1000 for Volley's milliseconds: a resource value of 30 gives 30000 ms, with 0 retries and a
   * backoff multiplier of 1.0.
   */
  private void _addRequest(Request request) {
    if (request != null) {
      request.setShouldCache(false);
      request.setRetryPolicy(new DefaultRetryPolicy(
          this._context.getResources().getInteger(R.integer.timeout) * 1000, 0,
          1.0F));

      if (_requestQueue != null) {
        _requestQueue.add(request);
      }
    }
  }

  /**
   * output is the action string that OAuth2Manager returns from doInBackground. A failed refresh
   * broadcasts "invalid-refresh-token" with the error message only while a session exists, and a
   * failed authenticate reports nothing.
   */
  @Override
  public void onComplete(Object output, Exception exception) {
    if (exception != null) {
      if (output.equals("refresh")) {
        if (SessionManager.auth() != null) {
          HashMap<String, Serializable> userInfo = new HashMap<>();
          userInfo.put("message", exception.getMessage());
          BroadcastManager.sendBroadcast(_context, "invalid-refresh-token",
              userInfo);
        }
      }
    } else {
      // On success the token is saved under KEY_ACCESS_TOKEN so that later managers load it.
      _token = _oAuth2Manager.getAccessToken();
      SessionManager.saveObject(_token, _context.getString(R.string.KEY_ACCESS_TOKEN));
      if (_pendingRequests.size() > 0) {
        for (int i = 0; i < _pendingRequests.size(); i++) {
          // Skips _request here so it is not queued twice, since the block below queues it anyway.
          if (_pendingRequests.get(i) != _request) _requestQueue.add(_pendingRequests.get(i));
        }
        _pendingRequests.clear();
      }

      if (_request != null) {
        _requestQueue.add(_request);
      }
    }
  }

  private void _processError(VolleyError error, Response.ErrorListener errorListener) {
    boolean reauthorize = false;
    // Stays 200 when there is no network response, as with timeouts or no connection, so those
    // errors go straight to the listener.
    int status = 200;

    if (error.networkResponse != null) {
      status = error.networkResponse.statusCode;
      if (status == 401 || status == 403) reauthorize = true;
    }

    // A 401 or 403 starts a background refresh or login instead of reporting the error. The
    // caller's error listener hears of it only when there is no token and no saved username, or
    // when no token is held and the login cannot be started. While
    // a refresh is already running the error is dropped, and onComplete sends the latest request
    // again once a token arrives.
    if (reauthorize) {
      try {
        // A manager built with empty credentials restores the saved token from SessionManager.
        if (_oAuth2Manager == null && SessionManager.auth() != null) {
          initializeOAuth2Manager("", "");
        }

        // An AsyncTask can run only once, and execute throws IllegalStateException on a finished
        // manager. That exception lands in the catch below, which builds a fresh manager for the
        // refresh.
        if (_oAuth2Manager != null && _oAuth2Manager.getStatus() != AsyncTask.Status.RUNNING) {
          if (_token != null) {
            _oAuth2Manager.execute("refresh");
          } else {
            String prevUsername = _oAuth2Manager.getUsername();
            if (!prevUsername.isEmpty()) {
              _oAuth2Manager.execute("authenticate");
            } else {
              if (errorListener != null) {
                errorListener.onErrorResponse(error);
              }
            }
          }
        }
      } catch (Exception e) {
        if (_token != null) {
          try {
            initializeOAuth2Manager("", "");
            _oAuth2Manager.execute("refresh");
          } catch (Exception e2) {
            // If even the fresh manager fails, the current request is parked until a later
            // successful onComplete.
            _pendingRequests.add(_request);
          }
        } else if (errorListener != null) {
          errorListener.onErrorResponse(error);
        }
      }
    } else {
      if (errorListener != null) {
        errorListener.onErrorResponse(error);
      }
    }
  }

  /**
   * The filter accepts every request, so everything in this queue is cancelled. _request and
   * _pendingRequests are left unchanged.
   */
  void cancelAll() {
    if (_requestQueue == null) return;

    _requestQueue.cancelAll(new RequestQueue.RequestFilter() {
      @Override
      public boolean apply(Request<?> request) {
        return true;
      }
    });
  }
}
