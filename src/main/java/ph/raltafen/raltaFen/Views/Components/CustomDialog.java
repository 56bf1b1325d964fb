/*
 * A title-less dialog built from R.layout.dialog_custom, holding an optional icon, title, message
 * and up to three buttons. Each text setter hides its view when given null. setAlertDialogButtons
 * takes a map from button label to a map from button type to click listener, and fills the yes, no
 * or neutral button to match. Each button runs its listener, if any, and then always dismisses the
 * dialog.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class CustomDialog extends Dialog {

    private final IconTextView dialogIcon;
    private final TextView dialogTitle;
    private final TextView dialogMessage;
    private final Button btnDialogYes;
    private final Button btnDialogNeutral;
    private final Button btnDialogNo;

    public CustomDialog(Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_custom);

        dialogIcon          = findViewById(R.id.dialogIcon);
        dialogTitle         = findViewById(R.id.dialogTitle);
        dialogMessage       = findViewById(R.id.dialogMessage);
        btnDialogYes        = findViewById(R.id.btnDialogYes);
        btnDialogNeutral    = findViewById(R.id.btnDialogNeutral);
        btnDialogNo         = findViewById(R.id.btnDialogNo);
    }

    public void setDialogIcon(String icon) {
        dialogIcon.setText(icon);
        dialogIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setDialogTitle(String title) {
        dialogTitle.setText(title);
        dialogTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setDialogMessage(String message) {
        dialogMessage.setText(message);
        dialogMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * For example, {"OK": {Positive: l1}, "Cancel": {Negative: null}} makes the yes button say
     * "OK" and run l1, and makes the no button say "Cancel" and only dismiss. Buttons not named
     * keep their layout state. If two entries name the same type, the one iterated last wins, and
     * HashMap order is not defined. A null outer map does nothing.
     */
    public void setAlertDialogButtons(HashMap<String, HashMap<Constants.AlertDialogButtonType, View.OnClickListener>> alertDialogButtons) {
        if (alertDialogButtons == null) return;

        for (Map.Entry<String, HashMap<Constants.AlertDialogButtonType, View.OnClickListener>> alertDialogButton : alertDialogButtons.entrySet()) {
            String                                                          buttonText      = alertDialogButton.getKey();
            HashMap<Constants.AlertDialogButtonType, View.OnClickListener>  buttonActions   = alertDialogButton.getValue();

            for (Map.Entry<Constants.AlertDialogButtonType, View.OnClickListener> action : buttonActions.entrySet()) {
                Constants.AlertDialogButtonType type        = action.getKey();
                View.OnClickListener            listener    = action.getValue();

                switch (type) {
                    case Positive:  { setDialogButton(btnDialogYes,         buttonText, listener); break; }
                    case Negative:  { setDialogButton(btnDialogNo,          buttonText, listener); break; }
                    case Neutral:   { setDialogButton(btnDialogNeutral,     buttonText, listener); break; }
                }
            }
        }
    }

    /**
     * A null label hides the button, but a click handler is still installed.
     */
    public void setDialogButton(Button button, String text, final View.OnClickListener clickListener) {
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }

                // Dismissing after the caller's listener means every configured button closes the
                // dialog, with or without a listener.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
