/*
 * A paginated, searchable list of members for transferring a ticket. initialize reads the ticket
 * from the KEY_TICKET argument before super.initialize, then passes it to the adapter and
 * registers itself for item selection. requestData asks for users with status 2 who are
 * ticket_recipients of this ticket. Selecting a member checks the dues rule, asks for confirmation
 * and calls transferTicket, which posts the transfer and returns to ticketsFragment whether it
 * succeeds or fails.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketTransferFragment extends BaseListFragment<Member, TicketTransferDataAdapter>
        implements OnItemSelectedListener<Member> {

    protected UserTicket ticket;

    @Override
    public void initialize() {
        paginated = true;

        Bundle arguments = getArguments();
        if(arguments != null) {
            ticket = (UserTicket) arguments.get(getString(R.string.KEY_TICKET));
        }

        super.initialize();
        searchView.setVisibility(View.VISIBLE);
        applyBack();

        adapter.setOnItemSelectedListener(this);
        adapter.setUserTicket(ticket);
    }

    @Override
    public void requestData(ResultInterface callback) {

        // Both keys are written on each request, overwriting earlier values, so every page carries
        // the same filter; ticket must be non-null here.
        params.put("status", 2);
        params.put("ticket_recipients", ticket.id);

        // The separate success and error callbacks are folded into the base list's single
        // callback, with the unused argument null.
        HttpClientApi.loadUsers(params,
            data -> callback.onComplete(data, null),
            error -> callback.onComplete(null, error));
    }

    /**
     * Transfers ticket to specified member
     * @param member
     */
    public void transferTicket(Member member) {
        // A new map, kept apart from the list's paging params.
        HashMap params = new HashMap<>();
        params.put("from_user_id", SessionManager.auth().id);
        params.put("to_user_id", member.getId());

        UIManager.showProgress();
        // Either outcome hides the progress indicator, and dismissing the dialog pops back to
        // ticketsFragment, which stays on the stack because inclusive is false.
        HttpClientApi.transferTicket(ticket.id, params,
            response -> {
                UIManager.hideProgress();
                UIManager.showOk(getString(R.string.MESSAGE_SUCCESS_TRANSFER_TICKET),
                        getString(R.string.TITLE_SUCCESS),
                        dialog -> Navigation.findNavController(rootView).popBackStack(R.id.ticketsFragment, false));
            },
            error -> {
                UIManager.hideProgress();
                UIManager.showError(error,  dialog -> Navigation.findNavController(rootView).popBackStack(R.id.ticketsFragment, false));
            });
    }

    @Override
    public Member newResource(String item) {
        return (Member) Member.initWithJson(item, Member.class);
    }

    @Override
    public TicketTransferDataAdapter newAdapter() {
        return new TicketTransferDataAdapter(getContext());
    }

    /**
     * @param view
     * @param position  Position of the currently selected item within the adapter's data set
     * @param member  Member object of the selected item
     */
    @Override
    public void onItemSelected(View view, int position, Member member) {
        // Same dues rule as the adapter's arrears chip: a member is blocked when the ticket
        // requires dues and membership_status is not "1".
        boolean arrears = ticket != null && ticket.is_membership_dues_required && !member.membership_status.equals("1");
        boolean noProfile = ticket != null && ticket.is_profile_picture_required && (member.photo != null && !member.photo.isEmpty());

        if (!arrears) {
            String message = "Transfer ticket to " + member.getFullname() + "?";
            // Only the "yes" answer has an action; "no" just closes the dialog.
            UIManager.showYesNo(message, "Confirmation", some -> transferTicket(member), null);
        } else {
            UIManager.showError("Ticket transfer is limited to members with updated annual dues only.");
        }
    }
}
