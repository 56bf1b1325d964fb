/*
 * Obtains the Firebase Cloud Messaging token, registers it with the server for the signed-in user,
 * and posts local notifications. registerPushNotification fetches the token asynchronously, caches
 * it for getToken, then passes it to registerDevice, which sends it through HttpClientApi and
 * reports the server response or Volley error through ResultInterface. initialize must run before
 * registerDevice, because it stores the application context used to look up the saved user.
 * sendNotification needs none of that state: it ensures a channel on Android 8 and later and posts
 * a notification whose tap opens the given intent above its declared parent activities.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class NotificationManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile publishes it safely
     * across threads.
     */
    private static volatile NotificationManager instance = null;
    private Activity _activity;
    private Context _context;
    /**
     * Latest FCM token, null until a fetch succeeds.
     */
    public String token = null;

    private NotificationManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }

        return instance;
    }

    protected NotificationManager readResolve() {
        return getInstance();
    }

    public static void initialize(Activity activity) {
        NotificationManager.getInstance()._activity = activity;
        NotificationManager.getInstance()._context = activity.getApplicationContext();
    }

    public static String getToken() {
        return NotificationManager.getInstance().token;
    }

    /**
     * The listener runs once Firebase finishes; if the fetch fails or yields null, the callback
     * gets true as the result and a null error, which differs from the response string passed
     * after a server round trip.
     */
    public static void registerPushNotification(final ResultInterface resultInterface) {
        // Get token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task) -> {
            if (!task.isSuccessful()) {
                Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                resultInterface.onComplete(true, null);
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();

            // Cached before registration, so getToken returns it even when the server call later
            // fails.
            getInstance().token = token;

            if (token != null) {
                NotificationManager.registerDevice(token, resultInterface);
            }else {
                resultInterface.onComplete(true, null);
            }
        });
    }

    /**
     * The request is sent only when SessionManager holds a User under KEY_USER; without one, the
     * method returns and resultInterface is not called.
     */
    public static void registerDevice(String token, final ResultInterface resultInterface) {
        User user = (User) SessionManager.getObject(getInstance()._context.getString(R.string.KEY_USER), User.class);

        String deviceName = Utilities.getDeviceName();

        if (user != null) {
            HttpClientApi.registerDevice(deviceName, token, user.id, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    Log.i(Constants.TAG, "Device registered: " + token);
                    if (resultInterface != null) {
                        resultInterface.onComplete(response, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs only when a message exists; the callback still receives the error
                    // object.
                    if (error != null && error.getMessage() != null)
                        Log.e(Constants.TAG, error.getMessage());
                    if (resultInterface != null) {
                        resultInterface.onComplete(null, error);
                    }
                }
            });
        }
    }

    public static void sendNotification(Context context, Intent intent, String channel_id, String name, String title, String text) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; older versions ignore the channel id and use the
        // builder settings alone.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, name, importance);
            notificationChannel.setDescription(text);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern starts with a wait and then alternates vibrate and pause durations in
            // milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            // Creating a channel whose id already exists does not reset the importance, lights or
            // vibration from its first creation.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Reads the manifest's parent activity declarations for the intent's component, so Back
        // from the opened screen goes to its parent; the intent therefore needs an explicit
        // component.
        stackBuilder.addParentStack(intent.getComponent());
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);

        // A fixed id of 234 means each call replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(234, builder.build());
    }
}
