/*
 * A form screen for one ticket order. initialize reads the order id, quantity and ticket id from
 * the intent extras. loadData fetches the ticket, stamps it with the order id and quantity, and
 * passes it to FormTicketCartFragment through initializeData. model stays null until that response
 * arrives. A non-null form result shows an "Updated" toast and pops this screen with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormTicketCartFragment;

public class OrderActivity extends BaseFormActivity<FormTicketCartFragment> {
    protected String id;
    protected String ticketId;
    protected String quantity;
    protected Ticket model;

    @Override
    protected void initialize() {
        super.initialize();
        enabledMode = false;
        enabled = true;

        // Extras are required; without them getExtras is null and the reads below throw.
        Bundle args = getIntent().getExtras();
        id  = args.getString(getString(R.string.KEY_ID), "0");
        // The quantity arrives as text and is parsed later, so it must be an integer string; "0"
        // is used when the extra is absent.
        quantity  = args.getString(getString(R.string.KEY_QUANTITY), "0");
        ticketId  = args.getString(getString(R.string.KEY_TICKET_ID), "0");
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle((getString(R.string.TITLE_TICKET)));

        setResultInterface(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception ex) {
                // A null result is ignored, so the screen stays open.
                if (result == null) return;

               Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_SHORT).show();

               Intent intent = new Intent();
               // An empty intent is returned with RESULT_OK, so the caller learns only that the
               // update succeeded.
               NavigationManager.popActivity(RESULT_OK, intent);
            }
        });
    }

    @Override
    protected void loadData(boolean showLoader, final ResultInterface resultInterface) {
        // The progress dialog is optional, but hideProgress is still called on success either way.
        if (showLoader) {
            UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        }

        HttpClientApi.loadTicket(ticketId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                model = (Ticket)Ticket.initWithJson(response, Ticket.class);
                // The order fields come from the intent, not the ticket JSON; for example,
                // quantity "3" becomes order_quantity 3, and a non-numeric value throws
                // NumberFormatException here.
                model.order_id = id;
                model.order_quantity = Integer.parseInt(quantity);
                initializeData();
                if (resultInterface != null) resultInterface.onComplete(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error initializeData is not called, so model stays null and the form is not
                // filled.
                UIManager.showError(error);
                if (resultInterface != null) resultInterface.onComplete(null, error);
            }
        });

    }

    @Override
    protected void initializeData() {
        // Must run only after a successful load, since model is set only in the response handler.
        formFragment.initializeData(model);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.order_activity;
    }
}
