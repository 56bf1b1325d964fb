/*
 * Lets the user pick a member to receive a ticket, reusing the member list and adding a ticket
 * filter and a transfer action. initialize runs the base setup, adds a status value of 2 to the
 * list params and reads the ticket from the fragment arguments. fetchData then adds the ticket id
 * as ticket_recipients before the base load, so the ticket must be set by then. Tapping a member
 * asks for confirmation, posts the transfer, and on success or error returns to the tickets
 * screen.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.navigation.Navigation;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Fragments.Member.MembersFragment;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketTransferFragments extends MembersFragment {

    /**
     * Ticket being handed over; stays null unless the arguments hold it under KEY_TICKET.
     */
    protected UserTicket ticket;

    @Override
    protected void initialize() {
        super.initialize();
        // Added after super.initialize so this status value is part of the params the member list
        // loads with.
        addParams(getString(R.string.KEY_STATUS), 2);
        Bundle args = getArguments();
        if(args != null){
            ticket = (UserTicket)args.get(getString(R.string.KEY_TICKET));
        }
    }

    @Override
    protected void fetchData(Map<String, Object> params, ResultInterface callback) {
        // Only filled when absent, so a ticket_recipients value the caller already put in params
        // is kept.
        if(!params.containsKey("ticket_recipients")) {
            params.put("ticket_recipients", ticket.id);
        }
        super.fetchData(params, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = items.get(position);
        // The transfer only runs from the yes button; the no handler is null, so declining just
        // closes the dialog.
        UIManager.showYesNo("Transfer ticket to "+user.getFullname()+"?", "Confirmation", (dialog)->{
            transferTicket(user);
        }, null);
    }

    public void transferTicket(User user){
        HashMap<String, Object> params = new HashMap<>();
        // The sender is always the signed-in user and the receiver the tapped member; the ticket
        // id is passed separately from these params.
        params.put("from_user_id", SessionManager.auth().id);
        params.put("to_user_id", user.id);
        UIManager.showProgress();
        HttpClientApi.transferTicket(ticket.id, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                UIManager.showOk(getString(R.string.MESSAGE_SUCCESS_TRANSFER_TICKET), getString(R.string.TITLE_SUCCESS), (dialog)->{
                    // Pops down to ticketsFragment without removing it (inclusive is false), so
                    // the ticket list is shown again.
                    Navigation.findNavController(convertView).popBackStack(R.id.ticketsFragment, false);
                });
            }
        }, (error)->{
            UIManager.hideProgress();
            // The error path also leaves this screen, once the error dialog's callback runs.
            UIManager.showError(error, (dialog)->{
                Navigation.findNavController(convertView).popBackStack(R.id.ticketsFragment, false);
            });
        });
    }
}
