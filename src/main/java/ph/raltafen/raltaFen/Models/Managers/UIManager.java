/*
 * Holds a single shared UIManager that keeps an app Context and the current progress HUD, and
 * exposes static helpers built on it. Call initialize with a Context before anything else, because
 * almost every helper reads that stored Context. The alert helpers share one path: they build a
 * map from button label to button slot and listener, hide any visible progress HUD, and pass the
 * map to _createAlertDialog. showError turns an exception, or a Volley error response body, into a
 * message before showing it. A second group maps a ComponentItem's render type to a display or
 * form view, then pushes the item's fields and attributes into that view.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.pelvalin.core.Components.ImageDataAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ortiz.touchview.TouchImageView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Auth.SignInActivity;
import ph.raltafen.raltaFen.Controllers.Auth.SignUpActivity;
import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayAvatar;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayBase;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayChapterHeader;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayMap;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayMembership;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayMultipleImage;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTablePurchase;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTicket;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputAddress;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputAvatar;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputDate;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputDefault;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputIncrement;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputPassword;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputSelect;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputSelectList;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputText;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputYear;

/**
 * Stateless apart from the shared context and HUD, so every public helper is static and goes
 * through getInstance().
 */
public class UIManager {

    /**
     * volatile so that a thread which sees a non-null value in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile UIManager instance;
    /**
     * The HUD most recently shown by showProgress. hideProgress dismisses it but leaves the
     * reference in place, so a later hideProgress calls dismiss on the same HUD again.
     */
    private KProgressHUD _progressHUD;
    /**
     * Set only by initialize. It backs string lookups and AlertDialog builders. showErrorStatic
     * and showBottomSheetDialog cast it to Activity, so it must be an Activity for those helpers.
     */
    private Context _context;

    /**
     * Private so that only getInstance creates the object. The check makes any second
     * construction, for example through reflection after the singleton exists, throw instead of
     * producing another copy.
     */
    private UIManager() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Hands back the shared instance in place of this object, so a resolved copy never stands
     * apart from the singleton.
     */
    protected UIManager readResolve() {
        return getInstance();
    }

    /**
     * Double-checked locking: the unlocked null test skips synchronization once the instance
     * exists. The second test inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static UIManager getInstance() {
        if (instance == null) {
            synchronized (UIManager.class) {
                if (instance == null) {
                    instance = new UIManager();
                }
            }
        }
        return instance;
    }

    /**
     * A later call replaces the stored Context. Every dialog built afterwards uses the newest one,
     * so pass the Activity that is currently in front.
     */
    public static void initialize(Context context) {
        getInstance()._context = context;
    }

    /**
     * Uses the stored Context for both the default label and the HUD host, so initialize must have
     * run first.
     */
    public static void showProgress() {
        showProgress(getInstance()._context.getString(R.string.MESSAGE_SENDING_REQUEST));
    }

    public static void showProgress(String text) {
        showProgress(text, getInstance()._context);
    }

    /**
     * Hides any earlier HUD first, so only one stays on screen and the field always points at the
     * visible one. The HUD cannot be cancelled by the user and dims the screen behind it by half;
     * it stays up until hideProgress runs.
     */
    public static void showProgress(String text, Context context) {
        hideProgress();

        getInstance()._progressHUD = KProgressHUD.create(context)
                .setLabel(text)
                .setCancellable(false)
                .setDimAmount(0.5f)
                .show();
    }

    public static void hideProgress() {
        if (getInstance()._progressHUD != null) {
            getInstance()._progressHUD.dismiss();
        }
    }

    /**
     * The single OK button sits in the negative slot. Its click forwards the DialogInterface to
     * the caller's OnDismissListener, if one was given. The dialog is not cancelable, so back
     * presses and outside taps do not close it and the button is the only way out.
     */
    public static void showOk(String text, String title, final DialogInterface.OnDismissListener yesListener) {
        HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap = new HashMap<>();
        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnOK = new HashMap<>();
        btnOK.put(Constants.AlertDialogButtonType.Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yesListener != null) {
                    yesListener.onDismiss(dialog);
                }
            }
        });

        // The outer map is keyed by button label. Each label owns an inner map from slot to
        // listener that _createAlertDialog reads.
        hMap.put(getString(R.string.TITLE_OK), btnOK);

        // Dialogs are shown after any progress HUD is dismissed, so a request that finishes with a
        // message never leaves the spinner over it.
        hideProgress();

        AlertDialog alertDialog = getInstance()._createAlertDialog(text, title, hMap);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Builds two buttons: No in the negative slot and Yes in the positive slot. Each forwards the
     * dialog to its own optional listener. Like showOk, the dialog can only be closed through a
     * button.
     */
    public static void showYesNo(String text, String title, final DialogInterface.OnDismissListener yesListener, final DialogInterface.OnDismissListener noListener) {
        HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap = new HashMap<>();

        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnNo = new HashMap<>();
        btnNo.put(Constants.AlertDialogButtonType.Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noListener != null) {
                    noListener.onDismiss(dialog);
                }
            }
        });
        hMap.put(getString(R.string.TITLE_NO), btnNo);

        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnYes = new HashMap<>();
        btnYes.put(Constants.AlertDialogButtonType.Positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yesListener != null) {
                    yesListener.onDismiss(dialog);
                }
            }
        });
        hMap.put(getString(R.string.TITLE_YES), btnYes);

        hideProgress();

        AlertDialog alertDialog = getInstance()._createAlertDialog(text, title, hMap);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same as the full overload, with the literal labels "Proceed" and "Cancel" as the positive
     * and negative texts.
     */
    public static void showConfirm(String text, String title, final DialogInterface.OnDismissListener yesListener, final DialogInterface.OnDismissListener noListener) {
        showConfirm(text, title, yesListener, noListener, "Proceed", "Cancel");
    }

    /**
     * The button labels are the outer map keys. If yesText equals noText, the second put replaces
     * the first entry, so only the positive button appears.
     */
    public static void showConfirm(String text, String title, final DialogInterface.OnDismissListener yesListener, final DialogInterface.OnDismissListener noListener, String yesText, String noText) {
        HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap = new HashMap<>();

        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnNo = new HashMap<>();
        btnNo.put(Constants.AlertDialogButtonType.Negative, (dialog, which) -> {
            if (noListener != null) {
                noListener.onDismiss(dialog);
            }
        });
        hMap.put(noText, btnNo);

        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnYes = new HashMap<>();
        btnYes.put(Constants.AlertDialogButtonType.Positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yesListener != null) {
                    yesListener.onDismiss(dialog);
                }
            }
        });
        hMap.put(yesText, btnYes);

        hideProgress();

        AlertDialog alertDialog = getInstance()._createAlertDialog(text, title, hMap);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Uses the localized success title and delegates to the overload below.
     */
    public static void showSuccess(String text, DialogInterface.OnDismissListener positiveInterface) {
        showSuccess(text, getString(R.string.TITLE_SUCCESS), positiveInterface);
    }

    /**
     * Same single-button shape as showOk: OK in the negative slot, not cancelable, and the
     * listener gets the dialog when OK is tapped.
     */
    public static void showSuccess(String text, String title, final DialogInterface.OnDismissListener positiveInterface) {
        HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap = new HashMap<>();
        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> btnOK = new HashMap<>();
        btnOK.put(Constants.AlertDialogButtonType.Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveInterface != null) {
                    positiveInterface.onDismiss(dialog);
                }
            }
        });
        hMap.put(getString(R.string.TITLE_OK), btnOK);

        hideProgress();

        AlertDialog alertDialog = getInstance()._createAlertDialog(text, title, hMap);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows a full-screen light-themed dialog with no title bar, using the update layout. Its
     * button opens the app's store listing through ShareManager, which needs the stored Context to
     * be an Activity.
     */
    public static void showErrorStatic(String text, String title) {
        Context context = getInstance()._context;

        Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_force_update_layout);

        MaterialButton btnTry = dialog.findViewById(R.id.btnDismiss);
        btnTry.setOnClickListener(v -> {
            ShareManager.openGooglePlay((Activity) getInstance()._context, "https://play.google.com/store/apps/details?id=ph.raltafen.raltaFen");
        });

        dialog.show();
    }

    /**
     * Reuses the update layout, replacing the title and description and hiding the logo. A null
     * message falls back to the localized session-expired description. The caller's listener
     * receives the button View, not the dialog, so any dismissal or navigation is up to that
     * listener.
     */
    public static void showSessionExpired(String message, View.OnClickListener onClickListener) {
        Context context = getInstance()._context;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_force_update_layout);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
        ImageView logo = (ImageView) dialog.findViewById(R.id.logo);

        txtTitle.setText(context.getString(R.string.session_expired_title));
        txtDescription.setText(message != null ? message : context.getString(R.string.session_expired_description));

        logo.setVisibility(View.GONE);

        MaterialButton btnUpdate = dialog.findViewById(R.id.btnDismiss);
        btnUpdate.setText(context.getString(R.string.TITLE_OK));
        btnUpdate.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * These overloads fill in the localized error title and, where one is not given, a null
     * listener, then end in showOk or the exception overload below.
     */
    public static void showError(String errorMessage) {
        showError(errorMessage, getInstance()._context.getString(R.string.TITLE_ERROR));
    }

    public static void showError(String text, String title) {
        showOk(text, title, null);
    }

    public static void showError(String errorMessage, final DialogInterface.OnDismissListener negativeInterface) {
        showOk(errorMessage, getInstance()._context.getString(R.string.TITLE_ERROR), negativeInterface);
    }

    public static void showError(Exception e) {
        showError(e, getInstance()._context.getString(R.string.TITLE_ERROR), null);
    }

    public static void showError(final Exception e, DialogInterface.OnDismissListener onDismissListener) {
        showError(e, getInstance()._context.getString(R.string.TITLE_ERROR), onDismissListener);
    }

    public static void showError(final Exception e, final String title) {
        showError(e, title, null);
    }

    /**
     * Builds a message in stages, and later stages can replace earlier ones. For a VolleyError
     * with a response body, the body is parsed as JSON and its detail field, with every double
     * quote removed, becomes the message; for example, a body with detail "Invalid token" yields
     * Invalid token. A body that fails to parse, or parses to something other than an object,
     * yields the parser's exception message. Known Volley error subclasses then replace the
     * message with a localized generic one. Nothing is shown if the exception is null or no
     * message results.
     */
    public static void showError(final Exception e, final String title, final DialogInterface.OnDismissListener onDismissListener) {
        String message = null;
        JsonObject responseObj = null;

        if (e != null) {
            if (e instanceof VolleyError) {
                VolleyError ex = (VolleyError) e;
                String response = null;
                String parseErrorMessage = null;

                if ((ex.networkResponse != null) && (ex.networkResponse.data != null)) {
                    // Decodes the raw bytes with the platform default charset.
                    response = new String(ex.networkResponse.data);
                }

                if (response != null) {
                    try {
                        JsonElement responseElm = new JsonParser().parse(response);
                        // getAsJsonObject throws for arrays or primitives. The catch below handles
                        // that the same way as malformed text.
                        responseObj = responseElm.getAsJsonObject();
                    } catch (Exception pe) {
                        parseErrorMessage = pe.getMessage();
                    }

                    if (responseObj != null) {
                        JsonElement detailElm = responseObj.get(getInstance()._context.getString(R.string.KEY_DETAIL));
                        if (detailElm != null) {
                            // toString of a JSON string keeps its surrounding quotes, and
                            // replaceAll strips them along with any quotes inside the text. A
                            // numeric detail such as 42 becomes the text 42.
                            message = detailElm.toString().replaceAll("\"", "");
                        }
                    } else {
                        message = parseErrorMessage;
                    }
                } else if (e.getLocalizedMessage() != null) {
                    message = e.getLocalizedMessage();
                }

                if (ex.networkResponse != null) {
                    // A response with status code 461 and a usable message switches to the
                    // full-screen static dialog and returns before the type checks below can
                    // change the message.
                    if (ex.networkResponse.statusCode == 461 && message != null) {
                        showErrorStatic(message, getInstance()._context.getString(R.string.TITLE_ERROR));
                        return;
                    }
                }
            }

            // These checks run after the detail extraction above, so for these error types the
            // server-supplied detail is replaced by the generic text. AuthFailureError and
            // NoConnectionError reuse the network message.
            if (e instanceof NetworkError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_NETWORK);
            } else if (e instanceof ServerError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_SERVER);
            } else if (e instanceof AuthFailureError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_NETWORK);
            } else if (e instanceof ParseError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_PARSE);
            } else if (e instanceof NoConnectionError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_NETWORK);
            } else if (e instanceof TimeoutError) {
                message = getInstance()._context.getString(R.string.MESSAGE_ERROR_TIMEOUT);
            } else if (message == null) {
                message = e.getMessage();
            }
        }

        if (message != null) {
            showOk(message, title, onDismissListener);
        }
    }

    /**
     * These overloads fill missing arguments with null and end in the five-argument version.
     */
    public static void showMessage(String message) {
        showMessage(message, null);
    }

    public static void showMessage(String message, String title) {
        showMessage(message, title, null, null, null);
    }

    public static void showMessage(String message, String title, String positiveString) {
        showMessage(message, title, positiveString, null, null);
    }

    public static void showMessage(String message, String title, String positiveText, HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap) {
        showMessage(message, title, positiveText, hMap, null);
    }

    public static void showMessage(String message, String title, String positiveText, DialogInterface.OnDismissListener onDismissListener) {
        showMessage(message, title, positiveText, null, onDismissListener);
    }

    /**
     * Unlike the other alert helpers, this dialog keeps the builder's default cancelability, so
     * back presses close it and fire onDismissListener. The positiveText argument is not passed on
     * to the builder. With a null hMap the dialog has no buttons.
     */
    public static void showMessage(String message, String title, String positiveText, HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap, DialogInterface.OnDismissListener onDismissListener) {
        hideProgress();

        AlertDialog alertDialog = getInstance()._createAlertDialog(message, title, hMap, onDismissListener);
        alertDialog.show();
    }

    /**
     * These private overloads add null title, button map and dismiss listener in turn, ending in
     * the four-argument builder.
     */
    private AlertDialog _createAlertDialog(String text) {
        return _createAlertDialog(text, null);
    }

    private AlertDialog _createAlertDialog(String text, String title) {
        return _createAlertDialog(text, title, null);
    }

    private AlertDialog _createAlertDialog(String text, String title, HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap) {
        return _createAlertDialog(text, title, hMap, null);
    }

    /**
     * Walks every label in hMap and every slot under it, giving each slot that label and listener.
     * One label can fill several slots. Because HashMap iteration order is unspecified, when two
     * labels target the same slot, which label wins is not fixed.
     */
    private AlertDialog _createAlertDialog(String text, String title, HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> hMap, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(text);

        if (title != null) {
            builder.setTitle(title);
        }

        if (hMap != null) {
            for (Map.Entry<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> e : hMap.entrySet()) {
                String key = e.getKey();

                HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> eventMap = e.getValue();
                for (Map.Entry<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> eventEntry : eventMap.entrySet()) {
                    Constants.AlertDialogButtonType eventType = eventEntry.getKey();
                    DialogInterface.OnClickListener onClickListener = eventEntry.getValue();

                    switch (eventType) {
                        case Neutral:
                            builder.setNeutralButton(key, onClickListener);
                            break;
                        case Negative:
                            builder.setNegativeButton(key, onClickListener);
                            break;
                        case Positive:
                            builder.setPositiveButton(key, onClickListener);
                            break;
                    }
                }
            }
        }

        // Added only when provided. The builder then reports every way the dialog closes,
        // including button taps and cancellation.
        if (onDismissListener != null) {
            builder.setOnDismissListener(onDismissListener);
        }

        return builder.create();
    }

    /**
     * Returns the builder rather than a dialog, so callers can still add buttons before creating
     * it. An empty or null header leaves the default title, while a non-empty one is drawn as
     * centered white 22sp text on black.
     */
    private AlertDialog.Builder _createAlertDialogBuilder(String headerText, CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        if (headerText != null && !headerText.isEmpty()) {
            TextView t = new TextView(_context);
            t.setText(headerText);
            t.setBackgroundColor(Color.BLACK);
            t.setPadding(10, 15, 15, 10);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.WHITE);
            t.setTextSize(22);

            builder.setCustomTitle(t);
        }

        builder.setItems(items, onClickListener);

        return builder;
    }

    /**
     * Builds the inner slot-to-listener map for one button. Put it under a label in the outer map
     * passed to showMessage.
     */
    public static HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> createAlertDialogButton(Constants.AlertDialogButtonType type, DialogInterface.OnClickListener onClickListener) {
        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> button = new HashMap<>();
        button.put(type, onClickListener);

        return button;
    }

    /**
     * Adds one full-width button per option to the inflated sheet layout. A tap dismisses the
     * sheet first, then reports the option's index. The index comes from indexOf, so when two
     * options have the same text both report the first one's position; for options A, B, A, the
     * last button reports 0. The inflater is taken by casting the stored Context to Activity.
     */
    public static void showBottomSheetDialog(CharSequence[] options, DialogInterface.OnClickListener onClickListener) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getInstance()._context);

        LinearLayout layout = (LinearLayout) ((Activity) getInstance()._context).getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
        for (final CharSequence option : options) {
            Button actionButton = _addSheetActionButton(option);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(bottomSheetDialog, Arrays.asList(options).indexOf(option));
                    }
                }
            });
            layout.addView(actionButton);
        }

        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    /**
     * Margins are raw pixels: 8 above and below each button. Colors come from the app's white and
     * primary resources.
     */
    private static Button _addSheetActionButton(CharSequence text) {
        Button actionButton = new Button(getInstance()._context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 8, 0, 8);
        actionButton.setLayoutParams(buttonLayoutParams);
        actionButton.setText(text);
        actionButton.setBackgroundColor(getInstance()._context.getResources().getColor(R.color.colorWhite));
        actionButton.setTextColor(getInstance()._context.getResources().getColor(R.color.colorPrimary));

        return actionButton;
    }

    /**
     * A null object hides the view and any non-null object shows it. Text is set only when the
     * view is a TextView and the object is a String, so other objects make the view visible
     * without changing its text.
     */
    public static void setViewVisibility(View view, Object object) {
        view.setVisibility(object == null ? View.GONE : View.VISIBLE);

        if (view instanceof TextView) {
            if (object instanceof String) {
                ((TextView) view).setText((String) object);
            }
        }
    }

    /**
     * Goes to MainActivity by default, or sign-in when there is no session.
     */
    public static void presentLandingPage() {
        presentLandingPage(MainActivity.class);
    }

    /**
     * With no authenticated session, sign-in opens instead of the requested class. Otherwise push
     * registration must finish first, and navigation happens only if it reports no error, so a
     * failed registration leaves the user on the current screen.
     */
    public static void presentLandingPage(Class classReference) {
        if (SessionManager.auth() == null) {
            NavigationManager.presentActivity(SignInActivity.class);
        } else {
            NotificationManager.registerPushNotification((data, errorRequest) -> {
                if (errorRequest == null) {
                    NavigationManager.presentActivity(classReference);
                }
            });
        }
    }

    /**
     * Text is set before the visibility check, so an empty string stays visible and only null
     * hides the view.
     */
    public static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates an empty view for the item's render type. Both user and speaker items share
     * DisplayUserHeader, and any unlisted type gets DisplayDefault. renderDisplayView casts the
     * view by the same render type, so pair them for the same item.
     */
    public static View getDisplayItemView(Context context, ComponentItem item) {
        DisplayBase view = null;

        switch (item.getRenderType()) {
            case DisplayAvatar:
                view = new DisplayAvatar(context);
                break;
            case DisplayUserItem:
                view = new DisplayUserHeader(context);
                break;
            case DisplaySpeakerItem:
                view = new DisplayUserHeader(context);
                break;
            case DisplayChapterItem:
                view = new DisplayChapterHeader(context);
                break;
            case DisplayMapItem:
                view = new DisplayMap(context);
                break;
            case DisplayTicketItem:
                view = new DisplayTicket(context);
                break;
            case DisplayMembershipItem:
                view = new DisplayMembership(context);
                break;
            case DisplayTablePurchase:
                view = new DisplayTablePurchase(context);
                break;
            case DisplayMultipleImage:
                view = new DisplayMultipleImage(context);
                break;
            default:
                view = new DisplayDefault(context);
        }

        return view;
    }

    /**
     * Fills a view made by getDisplayItemView for the same item. Visibility comes from
     * item.visible, and a click listener is attached only when present, so an earlier listener is
     * not cleared when the item has none.
     */
    public static void renderDisplayView(Context context, View view, DisplayItem item) {
        view.setVisibility(item.visible ? View.VISIBLE : View.GONE);

        if (item.onClickListener != null) {
            view.setOnClickListener(item.onClickListener);
        }

        switch (item.getRenderType()) {
            case DisplayAvatar:
                DisplayAvatar avatar = ((DisplayAvatar) view);
                Object showPhoto = item.getAttr(context.getString(R.string.KEY_SHOW_PHOTO));
                // A missing show-photo or chapter-link attribute counts as true. A present one
                // must be a Boolean or the unboxing cast throws.
                avatar.setUser((User) item.getAttr(context.getString(R.string.KEY_USER)), showPhoto == null || (boolean) showPhoto);

                Object chapterLink = item.getAttr(context.getString(R.string.KEY_CHAPTER_LINK));
                avatar.setChapterLink(chapterLink == null || (boolean) chapterLink);
                break;
            case DisplayUserItem:
            case DisplaySpeakerItem:
                DisplayUserHeader userHeader = ((DisplayUserHeader) view);
                userHeader.setPlaceholder(item.placeholder);
                userHeader.setValue(item.getValue());
                userHeader.setDescription(item.description);
                userHeader.setIconLeft(item.iconLeft);
                userHeader.setIconRight(item.iconRight);
                userHeader.setLabel(item.label);

                if (item.getRenderType() == Constants.ComponentType.DisplayUserItem) {
                    Object displayUserPhoto = item.getAttr(context.getString(R.string.KEY_SHOW_PHOTO));
                    userHeader.setUser((User) item.getAttr(context.getString(R.string.KEY_USER)), displayUserPhoto == null || (boolean) displayUserPhoto);
                } else if (item.getRenderType() == Constants.ComponentType.DisplaySpeakerItem) {
                    userHeader.setPhoto(((Speaker) item.getAttr(context.getString(R.string.KEY_SPEAKER))).photo);
                }
                break;
            case DisplayChapterItem:
                DisplayChapterHeader chapterHeader = ((DisplayChapterHeader) view);
                chapterHeader.setChapter((Chapter) item.getAttr(context.getString(R.string.KEY_CHAPTER)));
                break;
            default:
                // The specific setters run only when the view is a DisplayDefault. The inner
                // switch then casts it to the concrete class for the render type, so the view must
                // be of that class too.
                if (view instanceof DisplayDefault) {
                    DisplayDefault displayDefault = ((DisplayDefault) view);
                    displayDefault.setPlaceholder(item.placeholder);
                    displayDefault.setValue(item.getValue());
                    displayDefault.setDescription(item.description);
                    displayDefault.setIconLeft(item.iconLeft);
                    displayDefault.setIconRight(item.iconRight);
                    displayDefault.setLabel(item.label);
                    displayDefault.setError(item.error);

                    switch (item.getRenderType()) {
                        case DisplayMapItem:
                            ((DisplayMap) view).setMap((String) item.getAttr(context.getString(R.string.KEY_MAP)));
                            break;
                        case DisplayTicketItem:
                            DisplayTicket displayTicket = ((DisplayTicket) view);
                            displayTicket.setTicket((Ticket) item.getAttr(context.getString(R.string.KEY_TICKET)));
                            displayTicket.setKey(item.getKey());
                            break;
                        case DisplayMembershipItem:
                            DisplayMembership displayMembership = ((DisplayMembership) view);
                            // These reads pass defaults, so a membership item without the
                            // attributes renders with payment disallowed and null date and roll
                            // number. renderMembership runs last so it sees all three values.
                            displayMembership.setAllowPayment((Boolean) item.getAttr(context.getString(R.string.KEY_ALLOW_PAYMENT), false));
                            displayMembership.setPaymentDate((String) item.getAttr(context.getString(R.string.KEY_PAYMENT_DATE), null));
                            displayMembership.setLifetimeRollNumber((String) item.getAttr(context.getString(R.string.KEY_LIFETIME_ROLL_NUMBER), null));
                            displayMembership.renderMembership();
                            break;
                        case DisplayTablePurchase:
                            ((DisplayTablePurchase) view).setPurchase((Purchase) item.getAttr(context.getString(R.string.KEY_MODEL)));
                            break;
                        case DisplayMultipleImage:
                            DisplayMultipleImage multipleImageView = ((DisplayMultipleImage) view);
                            multipleImageView.setValues((List<String>) item.getAttr(getString(R.string.KEY_VALUES)));
                            // With no right icon on the item, the camera glyph string is used.
                            multipleImageView.setIconRight(item.iconRight != null ? item.iconRight : getString(R.string.FA_CAMERA));
                            break;
                    }
                }
        }
    }

    /**
     * Mirrors getDisplayItemView for form inputs. Unlisted types, including FormInputDefault
     * itself, get FormInputDefault.
     */
    public static View getFormItemView(Context context, ComponentItem item) {
        FormInput view = null;

        switch (item.getRenderType()) {
            case FormInputAvatar:
                view = new FormInputAvatar(context);
                break;
            case FormInputText:
                view = new FormInputText(context);
                break;
            case FormInputPassword:
                view = new FormInputPassword(context);
                break;
            case FormInputDate:
                view = new FormInputDate(context);
                break;
            case FormInputAddress:
                view = new FormInputAddress(context);
                break;
            case FormInputSelect:
                view = new FormInputSelect(context);
                break;
            case FormInputSelectList:
                view = new FormInputSelectList(context);
                break;
            case FormInputIncrement:
                view = new FormInputIncrement(context);
                break;
            case FormInputYear:
                view = new FormInputYear(context);
                break;
            default:
                view = new FormInputDefault(context);
        }

        return view;
    }

    /**
     * Applies the shared FormInput fields first, then the start and end icon attributes, then
     * type-specific settings. Each later step can override an earlier one.
     */
    public static void renderFormView(Context context, View component, FormItem item) {
        FormInput view = ((FormInput) component);
        view.setKey(item.getKey());
        view.setLabel(item.label);
        view.setIconLeft(item.iconLeft);
        view.setIconRight(item.iconRight);
        view.setPlaceholder(item.placeholder);
        view.setValueChangeListener(item.valueChangeListener);
        view.setValidations(item.validations);
        view.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        view.setEnabled(item.enabled);

        // A String attribute is an icon glyph and an Integer is a drawable resource. A missing
        // attribute clears both the image and the icon, which also undoes the iconLeft or
        // iconRight set from the item a few lines above.
        Object startIcon = item.getAttr("startIcon");
        Object endIcon = item.getAttr("endIcon");

        if (startIcon != null) {
            if (startIcon instanceof String) {
                view.setIconLeft((String) startIcon);
            } else if (startIcon instanceof Integer) {
                view.setImageLeft((int) startIcon);
            }
        } else {
            view.setImageLeft(0);
            view.setIconLeft(null);
        }

        if (endIcon != null) {
            if (endIcon instanceof String) {
                view.setIconRight((String) endIcon);
            } else if (endIcon instanceof Integer) {
                view.setImageRight((int) endIcon);
            }
        } else {
            view.setImageRight(0);
            view.setIconRight(null);
        }

        switch (item.getRenderType()) {
            case FormInputText:
                Object inputType = item.getAttr(context.getString(R.string.KEY_INPUT_TYPE));
                Object lines = item.getAttr(context.getString(R.string.KEY_LINES));

                // The attribute must be an Integer holding InputType flags.
                if (inputType != null) {
                    ((FormInputText) view).inputValue.setInputType((int) inputType);
                }

                // The presence of the lines attribute alone switches to single-line input; its
                // value is not read.
                if (lines != null) {
                    ((FormInputText) view).inputValue.setSingleLine(true);
                }
                break;
            case FormInputPassword:
                FormInputPassword formInputPassword = (FormInputPassword) view;
                // Always uses a masked text password type with a visibility toggle. The strength
                // meter appears only when the attribute exists and is true.
                formInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                formInputPassword.setTogglePassword(true);
                formInputPassword.setShowPasswordStrength(item.hasAttr("showPasswordStrength") && (boolean) item.getAttr("showPasswordStrength"));
                break;
            case FormInputDate:
                if (item.getAttr(context.getString(R.string.KEY_MAX_DATE)) != null) {
                    ((FormInputDate) view).setMaxDate((Date) item.getAttr(context.getString(R.string.KEY_MAX_DATE)));
                }
                break;
            case FormInputAddress:
                // Restores a right icon after the endIcon handling above may have cleared it,
                // defaulting to the angle-right glyph.
                view.setIconRight(item.iconRight != null ? item.iconRight : context.getString(R.string.FA_ANGLE_RIGHT));
                break;
            case FormInputSelect:
                // Null when the attribute is absent, and passed to the select view as null.
                Constants.SelectReturn returnType = (Constants.SelectReturn) item.getAttr(context.getString(R.string.KEY_RETURN_TYPE));

                FormInputSelect formInputSelect = (FormInputSelect) view;
                formInputSelect.setOptions(item.options);
                formInputSelect.setReturnType(returnType);
                break;
            case FormInputSelectList:
                view.setIconRight(item.iconRight != null ? item.iconRight : context.getString(R.string.FA_ANGLE_RIGHT));
                ((FormInputSelectList) view).setType((Constants.SelectList) item.getAttr(context.getString(R.string.KEY_TYPE)));
                break;
            case FormInputIncrement:
                // Max is applied before min. Either bound is skipped when its attribute is
                // missing, and a present one must be an Integer.
                if (item.getAttr(context.getString(R.string.KEY_MAX)) != null) {
                    ((FormInputIncrement) view).setMaxValue((int) item.getAttr(context.getString(R.string.KEY_MAX)));
                }

                if (item.getAttr(context.getString(R.string.KEY_MIN)) != null) {
                    ((FormInputIncrement) view).setMinValue((int) item.getAttr(context.getString(R.string.KEY_MIN)));
                }
                break;
            case FormInputYear:
                if (item.getAttr(context.getString(R.string.KEY_MIN_DATE)) != null) {
                    ((FormInputYear) view).setMinDate((Date) item.getAttr(context.getString(R.string.KEY_MIN_DATE)));
                }

                if (item.getAttr(context.getString(R.string.KEY_MAX_DATE)) != null) {
                    ((FormInputYear) view).setMaxDate((Date) item.getAttr(context.getString(R.string.KEY_MAX_DATE)));
                }
                break;
            // Only the default input receives the item's click listener. The other form types
            // ignore item.onClickListener.
            case FormInputDefault:
                view.setOnClickListener(item.onClickListener);
                break;
        }
    }

    /**
     * Resolves through the stored Context, so it fails before initialize has run.
     */
    public static String getString(int ID) {
        return getInstance()._context.getString(ID);
    }

    /**
     * Opens sign-up with an action value, and passes the same number as the request code. A result
     * handler can then match the returned request code to this flow.
     */
    public static void requestSignIn() {
        HashMap<String, Serializable> data = new HashMap<>();
        data.put(UIManager.getString(R.string.KEY_ACTION), 1096);
        NavigationManager.pushActivity(SignUpActivity.class, data, 1096);
    }

    /**
     * Full-screen dialog with a transparent window background for one zoomable image. A null url
     * shows the error placeholder instead of loading, and the back button dismisses the dialog.
     */
    public static void lightboxImage(Context context, String url) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(null);
        dialog.setContentView(R.layout.lighbox_layout);

        TouchImageView image = dialog.findViewById(R.id.image);

        if (url == null) {
            image.setImageDrawable(context.getResources().getDrawable(UIManager.getImageErrorPlaceholder()));
        } else {
            Utilities.loadImage(context, image, url);
        }

        MaterialButton btnBack = dialog.findViewById(R.id.btnBack);
        btnBack.setOnClickListener((view) -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Shows the photos in a horizontal, zoom-capable gallery that starts at selectedImage, a
     * zero-based index. The counter is one-based: selectedImage 2 with 5 photos shows "3 of 5".
     * The LinearSnapHelper settles each swipe on a single image.
     */
    public static void lightboxImages(Context context, List<String> photos, int selectedImage) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(null);
        dialog.setContentView(R.layout.lighbox_images_layout);

        MaterialButton btnBack = dialog.findViewById(R.id.btnBack);
        btnBack.setOnClickListener((view) -> dialog.dismiss());

        final TextView vCounter = (TextView) dialog.findViewById(R.id.counter);
        RecyclerView vImages = (RecyclerView) dialog.findViewById(R.id.images);
        ImageDataAdapter adapter = new ImageDataAdapter(photos, false, R.layout.gallery_touch_item);

        vImages.setHasFixedSize(true);
        vImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        vImages.setItemAnimator(new DefaultItemAnimator());

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(vImages);
        // Scrolling to the start position before the adapter is attached still takes effect,
        // because the layout manager applies a pending scroll position on its first layout.
        vImages.scrollToPosition(selectedImage);
        vImages.setAdapter(adapter);
        vCounter.setText((selectedImage + 1) + " of " + photos.size());

        vImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Uses the first item at least partly on screen. Mid-swipe from image 3 to 4 of 5,
                // the counter keeps showing "3 of 5" until image 3 has fully left the screen.
                int currentPosition = manager.findFirstVisibleItemPosition();

                vCounter.setText((currentPosition + 1) + " of " + photos.size());
            }
        });

        dialog.show();
    }

    /**
     * Both placeholder getters currently return the same drawable, so callers can ask for either
     * role without changing images.
     */
    public static int getImageErrorPlaceholder() {
        return R.drawable.image_placeholder;
    }

    public static int getImagePlaceholder() {
        return R.drawable.image_placeholder;
    }
}
