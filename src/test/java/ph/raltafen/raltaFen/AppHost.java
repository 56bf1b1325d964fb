package ph.raltafen.raltaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import com.pelvalin.core.Components.Form.FormField;

import ph.raltafen.raltaFen.Views.Components.Forms.FormInput;
import ph.raltafen.raltaFen.Models.Managers.PubnubManager;
import stubs.backend.BackendServer;
import stubs.pubnub.PubnubServer;

/**
 * The host's part of running the app under Robolectric: the backend stand-in on the port that
 * R.string.host names, building each activity the app starts, letting background replies arrive,
 * and reading and tapping what is on the screen.
 */
public class AppHost {
    /**
     * The app's singletons and the local broadcast manager keep static state (the preferences
     * handle, tokens, receivers), which the test JVM would carry from one test into the next; each
     * test starts them afresh, as a new process would.
     */
    private static final String[] STATIC_STATE = {
            "ph.raltafen.raltaFen.Models.Managers.SessionManager",
            "ph.raltafen.raltaFen.Models.Managers.ShareManager",
            "ph.raltafen.raltaFen.Models.Managers.NavigationManager",
            "ph.raltafen.raltaFen.Models.Managers.NotificationManager",
            "ph.raltafen.raltaFen.Models.Managers.UIManager",
            "ph.raltafen.raltaFen.Models.Managers.PubnubManager",
            "ph.raltafen.raltaFen.Models.Managers.PermissionManager",
            "ph.raltafen.raltaFen.Models.Network.HttpClientApi",
            "ph.raltafen.raltaFen.Models.Network.BadgeApi",
            "ph.raltafen.raltaFen.Models.Network.PubnubApi",
            "ph.raltafen.raltaFen.Models.Services.Utilities",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    public final BackendServer server;
    /** The PubNub stand-in on the port that R.string.pubnub_host names. */
    public final PubnubServer pubnub;
    public Activity activity;
    /** The last intent the app sent to another app, for the test to answer. */
    public Intent external;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppHost() {
        resetStaticState();
        String host = RuntimeEnvironment.getApplication().getString(R.string.host);
        server = BackendServer.start(Uri.parse(host).getPort());
        pubnub = PubnubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.pubnub_host)).getPort());
    }

    public void stop() {
        // the app's realtime client ends with its process
        PubnubManager.stop();
        pubnub.stop();
        server.stop();
    }

    /** Starts the launcher activity and follows the app to the screen it lands on. */
    public Activity launch(Class<? extends Activity> launcher, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), launcher);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        stack.add(controller);
        activity = controller.get();
        return follow();
    }

    /**
     * Builds each activity the app started, until it starts no more. When the shown activity has
     * finished, the one under it comes back with its result, as on a device.
     */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        while (true) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // An intent for another app (camera, picker) is the host's to answer: see answer().
                if (next.getComponent() == null) {
                    external = next;
                    return activity;
                }
                ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                under.pause().stop();
                if (under.get().isFinishing()) {
                    under.destroy();
                    stack.remove(under);
                }
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
                    // the root of the task is the activity with none left under it
                    shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
                    controller.setup();
                    stack.add(controller);
                    activity = controller.get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (activity.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                done.pause().stop().destroy();
                under.restart();
                try {
                    shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                } catch (NullPointerException e) {
                    // Robolectric's word for an activity not started for a result.
                    if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) throw e;
                }
                under.resume();
                activity = under.get();
            } else {
                return activity;
            }
        }
    }

    private static void resetStaticState() {
        for (String name : STATIC_STATE) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Gives the app the other app's answer to the intent it sent last (external). */
    public Activity answer(int resultCode, Intent data) {
        Intent request = external;
        external = null;
        shadowOf(activity).receiveResult(request, resultCode, data);
        return follow();
    }

    /**
     * Runs the main looper until it has been quiet for a while, so network replies arrive. The
     * app's own short timers (up to a few seconds of the looper's clock in all) come due as well.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        long timers = 5000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean idle = looper.isIdle();
            looper.idle();
            long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (idle && wait > 0 && wait <= timers) {
                looper.idleFor(Duration.ofMillis(wait));
                timers -= wait;
                quiet = 0;
                continue;
            }
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Taps the shown view whose text is the given one (an open dialog first), then follows the app. */
    public Activity tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on " + screen());
        if (!view.isEnabled()) throw new AssertionError("\"" + text + "\" is disabled on " + screen());
        view.performClick();
        return follow();
    }

    /** Types text into the shown form input whose key is the given one, as a user would. */
    public void fill(String key, String text) {
        View input = findInput(activity.getWindow().getDecorView(), key);
        if (input == null) throw new AssertionError("No input \"" + key + "\" on " + screen());
        View field = input instanceof FormField ? ((FormField<?, ?>) input).vValue : input.findViewById(R.id.inputField);
        ((TextView) field).setText(text);
        settle();
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public String screen() {
        return activity.getClass().getName() + " " + texts();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findInput(View view, String key) {
        if (!view.isShown()) return null;
        if (view instanceof FormInput && key.equals(((FormInput) view).getKey())) return view;
        if (view instanceof FormField && key.equals(((FormField<?, ?>) view).getKey())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInput(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
