/*
 * Wraps HttpClient in a lazily created shared instance used through static helpers. initialize
 * must run with a context before the other helpers; it turns off single-request mode, so
 * overlapping JSON requests do not cancel each other. loadChannels sends a GET to "/channel" with
 * its params as the query string.
 */
package ph.raltafen.raltaFen.Models.Network;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;

public class PubnubApi extends HttpClient {

  private final Handler handler = new Handler();
  private final boolean isRunning = false;
  private Runnable runnable;
  private ResultInterface onBadgeLoaded;

  /**
   * Throws if an instance already exists, so only getInstance creates one.
   */
  private PubnubApi() {
    // Prevent creation through the reflection api.
    if (instance != null) {
      throw new RuntimeException(
          "Use getInstance() method to get the single instance of this class.");
    }
  }

  public static volatile PubnubApi instance;

  /**
   * Double-checked locking on a volatile field ensures concurrent first calls create only one
   * instance.
   */
  public static PubnubApi getInstance() {
    if (instance == null) {
      synchronized (PubnubApi.class) {
        if (instance == null) instance = new PubnubApi();
      }
    }
    return instance;
  }

  protected PubnubApi readResolve() {
    return getInstance();
  }

  /**
   * Throws NullPointerException until initialize or setContext has supplied a context.
   */
  public static String getString(int stringId) {
    return getInstance()._context.getString(stringId);
  }

  public static void initialize(Context context) {
    getInstance().init(context, false);
  }

  /**
   * Replaces only the context; the host and queue keep the values from initialize.
   */
  public static void setContext(Context context) {
    getInstance()._context = context;
  }

  /**
   * The response reaches the listener as a String of the JSON object.
   */
  public static void loadChannels(final Map<String, Object> params,
      Response.Listener listener,
      Response.ErrorListener errorListener) {
    getInstance().restGet("/channel", params, listener, errorListener);
  }
}
