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

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The host's part of running the app under Robolectric: the backend stand-in on the port that
 * R.string.host names, building each activity the app starts, letting background replies arrive,
 * and reading and tapping what is on the screen.
 */
public class AppHost {
    public final BackendServer server;
    public Activity activity;

    public AppHost() {
        String host = RuntimeEnvironment.getApplication().getString(R.string.host);
        server = BackendServer.start(Uri.parse(host).getPort());
    }

    public void stop() {
        server.stop();
    }

    /** Starts the launcher activity and follows the app to the screen it lands on. */
    public Activity launch(Class<? extends Activity> launcher, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), launcher);
        activity = Robolectric.buildActivity(launcher, intent).setup().get();
        return follow();
    }

    /** Builds each activity the app started, until it starts no more. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                activity = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return activity;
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

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
