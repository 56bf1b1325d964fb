/*
 * Starts, finishes and animates activities, and moves between Navigation Component fragments,
 * through static methods that act on one stored Activity. initialize must run first: it stores the
 * activity used for starting, finishing and transition calls, and its application context used to
 * build intents. The presentActivity and pushActivity overloads funnel into the versions taking
 * flags or clearStack, which copy Serializable data into extras and choose startActivityForResult
 * when the request code is positive. dismiss and pop finish the stored activity, with pop adding a
 * reverse slide.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.R;

/**
 * Utility for navigation using Navigation Component & Activity.
 */
public class NavigationManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to every thread that reads it.
     */
    private static volatile NavigationManager instance = null;
    private Activity _activity;
    private Context _context;

    /**
     * Throws once an instance exists, so a second construction through reflection after
     * getInstance has run is refused.
     */
    private NavigationManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NavigationManager getInstance() {
        if (instance == null) {
            synchronized (NavigationManager.class) {
                if (instance == null) {
                    instance = new NavigationManager();
                }
            }
        }

        return instance;
    }

    protected NavigationManager readResolve() {
        return getInstance();
    }

    public Activity getActivity() {
        return this._activity;
    }

    /**
     * Each call replaces both fields, so later calls act on the most recently initialized
     * activity; the application context is used only as the package context for new intents.
     */
    public static void initialize(Activity activity) {
       NavigationManager.getInstance()._activity = activity;
       NavigationManager.getInstance()._context = activity.getApplicationContext();
    }

    public static void presentActivity(Class<?> destination) {
        NavigationManager.presentActivity(destination, null);
    }

    /**
     * Request code 0 means a plain startActivity; clearStack true starts the destination as a new
     * task that replaces the current one.
     */
    public static void presentActivity(Class<?> destination, boolean clearStack) {
        NavigationManager.presentActivity(destination, null, 0, clearStack);
    }

    public static void presentActivity(Class<?> destination, HashMap<String, Serializable> data) {
        NavigationManager.presentActivity(destination, data, 0);
    }

    /**
     * Passes clearStack false, so the intent keeps no extra flags.
     */
    public static void presentActivity(Class<?> destination, HashMap<String, Serializable> data, int requestCode) {
        NavigationManager.presentActivity(destination, data, requestCode, false);
    }

    /**
     * setFlags replaces every flag on the intent, so passing 0 leaves none. A positive
     * requestCode, e.g. 5, starts for result and the answer arrives in the stored activity's
     * onActivityResult with code 5; 0 or a negative value uses startActivity.
     */
    public static void presentActivity(Class<?> destination, HashMap<String, Serializable> data, int requestCode, int flags) {
        Intent intent = new Intent(NavigationManager.getInstance()._context, destination);

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.setFlags(flags);

        if (requestCode > 0) {
            getInstance()._activity.startActivityForResult(intent, requestCode);
        }else {
            getInstance()._activity.startActivity(intent);
        }
    }

    /**
     * Starts the activity, in a new task in place of the old one when clearStack is set.
     * @param destination
     * @param data
     * @param requestCode
     * @param clearStack
     */
    public static void presentActivity(Class<?> destination, HashMap<String, Serializable> data, int requestCode, boolean clearStack) {
        // Null or empty data adds no extras.
        Intent intent = new Intent(NavigationManager.getInstance()._context, destination);

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // CLEAR_TASK ends every activity in the task, so Back does not return to them.
        if (clearStack) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (requestCode > 0) {
            getInstance()._activity.startActivityForResult(intent, requestCode);
        }else {
            getInstance()._activity.startActivity(intent);
        }
    }

    /**
     * Launches a caller-built intent unchanged, with the same rule: positive requestCode starts
     * for result, otherwise a plain start.
     */
    public static void presentIntent(Intent intent, int requestCode) {
        if (requestCode > 0) {
            getInstance()._activity.startActivityForResult(intent, requestCode);
        }else {
            getInstance()._activity.startActivity(intent);
        }
    }

    public static void pushActivity(Class<?> destination) {
        NavigationManager.pushActivity(destination, null);
    }

    public static void pushActivity(Class<?> destination, HashMap<String, Serializable> data) {
        NavigationManager.pushActivity(destination, data, 0);
    }

    public static void pushActivity(Class<?> destination, HashMap<String, Serializable> data, int requestCode) {
        /**
         * Push activity with an animation.
         */
        presentActivity(destination, data, requestCode);
        // overridePendingTransition has to follow the start call to apply to it: the new screen
        // slides in from the right while the current one leaves to the left.
        getInstance()._activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    /**
     * Same launch as the flags version of presentActivity, followed by the right-to-left slide.
     */
    public static void pushActivity(Class<?> destination, HashMap<String, Serializable> data, int requestCode, int flags) {
        Intent intent = new Intent(NavigationManager.getInstance()._context, destination);

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        intent.setFlags(flags);

        if (requestCode > 0) {
            getInstance()._activity.startActivityForResult(intent, requestCode);
        }else {
            getInstance()._activity.startActivity(intent);
        }

        getInstance()._activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    public static void dismissActivity(){
        // Passes a null intent, so the activity finishes without setting a result.
        NavigationManager.dismissActivity(0, null);
    }

    /**
     * The result is set only when resultIntent is non-null; with null, resultCode is ignored and
     * the caller receives the default RESULT_CANCELED.
     */
    public static void dismissActivity(int resultCode, Intent resultIntent) {
        if (resultIntent != null) {
            getInstance()._activity.setResult(resultCode, resultIntent);
        }

        getInstance()._activity.finish();
    }

    public static void popActivity(){
        popActivity(0, null);
    }

    /**
     * Finishes first, then overrides the exit transition so the closing screen slides out to the
     * right and the previous one slides in from the left.
     */
    public static void popActivity(int resultCode, Intent resultIntent) {
        dismissActivity(resultCode, resultIntent);

        getInstance()._activity.overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_right);
    }

    /**
     * Null or empty data still yields an empty Bundle rather than null; each entry is added with
     * putSerializable.
     */
    public static void navigateFragment(View view, int route, HashMap<String, Serializable> data) {
        Bundle bundle = new Bundle();

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, Serializable> entry : data.entrySet()) {
                bundle.putSerializable(entry.getKey(), entry.getValue());
            }
        }

        navigateFragmentBundle(view, route, bundle);
    }

    /**
     * findNavController walks up the view hierarchy to the enclosing NavHost and throws
     * IllegalStateException if there is none; the bundle becomes the destination's arguments.
     */
    public static void navigateFragmentBundle(View view, int route, Bundle data) {
        NavController navController = Navigation.findNavController(view);

        navController.navigate(route, data);
    }
}
