/*
 * Loads one ticket by id from the server, shows it in a FormTicketCartFragment with a purchase
 * button, and after each successful result asks whether to buy more or go to the orders screen.
 * loadData fills model and then calls initializeData, which hands model to the fragment, so model
 * must be set before initializeData runs. The result callback sets hasAdded, which dismissActivity
 * reads to decide whether the caller gets RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Controllers.Order.OrdersActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormTicketCartFragment;

public class FormTicketCartActivity extends BaseFormActivity<FormTicketCartFragment> {

    protected String id;
    protected Ticket model;

    protected Constants.ActionType actionType;
    protected boolean hasAdded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.form_ticket_cart_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();
        // With enabledMode false, onBackPressed goes straight to dismissActivity instead of the
        // edit-reset branch.
        enabledMode = false;
        enabled = true;
        // A missing ticket id falls back to the string "0".
        id = getIntent().getExtras().getString(getString(R.string.KEY_TICKET_ID), "0");
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_TICKET));
        // A null result is ignored; any other result marks that something was added and shows the
        // dialog.
        setResultInterface((result, error) -> {
            if (result == null) return;
            hasAdded = true;
            showAddedMessage();
        });
    }

    @Override
    protected void loadData(boolean showProgress, final ResultInterface resultInterface) {

        // Progress is shown only on request, but the success path hides it either way.
        if (showProgress) UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));

        HttpClientApi.loadTicket(
                id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UIManager.hideProgress();
                        // Parsed before initializeData, which reads model.
                        model = (Ticket) Ticket.initWithJson(response, Ticket.class);
                        initializeData();
                        // The raw response string, not the parsed model, is passed to the caller.
                        if (resultInterface != null) resultInterface.onComplete(response, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.showError(error);
                        if (resultInterface != null) resultInterface.onComplete(null, error);
                    }
                });

    }

    @Override
    protected void initializeData() {
        formFragment.initializeData(model);
    }

    @Override
    protected String getSubmitLabel() {
        return getString(R.string.TITLE_PURCHASE);
    }

    protected void showAddedMessage() {

        // Each entry maps a button label to one button type and its handler, so two entries give
        // two buttons.
        final HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> actions = new HashMap<>();
        HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener> onClick;

        // Keep shopping
        onClick = new HashMap<>();
        // The empty handler leaves the user on this screen.
        onClick.put(Constants.AlertDialogButtonType.Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        // The label is TITLE_BUY with " More" appended.
        actions.put(getString(R.string.TITLE_BUY) + " More", onClick);

        onClick = new HashMap<>();
        onClick.put(Constants.AlertDialogButtonType.Positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checking out opens the orders screen on top of this one.
                NavigationManager.pushActivity(OrdersActivity.class);
            }
        });

        actions.put(getString(R.string.TITLE_CHECKOUT), onClick);

        UIManager.showMessage(
                getString(R.string.MESSAGE_ADDED_TO_CART_QUESTION),
                getString(R.string.MESSAGE_ADDED_TO_CART),
                null,
                actions);
    }

    @Override
    protected void dismissActivity() {

        // The caller gets RESULT_OK with an empty intent only after at least one add; otherwise
        // the base dismissal runs.
        if (hasAdded) {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        } else {
            super.dismissActivity();
        }

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a request is in progress.
        if (loading) return;
        Utilities.hideKeyboard(this);
        // In edit mode, back gives the loaded model to the fragment again and calls
        // renderSubmit(false) instead of leaving.
        if (enabledMode && enabled) {
            initializeData();
            renderSubmit(false);
        } else {
            dismissActivity();
        }
    }

}
