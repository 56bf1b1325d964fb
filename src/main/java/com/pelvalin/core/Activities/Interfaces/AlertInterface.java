/*
 * Shows a persistent alert bar over the implementer's view. startSnackBar builds an indefinite
 * Snackbar from getSnackBarView and getSnackBarMessage, stores it through setSnackBar, and
 * displays it only when shouldNotify is true. stopSnackBar dismisses whatever instance was last
 * stored. While shown, tapping the message text opens the membership-due screen, and the Dismiss
 * action closes the bar.
 */
package com.pelvalin.core.Activities.Interfaces;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

import com.google.android.material.snackbar.Snackbar;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

public interface AlertInterface {

    default boolean showSnackBar() {
        return shouldNotify() && getSnackBarMessage() != null;
    }

    Snackbar getSnackBar();

    void setSnackBar(Snackbar snackBar);

    View getSnackBarView();
    default String getSnackBarMessage() {
        return null;
    }
    boolean shouldNotify();
    default void startSnackBar() {
        View snackBarView = getSnackBarView();
        String message = getSnackBarMessage();
        // A missing view or a null or empty message returns before anything is built, so the
        // previously stored snackbar stays in place for stopSnackBar.
        if (snackBarView == null || message == null || message.isEmpty())
            return;
        setSnackBar(Snackbar.make(snackBarView,
                message, Snackbar.LENGTH_INDEFINITE));
        // The snackbar is read back from the getter so both listeners close over the stored
        // instance. It is created and stored even when showSnackBar is false.
        final Snackbar snackBar = getSnackBar();
        if (showSnackBar()) {
            snackBar.setAction("Dismiss", view -> snackBar.dismiss());
            TextView textView = snackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setOnClickListener(view -> {
                if (snackBar != null)
                    NavigationManager.navigateFragment(snackBarView, ph.raltafen.raltaFen.R.id.membershipDueFragment, null);
            });
            snackBar.show();
        }
    }

    default void stopSnackBar() {
        Snackbar snackBar = getSnackBar();
        if (snackBar == null) return;
        snackBar.dismiss();
    }
}
