/*
 * Polls the "/alert" endpoint for the signed-in user about once a minute, adds new notification
 * counts to a badge total kept in SessionManager, and broadcasts "badge-updated" when the count
 * grows. A singleton built on HttpClient holds the context, a Handler with its one pending
 * Runnable, a running flag and an optional onBadgeLoaded listener. startBadge clears any earlier
 * state through destroy and, if a user is signed in, runs callBadge; each reply schedules the next
 * callBadge through setTimeout, so polling continues until destroy removes the pending runnable.
 * getString reads the stored context, so initialize or setContext must be called before any
 * request.
 */
package ph.raltafen.raltaFen.Models.Network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class BadgeApi extends HttpClient {
    public static volatile BadgeApi instance  = null;

    // Constructor
    private BadgeApi(){
        super();

        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    // Get Instance
    public static BadgeApi getInstance(){
       if (instance == null){
           synchronized (BadgeApi.class) {
               if (instance == null) {
                   instance = new BadgeApi();
               }
           }
       }

       return instance;
    }

    protected BadgeApi readResolve() {
        return getInstance();
    }

    public static String getString(int id) {
        // Relies on the context set through initialize or setContext.
        return getInstance()._context.getString(id);
    }

    public static void initialize(Context context) {
        getInstance().init(context, false);
    }

    public static void setContext(Context context) {
        getInstance()._context = context;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Service Controller
    public void loadBadge(Map<String, Object> params, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        // Sends a GET to "/alert" with the given parameters through the HttpClient restGet call.
        getInstance().restGet("/alert", params, listener, errorListener);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // call API
    private final Handler handler = new Handler();
    private Runnable runnable;
    private boolean isRunning = false;

    ////////////////////////////////////////////////////////////////////////////////
    // Timeout Controller
    public static void setTimeout(Runnable runnable, int delay){
        // Clearing first leaves at most one runnable from this class pending, so repeated calls
        // replace the poll instead of stacking them.
        BadgeApi.clearTimeout();
        BadgeApi.setRunning(true);

        BadgeApi.getInstance().runnable = runnable;

        BadgeApi.getInstance().handler.postDelayed(BadgeApi.getInstance().runnable, delay);
    }

    public static void setRunning(boolean running) {
        BadgeApi.getInstance().isRunning = running;
    }

    public static void clearTimeout() {
        BadgeApi.clearTimeout(BadgeApi.getInstance().runnable);
    }

    /*
     * Clear timeout by runnable
     */
    public static  void clearTimeout(Runnable runnable) {
        BadgeApi.getInstance().handler.removeCallbacks(runnable);
    }

    /**
     * Stops the timer, resets the flag and cancels outstanding requests through cancelAll.
     */
    public static void destroy() {
        BadgeApi.clearTimeout();
        BadgeApi.getInstance().isRunning = false;
        BadgeApi.getInstance().cancelAll();
    }

    public static void startBadge() {
        // destroy runs first, so calling this again restarts polling from scratch instead of
        // adding a second loop.
        BadgeApi.destroy();

        if (BadgeApi.getInstance().isRunning){

        }
        else if(SessionManager.auth() == null) {

        }
        else {
            Log.e("Log - BadgeApi", "Start Badge");

            BadgeApi.getInstance().callBadge();
            // With no signed-in user nothing is scheduled and the flag stays false.
            BadgeApi.getInstance().isRunning = true;
        }
    }

    private void callBadge() {

        this.loadBadge((result, error) -> {
            String response = (String) result;
            // A null response becomes "", which makes the JSONObject constructor throw; the catch
            // below handles it and the next poll is still scheduled.
            String data  = response == null ? "" : response;
            JSONObject json;

            try {
                json = new JSONObject(data);

                // The whole reply is saved under the notification key before the count is read.
                SessionManager.saveObject(json, BadgeApi.getInstance().getString(R.string.KEY_NOTIFICATION));

                int badge = json.getInt(getString(R.string.KEY_NOTIFICATIONS));
                if (badge > 0) {
                    String mBadge = SessionManager.getData(getString(R.string.KEY_BADGE));
                           mBadge =  mBadge == null ? "0" : mBadge;

                    // Example: a stored badge "3" and a reply count of 2 save "5"; a stored value
                    // that is not a number throws and skips the broadcast and the listener.
                    int number = badge + Integer.valueOf(mBadge);
                    SessionManager.saveData(String.valueOf(number), getString(R.string.KEY_BADGE));
                    // The saved timestamp is sent with the next request in place of the user's own
                    // timestamp.
                    SessionManager.saveData(json.getString("timestamp"), getString(R.string.KEY_TIMESTAMP));

                    HashMap<String, Serializable> e = new HashMap<>();
		               e.put(getString(R.string.value), response);
                       e.put("badge", String.valueOf(number));
                       // The extras carry the raw response under the R.string.value key and the
                       // new total under "badge".
                       BroadcastManager.sendBroadcast(BadgeApi.getInstance()._context, "badge-updated", e);
                }

                // The listener gets the parsed JSON after every reply that parses, even when the
                // count is zero.
                if (BadgeApi.getInstance().onBadgeLoaded != null) {
                    BadgeApi.getInstance().onBadgeLoaded.onComplete(json, null);
                }
            }
            catch (Exception exception) {
                // Parse and data errors are only printed; control still reaches the reschedule
                // below.
                exception.printStackTrace();
            }

            // Set after 60 seconds
            BadgeApi.setTimeout(() -> callBadge(), 1 * 60 * 1000);
        });
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Load Badge
    private ResultInterface onBadgeLoaded;
    public static void setOnBadgeLoaded(ResultInterface onBadgeLoaded) {
        BadgeApi.getInstance().onBadgeLoaded = onBadgeLoaded;
    }

    private void loadBadge(final ResultInterface resultInterface) {
        final User user = SessionManager.auth();
        // Without a user the callback is never called, so callBadge schedules nothing and polling
        // stops.
        if (user == null) return;

        String timeStamp = user.timestamp;

        try {
            // A saved timestamp takes precedence; if it is missing, or reading it throws, the
            // user's timestamp is used.
            timeStamp  = SessionManager.getData(getString(R.string.KEY_TIMESTAMP));
            timeStamp  = timeStamp== null ? user.timestamp : timeStamp;
        }
        catch (Exception exception) {
            timeStamp = user.timestamp;
        }

        Map<String, Object> params = new HashMap<>();

        // The timestamp is sent only when non-null; the user id is always sent.
        if (timeStamp != null)
            params.put(getString(R.string.KEY_TIMESTAMP), timeStamp);
        params.put(getString(R.string.KEY_USER_ID), user.id);

        loadBadge(
            params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw response string is the result, and errors arrive as the second
                    // argument with a null result.
                    if (resultInterface != null) resultInterface.onComplete(response, null);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    if (resultInterface != null) resultInterface.onComplete(null, e);
                }
            }
        );
    }
}
