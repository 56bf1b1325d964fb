package ph.raltafen.raltaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.pelvalin.core.Components.Form.FormField;

import ph.raltafen.raltaFen.Views.Components.Forms.FormInput;
import stubs.backend.BackendServer;

/**
 * The host's part of running the app under Robolectric: the backend stand-in on the port that
 * R.string.host names, building each activity the app starts, letting background replies arrive,
 * and reading and tapping what is on the screen.
 */
public class AppHost {
    /**
     * The app's singletons and the local broadcast manager keep static state, which the test JVM
     * would carry from one test into the next; each test starts them afresh, as a new process would.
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
    public Activity activity;
    /** The activities alive in the task, bottom first, as the system would hold them. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    public AppHost() {
        resetStaticState();
        String host = RuntimeEnvironment.getApplication().getString(R.string.host);
        server = BackendServer.start(Uri.parse(host).getPort());
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) end(stack.get(i));
        stack.clear();
        server.stop();
    }

    /** Starts the launcher activity and follows the app to the screen it lands on. */
    public Activity launch(Class<? extends Activity> launcher, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), launcher);
        start(launcher, intent);
        return follow();
    }

    /**
     * Builds each activity the app started, until it starts no more; when the one on top finishes,
     * the one below gets its result, if it asked for one, and comes back to the front.
     */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        settle();
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                try {
                    start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (!stack.isEmpty() && top().get().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
                Intent request = intents.remove(intents.size() - 1);
                end(finished);
                if (stack.isEmpty()) break;
                try {
                    shadowOf(top().get()).receiveResult(request, shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: nothing to deliver
                }
                top().restart().resume();
            } else {
                break;
            }
            settle();
        }
        if (!stack.isEmpty()) activity = top().get();
        return activity;
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void start(Class<? extends Activity> type, Intent intent) {
        // a finished activity below leaves the task; a live one is covered by the new one
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                end(stack.remove(i));
                intents.remove(i);
            }
        }
        if (!stack.isEmpty()) top().pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        stack.add(controller);
        intents.add(intent);
        controller.setup();
        activity = controller.get();
    }

    private static void end(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyDown) {
            // an activity that finished itself may have gone part of the way already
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

    /** Runs the main looper until it has been quiet for a while, so network replies arrive. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Taps the shown view whose text is the given one, then follows the app. */
    public Activity tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on " + screen());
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
