/*
 * Lets the user pick a recipient for a ticket through a list fragment of User items. initializeUI
 * takes the ticket passed under KEY_TICKET by the ticket screen and hands it to that fragment.
 */
package ph.raltafen.raltaFen.Activities.Ticket;

import android.os.Bundle;
import android.view.ViewGroup;

import ph.raltafen.raltaFen.Activities.Base.BaseListActivity;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListTicketTransferMemberFragment;

/**
 * Transfer Ticket Ownership Activity Implementation
 *
 */

public class TicketTransferActivity extends BaseListActivity<User, ListTicketTransferMemberFragment> {
    protected UserTicket ticket;

    @Override
    protected void initializeUI()
    {
        super.initializeUI();

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            // Without extras the ticket stays null, and null is passed to the fragment.
            ticket = (UserTicket) extras.get(getString(R.string.KEY_TICKET));
        }

        appToolbar.setTitle(getString(R.string.TITLE_TICKET_TRANSFER_RECIPIENT));
        appToolbar.applyBackButton();

        // Makes the toolbar header wrap its content, as the purchase screen also does.
        ViewGroup.LayoutParams params = appToolbar.toolbarHeader.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        appToolbar.toolbarHeader.setLayoutParams(params);

        listModelFragment.setTicket(ticket);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ticket_transfer_activity;
    }
}
