/*
 * Lists the MCLE scan logs for one user ticket, shows the sum of their user credits and lets the
 * user submit the logs for compliance. Each load first requests the ticket's compliance records
 * and keeps the first one. Only after that does it request the logs, adding that record's id as a
 * filter when one is held. The submit button shows only while no compliance record is held. A
 * confirmed submit posts the compliance and then reloads, which fetches the new record and hides
 * the button.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketMCLEFragment extends BaseListFragment<TicketMCLE, TicketMCLEDataAdapter> {
    protected String eventID, userID;
    protected UserTicket userTicket;
    protected TextView vTotal;
    protected MaterialButton vDispute, vSubmit;
    /**
     * Holds the first compliance record from the latest compliance response that had items. Both
     * the log filter and the submit button's visibility depend on it.
     */
    protected TicketMCLECompliance compliance;

    @Override
    public void initialize() {
        super.paginated = true;
        super.setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if(bundle != null){
            eventID = bundle.getString("event_id");
            userID = SessionManager.auth().getId();
            userTicket = (UserTicket) bundle.get("user_ticket");
            // The query params are filled from the bundle before the base initialize call. The log
            // request restricts results to this ticket and to entries that have MCLE credits.
            super.params.put("has_mcle_credits_only", 1);
            super.params.put("user_ticket_id", userTicket.getId());
        }
        super.initialize();
        // These views are looked up only after super.initialize(), because rootView is read from
        // there.
        vTotal = (TextView) rootView.findViewById(R.id.total);
        vDispute = (MaterialButton) rootView.findViewById(R.id.dispute);
        vSubmit = (MaterialButton) rootView.findViewById(R.id.submit);
        listView.applyDivider();
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);
        // Sums user_credits over every loaded item, for example 1.5 + 2.0 + 0.25 = 3.75. The total
        // is formatted with 2 passed as the second argument.
        double _total = 0;
        for(int i = 0; i < resource.getItems().size(); i++){
            TicketMCLE data = resource.getItems().get(i);
            _total += data.user_credits;
        }
        vTotal.setText(Utilities.formatShortNumber(_total, 2));
        // Submit is offered only while no compliance record is held.
        vSubmit.setVisibility(compliance != null ? View.GONE : View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void submitConfirm(){
        // The dialog is dismissed before submit() starts, so it is gone while the loading state
        // shows.
        UIManager.showConfirm(getString(R.string.MESSAGE_CONFIRMATION_SUBMIT_MCLE_SCAN_LOGS), "Confirmation", dialogInterface -> {
            dialogInterface.dismiss();
            submit();
        }, null);
    }

    public void submit(){
        setLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_ticket_id", userTicket.getId());
        // On success the loading state is cleared and the list is reloaded from scratch. The
        // reload fetches the compliance record again, which hides the submit button.
        HttpClientApi.postCompliance(params, (result, err) -> {
            if(err != null){
                onError(err);
                return;
            }else{
                setLoading(false);
                loadData(true);
                return;
            }
        });
    }


    @Override
    public void loadData(boolean isReset, ResultInterface ri) {
        // The data is reset before the two chained requests. Any error from the compliance request
        // goes straight to ri, and the log request is then never made.
        resetData();
        setLoading(isReset);
        requestCompliance((result, err) -> {
            if(err != null){
                ri.onComplete(null, err);
            }else{
                TicketMCLECompliance mcleCompliance = (TicketMCLECompliance) TicketMCLECompliance.initWithJson(result, TicketMCLECompliance.class);
                // Only the first compliance record is used. An empty list leaves the field as it
                // was.
                if(mcleCompliance.getItems().size() > 0) compliance = mcleCompliance.getItems().get(0);
                requestData((r, e) -> {
                    ri.onComplete(r, e);
                });
                return;
            }
        });
    }

    public void requestCompliance(ResultInterface<String> ri) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_ticket_id", userTicket.getId());
        HttpClientApi.requestCompliance(params, ri);
    }

    @Override
    public void requestData(ResultInterface ri) {
        // The compliance id is added to the shared params, so it stays in them for the requests
        // that follow.
        if(compliance != null) params.put("mcle_compliance_id", compliance.getId());
        HttpClientApi.loadMCLELogs(params, ri);
    }

    @Override
    public TicketMCLE newResource(String result) {
        return TicketMCLE.initWithJson(result);
    }

    @Override
    public TicketMCLEDataAdapter newAdapter() {
        return new TicketMCLEDataAdapter(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ticket_mcle_list_fragment;
    }
}
