/*
 * Reuses the member list to pick who receives a ticket. The list adds a status value of 2, and a
 * tap asks for confirmation before transferTicket() sends the signed-in user and the chosen member
 * to HttpClientApi.transferTicket for the ticket given by setTicket(). A progress indicator covers
 * the request. Both outcomes end in a dialog whose dismissal pops the activity with RESULT_OK and
 * an empty Intent. setTicket() must be called before any member is tapped.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class ListTicketTransferMemberFragment extends ListMemberFragment {

    /**
     * The ticket to hand over; transferTicket() reads its id, so it has to be set first or that
     * read throws a NullPointerException.
     */
    protected UserTicket ticket;

    @Override
    protected void initialize() {
        super.initialize();
        // Added after super.initialize(), so it joins the name sort and search settings already
        // set up by the member list.
        this.addParams(this.getString(R.string.KEY_STATUS), 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Held final so that the dismiss listener can pass this member to transferTicket().
        final User model = this.items.get(position);

        // transferTicket() runs from the dismiss listener handed to showYesNo, and the last
        // argument is passed as null.
        UIManager.showYesNo(
                "Transfer ticket to " + model.getFullname() + "?",
                "Confirmation",
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ListTicketTransferMemberFragment.this.transferTicket(model);
                    }
                }, null
        );
    }

    public void setTicket(UserTicket ticket) {
        this.ticket = ticket;
    }

    public void transferTicket(final User model) {
        HashMap<String, Object> params = new HashMap<>();
        User user = SessionManager.auth();
        // The sender is the signed-in user and the receiver is the tapped member.
        params.put("from_user_id", user.id);
        params.put("to_user_id", model.id);

        // Progress is shown before the request and hidden first thing in both callbacks.
        UIManager.showProgress();

        HttpClientApi.transferTicket(
                this.ticket.id,
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UIManager.hideProgress();
                        UIManager.showOk(getString(R.string.MESSAGE_SUCCESS_TRANSFER_TICKET),
                                ListTicketTransferMemberFragment.this.getString(R.string.TITLE_SUCCESS),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The activity closes only after the user dismisses the
                                        // success dialog.
                                        ListTicketTransferMemberFragment.this.closeActivity();
                                    }
                                });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.hideProgress();
                        // The error path closes the activity the same way once its dialog is
                        // dismissed, also with RESULT_OK.
                        UIManager.showError(error, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ListTicketTransferMemberFragment.this.closeActivity();
                            }
                        });
                    }
                }
        );
    }

    public void closeActivity() {
        NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
    }
}
