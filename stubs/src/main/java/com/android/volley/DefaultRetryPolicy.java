// Stands in for VolleyPlus's com.android.volley.DefaultRetryPolicy.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Timeout and retry settings of one request. The current timeout is used as both the connect and
 * the read timeout. Each retry grows the timeout by timeout * backoffMultiplier.
 */
public class DefaultRetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int _currentTimeoutMs;
    private int _currentRetryCount;
    private final int _maxNumRetries;
    private final float _backoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        _currentTimeoutMs = initialTimeoutMs;
        _maxNumRetries = maxNumRetries;
        _backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return _currentTimeoutMs;
    }

    public int getCurrentRetryCount() {
        return _currentRetryCount;
    }

    public float getBackoffMultiplier() {
        return _backoffMultiplier;
    }

    /**
     * Prepares the next attempt, or rethrows error when no attempts are left.
     */
    public void retry(VolleyError error) throws VolleyError {
        _currentRetryCount++;
        _currentTimeoutMs += (int) (_currentTimeoutMs * _backoffMultiplier);
        if (_currentRetryCount > _maxNumRetries) {
            throw error;
        }
    }
}
