/*
 * Packages an action string and optional key/value extras into an Intent and delivers it through
 * LocalBroadcastManager, so only receivers registered with that same local manager inside the app
 * process get it. The public string constants are the action and notification names callers pass
 * as the action. Every send path is static; the single instance held here is reachable only from
 * within the package.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.R;

/**
 * BroadcastManager
 * Sends data to in-app receivers through local broadcasts.
 */

public class BroadcastManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final BroadcastManager ourInstance = new BroadcastManager();
    public static final String BROADCAST_IBP_ID = "ibp-id";
    public static final String BROADCAST_EVENT_NOTIFICATION = "event_notification";
    public static final String BROADCAST_CHANGE_REQUEST = "change-request";
    public static final String BROADCAST_ITEM_UPDATED = "item-updated";
    public static final String BROADCAST_CERTIFICATE_CHANGED = "certificate-changed";
    public static final String BROADCAST_ANNUAL_DISPUTE_CHANGED = "annual-dispute-changed";
    public static final String BROADCAST_ANNUAL_DUES_PAID = "annual-dues-paid";
    public static final String BROADCAST_INVALID_REFRESH_TOKEN = "invalid-refresh-token";
    public static final String BROADCAST_BADGE_UPDATED = "badge-updated";

    static BroadcastManager getInstance() {
        return ourInstance;
    }

    public static final String NOTIFICATION_CHAT_GLOBAL_EVENT = "chat-global-event";
    public static final String NOTIFICATION_CHAT_PRESENCE_CHANGED = "chat-presence-changed";
    public static final String NOTIFICATION_CHAT_STATE_CHANGED = "chat-state-changed";
    public static final String NOTIFICATION_CHAT_INVITE = "chat-invite";
    public static final String NOTIFICATION_CHAT_MESSAGE_RECEIVED = "chat-message-received";
    public static final String NOTIFICATION_CHAT_PRESENCE_UPDATED = "chat-presence-updated";

    private BroadcastManager() {}

    /**
     * Delegates to the String-map overload with an empty map, so the intent carries only the
     * action and no extras.
     */
    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, new HashMap<>(), true);
    }

    /**
     * A null map sends the bare action. Each entry is stored as a Serializable extra, so a
     * receiver reads it with getSerializableExtra or the typed getter that matches the value's
     * real class.
     */
    public static void sendBroadcast(Context context, String action, HashMap<String, Serializable> data) {
        Intent intent = new Intent(action);

        if (data != null) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // Only receivers registered through LocalBroadcastManager for this exact action string
        // receive the intent; one registered directly on a Context does not.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void showNotification(Context context, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Tet")
                .setContentText("Test")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Stores each value as a String extra, which receivers read with getStringExtra; a null map
     * sends the action alone, as in the Serializable overload.
     */
    public static void sendBroadcast(Context context, String action, Map<String, String> data, boolean hasString) {
        Intent intent = new Intent(action);

        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
