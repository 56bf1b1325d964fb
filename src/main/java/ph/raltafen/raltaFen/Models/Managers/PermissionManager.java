/*
 * Checks and requests Android runtime permissions and routes the system's answer to a single
 * stored callback. requestPermission stores the callback and a request code derived from the
 * permission, then asks the system; the hosting activity must forward its
 * onRequestPermissionsResult to the static method here, which calls the callback only when the
 * code matches. checkAndRequestPermissions handles a list by requesting one denied permission at a
 * time and re-checking the whole list after each grant. Only one request can be pending, because
 * each new request overwrites the stored callback and code.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;

/**
 * PermissionManager.
 * A permission manager tool to request system permissions for storage and location in marshmallow and up.
 */

public class PermissionManager {
    private static volatile PermissionManager instance = null;
    private Activity _activity;
    /**
     * A weak reference does not stop the activity from being garbage-collected after it finishes.
     */
    private WeakReference<Activity> _activityRef;
    private Context _context;

    /**
     * Request codes given to the system; any other permission gets 0 from _getPermissionRequest.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1337;
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1338;
    /**
     * Callback and request code of the most recent request, overwritten by each requestPermission
     * call.
     */
    private PermissionResultInterface _resultInterface;
    private int _permissionRequest;

    private PermissionManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }

        return instance;
    }

    protected PermissionManager readResolve() {
        return getInstance();
    }

    public static void initialize(Activity activity) {
        PermissionManager.getInstance()._activityRef = new WeakReference<>(activity);
        PermissionManager.getInstance()._context = activity.getApplicationContext();
    }

    /**
     * Replaces the application context stored by initialize.
     */
    public static void setContext(Context context) {
        PermissionManager.getInstance()._context = context;
    }

    /**
     * True when the permission is granted now, or when SessionManager holds any value stored under
     * the permission name as key.
     */
    public static boolean isPermissionAsked(Activity activity, String permission) {
        int permissionCheck = checkPermission(activity, permission);

        return permissionCheck == PackageManager.PERMISSION_GRANTED || SessionManager.getData(permission) != null;
    }

    /**
     * Above API 22 it uses ContextCompat; on 22 and below PermissionChecker, which can also report
     * a denial coming from app ops.
     */
    public static int checkPermission(Activity activity, String permission) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            return ContextCompat.checkSelfPermission(activity, permission);
        } else {
            return PermissionChecker.checkSelfPermission(activity, permission);
        }
    }

    /**
     * Keyed by permission, so duplicates in the list collapse into one entry, and iteration
     * follows hash order rather than list order.
     */
    public static HashMap<String, Integer> validatePermission(Activity activity, List<String> permissions) {
        HashMap<String, Integer> results = new HashMap<String, Integer>();

        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);

            int permissionCheck = checkPermission(activity, permission);

            results.put(permission, permissionCheck);
        }

        return results;
    }

    /**
     * Only a result equal to PERMISSION_DENIED makes this false; an empty list returns true.
     */
    public static boolean checkPermissions(Activity activity, List<String> permissions) {
        HashMap<String, Integer> results = validatePermission(activity, permissions);

        for (Map.Entry<String, Integer> entry: results.entrySet()) {
            int permissionCheck = entry.getValue();

            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * The answer arrives later, when the activity forwards the system result to
     * onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, String permission, final PermissionResultInterface resultInterface) {
        PermissionManager.getInstance()._resultInterface = resultInterface;
        PermissionManager.getInstance()._permissionRequest = _getPermissionRequest(permission);

        ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionManager.getInstance()._permissionRequest);
    }

    /**
     * When already granted, the callback runs at once on the caller's thread. Any exception is
     * caught and logged, and then no callback runs.
     */
    public static void checkAndRequestPermission(final Activity activity, final String permission, final PermissionResultInterface permissionResultInterface) {
        try {
            int permissionCheck = checkPermission(activity, permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if (permissionResultInterface != null) {
                    permissionResultInterface.onPermissionResult(permission, true);
                }
            }else {
                requestPermission(activity, permission, new PermissionResultInterface() {
                    @Override
                    public void onPermissionResult(String permission, boolean isGranted) {
                        if (permissionResultInterface != null) {
                            permissionResultInterface.onPermissionResult(permission, isGranted);
                        }
                    }
                });
            }
        }catch (Exception e) {
            Log.e("Permission Check", e.getMessage());
        }
    }

    /**
     * Example: with camera and location both denied, one is requested; once it is granted the
     * method calls itself and requests the other; when both are granted, the callback gets the
     * list's first element and true. A refusal reports that permission and false. For an empty
     * list, get(0) throws, the catch logs it, and no callback runs.
     */
    public static void checkAndRequestPermissions(final Activity activity, final List<String> permission, final PermissionResultInterface permissionResultInterface) {
        try {
            boolean isGranted = checkPermissions(activity, permission);

            if (!isGranted) {
                HashMap<String, Integer> permissions = validatePermission(activity, permission);

                for (Map.Entry<String, Integer> entry: permissions.entrySet()) {
                    int permissionCheck = entry.getValue();

                    // The first denied entry follows HashMap order, so the request order can
                    // differ from the list order.
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        // Request the first denied permission, then re-check the rest once it is granted
                        requestPermission(activity, entry.getKey(), (key, status) -> {
                            if (status) {
                                checkAndRequestPermissions(activity, permission, permissionResultInterface);
                            }else {
                                permissionResultInterface.onPermissionResult(key, false);
                            }
                        });

                        break;
                    }
                }
            }else {
                permissionResultInterface.onPermissionResult(permission.get(0), true);
            }
        }catch (Exception e) {
            Log.e("Permission Check", e.getMessage());
        }
    }

    /**
     * Permissions other than these two map to 0, which is also the code sent to the system for
     * them.
     */
    private static int _getPermissionRequest(String permission) {
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE;
        }else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION;
        }else {
            return 0;
        }
    }

    /**
     * Reports only the first permission and result; an empty grantResults, as when the request is
     * interrupted, is ignored. The callback stays stored after it fires.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionManager.getInstance()._resultInterface != null && PermissionManager.getInstance()._permissionRequest == requestCode && grantResults.length > 0) {
            PermissionManager.getInstance()._resultInterface.onPermissionResult(permissions[0], (grantResults[0] == PackageManager.PERMISSION_GRANTED));
        }
    }
}
