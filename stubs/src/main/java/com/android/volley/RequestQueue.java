// Stands in for VolleyPlus's com.android.volley.RequestQueue (with its HttpURLConnection stack).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on a small pool of worker threads with HttpURLConnection, parses the answer on
 * the worker and calls the listeners on the main thread. Nothing is cached.
 */
public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;

    /**
     * Decides which in-flight requests cancelAll cancels.
     */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final ExecutorService _executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, runnable -> {
        Thread thread = new Thread(runnable, "Volley-Network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> _currentRequests = new HashSet<>();
    /** Requests of all queues not yet answered: their listeners are not yet posted to the main thread. */
    private static final AtomicInteger _inFlight = new AtomicInteger();

    public static int inFlight() {
        return _inFlight.get();
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (_currentRequests) {
            _currentRequests.add(request);
        }
        _inFlight.incrementAndGet();
        _executor.execute(() -> {
            try {
                _process(request);
            } finally {
                _inFlight.decrementAndGet();
            }
        });
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (_currentRequests) {
            for (Request<?> request : _currentRequests) {
                if (filter.apply(request)) request.cancel();
            }
        }
    }

    /**
     * Stops the workers; requests not yet started are dropped.
     */
    public void stop() {
        _inFlight.addAndGet(-_executor.shutdownNow().size());
    }

    private <T> void _process(final Request<T> request) {
        if (request.isCanceled()) {
            _finish(request);
            return;
        }

        Response<T> response;
        try {
            response = request.parseNetworkResponse(_performWithRetries(request));
        } catch (VolleyError error) {
            response = Response.error(error);
        } catch (Exception e) {
            // Bad URL, unreadable upload file or a failing override: reported as is.
            response = Response.error(new VolleyError(e));
        }

        // The request stays cancellable until its listener has run on the main thread.
        final Response<T> result = response;
        _mainHandler.post(() -> {
            _finish(request);
            if (request.isCanceled()) return;
            if (result.isSuccess()) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        });
    }

    private void _finish(Request<?> request) {
        synchronized (_currentRequests) {
            _currentRequests.remove(request);
        }
    }

    /**
     * Timeouts and 401/403 answers are tried again while the retry policy allows it.
     */
    private NetworkResponse _performWithRetries(Request<?> request) throws VolleyError, IOException {
        while (true) {
            try {
                return _perform(request);
            } catch (TimeoutError | AuthFailureError error) {
                request.getRetryPolicy().retry(error);
            }
        }
    }

    private NetworkResponse _perform(Request<?> request) throws VolleyError, IOException {
        // Headers and body come from overrides in the app; build them before connecting so a
        // failure there is not mistaken for a network failure.
        Map<String, String> headers = request.getHeaders();
        byte[] body = null;
        int method = request.getMethod();
        if (method == Request.Method.POST || method == Request.Method.PUT) {
            body = request.getBody();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod(_methodName(method));

            boolean hasContentType = false;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                    if ("Content-Type".equalsIgnoreCase(header.getKey())) hasContentType = true;
                }
            }

            int statusCode;
            try {
                if (body != null) {
                    // A Content-Type the request set itself wins, except for multipart bodies
                    // whose boundary must match the one in the header.
                    if (!hasContentType || request instanceof SimpleMultiPartRequest) {
                        connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    }
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                statusCode = connection.getResponseCode();
            } catch (SocketTimeoutException e) {
                throw new TimeoutError(e);
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
            if (statusCode == -1) {
                throw new NetworkError(new IOException("Invalid HTTP response from " + request.getUrl()));
            }

            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                List<String> values = header.getValue();
                if (header.getKey() != null && values != null && !values.isEmpty()) {
                    responseHeaders.put(header.getKey(), values.get(0));
                }
            }

            byte[] data;
            try {
                data = _readBody(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            } catch (SocketTimeoutException e) {
                throw new TimeoutError(e);
            } catch (IOException e) {
                throw new NetworkError(new NetworkResponse(statusCode, null, responseHeaders));
            }

            NetworkResponse networkResponse = new NetworkResponse(statusCode, data, responseHeaders);
            if (statusCode >= 200 && statusCode <= 299) {
                return networkResponse;
            }
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthFailureError(networkResponse);
            }
            // A server fault is a ServerError; a refused request (4xx) is a plain VolleyError that
            // carries the server's answer.
            if (statusCode >= 500) throw new ServerError(networkResponse);
            throw new VolleyError(networkResponse);
        } finally {
            connection.disconnect();
        }
    }

    private static String _methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            default:
                throw new IllegalStateException("Unknown request method " + method);
        }
    }

    private static byte[] _readBody(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
