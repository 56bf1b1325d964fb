package ph.raltafen.raltaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.appcompat.view.menu.MenuBuilder;

import com.android.volley.RequestQueue;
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
        // no Play Store app on this phone: binding its in-app review service fails, as it does there
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // as on a phone, a spinner tells its listener of a changed selection after layout, not at
        // once on every setSelection call
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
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
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    // the new task takes the old one's place: every activity in it ends
                    for (ActivityController<? extends Activity> old : stack) old.destroy();
                    stack.clear();
                } else if (under.get().isFinishing()) {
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
        // FileProvider caches each authority's roots, which lie in the test's own temporary folders
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
     * Runs the main looper until the app has no work outstanding (requests in flight in the Volley
     * stand-in, background tasks, replies the realtime client is owed) and the looper has been
     * quiet for a while, up to a generous limit for a busy machine. The app's own short timers (up
     * to a few seconds of the looper's clock in all) come due as well.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 60000;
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
            quiet = idle && !busy() ? quiet + 1 : 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean busy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return RequestQueue.inFlight() > 0 || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || pubnub.owing();
    }

    /** Taps the shown view whose text is the given one (an open dialog first), then follows the app. */
    public Activity tap(String text) {
        press(text);
        return follow();
    }

    /** Taps like tap() and lets replies arrive, but builds no activity the app starts, for the test to look at. */
    public void press(String text) {
        View view = find(window(), text);
        if (view == null) view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on " + screen());
        if (!view.isEnabled()) throw new AssertionError("\"" + text + "\" is disabled on " + screen());
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // a row of a list view is tapped through its list
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /**
     * Touches the shown view with the given text (an open dialog first) as a finger does: scrolled
     * into sight, down and up at its centre, through its window, then follows the app. Fails when the view is 0 px, lies
     * outside its window, or a touch there reaches another view.
     */
    public Activity touch(String text) {
        View root = window();
        View view = find(root, text);
        if (view == null) view = find(root = activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on " + screen());
        return touch(root, view);
    }

    /** Touches the shown view with the given id (an open dialog first) as touch(String) does. */
    public Activity touch(int id) {
        View root = window();
        View view = root.findViewById(id);
        if (view == null || !view.isShown()) view = (root = activity.getWindow().getDecorView()).findViewById(id);
        if (view == null || !view.isShown()) throw new AssertionError("No view " + id + " on " + screen());
        return touch(root, view);
    }

    private Activity touch(View root, View view) {
        // a finger scrolls a list or scroll view until the control is in sight
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        String fault = reach(root, view);
        if (fault != null) throw new AssertionError(fault + " on " + screen());
        float[] c = centre(view);
        float x = c[0], y = c[1];
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return follow();
    }

    /**
     * The shown window's controls a finger can't use: each clickable view that is 0 px, lies
     * outside its window (outside a list, pager or scroll view, whose rows scroll into sight), or is
     * covered at its centre by another view that takes the touch.
     */
    public List<String> unreachable() {
        List<String> out = new ArrayList<>();
        View root = window();
        unreachable(root, root, out);
        return out;
    }

    private static void unreachable(View root, View view, List<String> out) {
        if (!view.isShown()) return;
        if (view.isClickable()) {
            String fault = reach(root, view);
            if (fault != null) out.add(fault);
        }
        if (view instanceof AdapterView || view instanceof androidx.recyclerview.widget.RecyclerView || view instanceof android.widget.ScrollView
                || view instanceof androidx.core.widget.NestedScrollView || view instanceof android.widget.HorizontalScrollView
                || view instanceof androidx.viewpager.widget.ViewPager) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) unreachable(root, ((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String reach(View root, View view) {
        String name = view + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
        if (view.getWidth() == 0 || view.getHeight() == 0) return name + " is 0 px";
        float[] c = centre(view);
        float x = c[0], y = c[1];
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) return name + " is off the screen";
        View hit = hit(root, x, y);
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == view) return null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == hit) return null;
        return name + " is covered by " + hit;
    }

    /** The view's centre in its window, where a finger lands on it. */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** The view a touch at (x, y) of the window reaches: the topmost clickable one, as a view group hands touches on. */
    private static View hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = hit(children.get(i), x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** The window a touch goes to: an open dialog's, else the shown activity's. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Taps the shown row of a list (an AdapterView) that holds the given text, then follows the app. */
    public Activity tapRow(String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("No row \"" + text + "\" on " + screen());
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return follow();
    }

    /**
     * The camera's part of the shown barcode scanner: hands it the decoded text, as its decoder
     * thread does when a code is in view, then follows the app.
     */
    public Activity scan(String text) {
        View view = findType(activity.getWindow().getDecorView(), com.journeyapps.barcodescanner.BarcodeView.class);
        if (view == null) throw new AssertionError("No scanner on " + screen());
        try {
            Field handler = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("resultHandler");
            handler.setAccessible(true);
            com.google.zxing.Result result = new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE);
            android.os.Message.obtain((android.os.Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new com.journeyapps.barcodescanner.BarcodeResult(result, null)).sendToTarget();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /** Picks the given options in the shown select field whose label is the given one. */
    public void pick(String label, String... options) {
        View view = findField(activity.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("No \"" + label + "\" on " + screen());
        ((FormField<?, ?>) view).vContainer.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (String option : options) {
            for (int i = 0; i < list.getCount(); i++) {
                if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // the single-choice picker confirms with Select, the multiple-choice one with OK
        tap(dialog instanceof android.app.AlertDialog ? "Select" : "OK");
    }

    /** Types text into the shown form input whose key is the given one, as a user would. */
    public void fill(String key, String text) {
        View input = input(key);
        View field = input instanceof FormField ? ((FormField<?, ?>) input).vValue
                : input instanceof ph.raltafen.raltaFen.Views.Components.Form.FormInput ? ((ph.raltafen.raltaFen.Views.Components.Form.FormInput<?, ?>) input).inputValue : input.findViewById(R.id.inputField);
        if (field == null) field = input.findViewById(R.id.inputValue);
        ((TextView) field).setText(text);
        settle();
    }

    /** The shown activity's options menu item whose title is the given one, as the menu shows it now (null if none). */
    public MenuItem menuItem(String title) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    /** Taps the shown activity's options menu item whose title is the given one, then follows the app. */
    public Activity tapMenu(String title) {
        MenuItem item = menuItem(title);
        if (item == null) throw new AssertionError("No menu \"" + title + "\" on " + screen());
        if (!item.isEnabled()) throw new AssertionError("Menu \"" + title + "\" is disabled on " + screen());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return follow();
    }

    /** Answers the app's last permission request as a user who allows it, then follows the app. */
    public Activity allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return follow();
    }

    /** Tells the app, as DownloadManager does, that the last download it queued has finished, then lets it act on that. */
    public void finishDownload() {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = shadowOf(downloads).getRequestCount() - 1;
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    /** The shown form input whose key is the given one. */
    public View input(String key) {
        View input = findInput(activity.getWindow().getDecorView(), key);
        if (input == null) throw new AssertionError("No input \"" + key + "\" on " + screen());
        return input;
    }

    /** Picks the option with the given text in the shown form input (a spinner) whose key is the given one. */
    public void choose(String key, String option) {
        View input = input(key);
        AdapterView<?> field = (AdapterView<?>) ((ph.raltafen.raltaFen.Views.Components.Form.FormInput<?, ?>) input).inputValue;
        for (int i = 0; i < field.getCount(); i++) {
            if (option.equals(String.valueOf(field.getItemAtPosition(i)))) {
                field.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("No option \"" + option + "\" in \"" + key + "\" on " + screen());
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
            while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView)) clickable = (View) clickable.getParent();
            return clickable.isClickable() || clickable.getParent() instanceof AdapterView ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown form field whose label is the given one. */
    private static View findField(View view, String label) {
        if (!view.isShown()) return null;
        if (view instanceof FormField && label.contentEquals(((FormField<?, ?>) view).vLabel.getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findField(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findInput(View view, String key) {
        if (!view.isShown()) return null;
        if (view instanceof FormInput && key.equals(((FormInput) view).getKey())) return view;
        if (view instanceof FormField && key.equals(((FormField<?, ?>) view).getKey())) return view;
        if (view instanceof ph.raltafen.raltaFen.Views.Components.Form.FormInput && key.equals(((ph.raltafen.raltaFen.Views.Components.Form.FormInput<?, ?>) view).getKey())) return view;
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

    /** The address the shown web view last loaded. */
    public String pageUrl() {
        return shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** Fetches the shown web view's page as the web view would (its script does not run here). */
    public String page() {
        try (InputStream in = new URL(pageUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method of the shown web view's JavaScript interface, as its page's script does, then follows the app. */
    public Activity callPage(String name, String method, String... args) {
        Object bridge = shadowOf(findWebView(activity.getWindow().getDecorView())).getJavascriptInterface(name);
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = bridge.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
