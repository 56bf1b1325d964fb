/*
 * Opens outside apps through intents: phone calls, SMS, email, web pages, store pages and Viber,
 * and shares text or a saved image. It also runs the Play in-app review flow. Calls and SMS first
 * check a runtime permission through PermissionManager; if it is missing they request it and
 * finish in the result callback, and image sharing goes through PermissionManager's
 * check-and-request call. A lazily built singleton holds the context, and initialize also sets a
 * shared SharedPreferences, while the action helpers are static and act on the Activity or Context
 * passed in.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Form.FormMapActivity;
import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

// Share Manager
public class ShareManager {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile ShareManager instance;

    private ShareManager() {
        // Throws if a second object is built once the singleton exists, such as through
        // reflection.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static ShareManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    protected ShareManager readResolve() {
        return getInstance();
    }

    // Instant Access
    private static SharedPreferences _sharedPreferences;
    private Context _context;
    /**
     * The preferences, named after the package and opened in private mode, are created only on the
     * first call; later calls keep them.
     */
    public static void initialize(Context context) {
        if (_sharedPreferences == null) {
            _sharedPreferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE
            );
        }
        // The stored context is replaced on every call, so the latest caller's context wins.
        getInstance()._context = context;
    }

    // Activity Service
    public static void makePhoneCall(final Activity activity, String contact) {
        // For example, contact "12345" becomes "tel:12345"; ACTION_CALL places the call directly
        // rather than opening the dialer, which is why CALL_PHONE is needed.
        final String path = "tel:" + contact;
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(path));

        if (PermissionManager.checkPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(intent);
        } else {
            PermissionManager.requestPermission(
                    activity,
                    Manifest.permission.CALL_PHONE,
                    new PermissionResultInterface() {
                        @Override
                        public void onPermissionResult(String permission, boolean status) {
                            // If the permission is denied, no call is made and nothing is reported
                            // back.
                            if (status) {
                                activity.startActivity(intent);
                            }
                        }
                    }
            );
        }
    }

    public static void sendSMS(final Activity activity, String contact) {
        final String path = "sms:" + contact;
        // ACTION_VIEW on an sms: URI opens a messaging app with the number filled in. SEND_SMS is
        // still requested, but the messaging app opens whether or not it is granted.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));

        if (PermissionManager.checkPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(intent);
        } else {
            PermissionManager.requestPermission(
                    activity,
                    Manifest.permission.SEND_SMS,
                    new PermissionResultInterface() {
                        @Override
                        public void onPermissionResult(String permission, boolean status) {
                            activity.startActivity(intent);
                        }
                    }
            );
        }
    }

    /**
     * The message argument goes into the subject extra and no body extra is set; title names the
     * chooser and falls back to "Send mail..." when null.
     */
    public static void sendEmail(Context context, String email, String message, String title) {
        /* Create the Intent */
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));

        /* Fill it with Data */
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, message);

        /* Send it off to the Activity-Chooser */
        context.startActivity(Intent.createChooser(emailIntent,title == null ? "Send mail..." : title));
    }

    /* Write Storage Permission */
    private static void _checkWriteStoragePermission(final Activity activity, final PermissionResultInterface permissionResultInterface) {
        try {
            if (PermissionManager.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (permissionResultInterface != null)
                    permissionResultInterface.onPermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            }
            else {
                PermissionManager.requestPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionResultInterface() {
                            @Override
                            public void onPermissionResult(String permission, boolean status) {
                                if (permissionResultInterface != null)
                                    permissionResultInterface.onPermissionResult(permission, status);
                            }
                        }
                );
            }
        }
        catch (Exception exception) {
            Log.e("ShareManager", "" + exception.getMessage());
        }
    }

    /**
     * A null map returns early; otherwise the map is handed to NavigationManager with
     * FormMapActivity as the target.
     */
    public static void showMap(final Activity activity, HashMap<String, Serializable> e) {
        if (e == null) return;
        NavigationManager.pushActivity(FormMapActivity.class, e);
    }

    /**
     * The intent is built before any permission prompt, so the text extra set here is still on it
     * when the asynchronous callback adds the image.
     */
    public static void share(final Activity activity, final Bitmap bitmap,  String text, final String title) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        // Null or empty text adds no EXTRA_TEXT, so an image can be shared alone.
        if(text != null && text.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // With a bitmap, sharing waits for write-storage permission; if it is denied, no chooser
        // is shown.
        if (bitmap != null) {
            PermissionManager.checkAndRequestPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new PermissionResultInterface() {
                        @Override
                        public void onPermissionResult(String permission, boolean status) {
                            if (status) {
                                try {
                                    File imageFile = Utilities.createImageFile();
                                    // The bitmap is written to a new image file and returned as a
                                    // content Uri under the given provider authority, which the
                                    // receiving app reads through EXTRA_STREAM.
                                    Uri uri = Utilities.saveBitmap(activity, imageFile, bitmap, "ph.raltafen.raltaFen.file_provider");

                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // The subject is always the app title string, whatever text
                                    // was passed.
                                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.TITLE_APP));

                                    activity.startActivity(Intent.createChooser(intent, title));
                                }
                                catch (Exception exception) {
                                    // A failure while creating or saving the file, or starting the
                                    // chooser, is only logged and nothing is shown.
                                    Log.e("ShareManager", "" + exception.getMessage());
                                }
                            }
                        }
                    }
            );
        }
        else {
            // Without a bitmap the chooser opens at once as plain text, with no permission check.
            intent.setType("text/plain");

            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static void openBrowser(final Activity activity, String website) {
        // Only the scheme is lowercased, so a scheme like "HTTP:" still matches
        // browser intent filters. A null website throws here.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website).normalizeScheme());

        // If no app handles the URI, startActivity throws ActivityNotFoundException, which is not
        // caught here.
        activity.startActivity(intent);
    }


    public static void openGooglePlay(final Activity activity, String path){
        // The path is used exactly as given and has no fallback if no app handles it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        activity.startActivity(intent);
    }

    public static void composeEmail(Activity activity, String emailAddress){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps handle this

        // EXTRA_EMAIL takes an array of recipients; here it holds the single address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        activity.startActivity(intent);
    }

    /**
     * First asks Play for a ReviewInfo, then launches the review flow with it; each failure path
     * reports an Exception and a null result to the callback, which may be null.
     */
    public static void rateApp(Context context, Activity activity, final ResultInterface callback){
        ReviewManager reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                if(reviewInfo != null) {
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The progress indicator is hidden only on this path, and "Success" is
                        // reported whenever the launched flow completes, with no check of its
                        // outcome.
                        UIManager.hideProgress();
                        if(callback != null) callback.onComplete("Success", null);
                    });
                }else {
                    // The request succeeded but returned no ReviewInfo, so no flow can be
                    // launched.
                    if(callback != null) callback.onComplete(null,new Exception("Error no result"));
                }
            }else {
                // The review-info request itself failed.
                if(callback != null) callback.onComplete(null,new Exception("Error Rate"));
            }
        });
    }



    public static void callViberNumber(Context context, String ViberNumber)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("viber://add?number=" + ViberNumber));
            context.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            // Viber is not installed: open its store page instead
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.viber.voip")));
            }catch (ActivityNotFoundException ex) {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + "com.viber.voip")));
            }
        }
    }
}
