/*
 * A paginated list of the scan logs for one user ticket. initialize turns on pagination and puts
 * user_ticket_id into params before super.initialize, so the base list's requests carry the
 * filter. requestData passes params to HttpClientApi.loadScanLogs, each returned JSON item is
 * parsed by TicketScan.initWithJson, and TicketScanDataAdapter draws the rows.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class TicketScanFragment extends BaseListFragment<TicketScan, TicketScanDataAdapter> {

    protected String userTicketID;

    @Override
    public void initialize() {
        paginated = true;

        Bundle arguments = getArguments();
        if(arguments != null) {
            userTicketID = arguments.getString("user_ticket_id");
            params.put("user_ticket_id", userTicketID);
        }

        // The empty-state view and the list view are used only after super.initialize.
        super.initialize();

        ((TextView)listEmpty.findViewById(R.id.emptyText)).setText("No scan logs yet.");
        ((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_certs));
        listView.applyDivider();
    }

    @Override
    public void requestData(ResultInterface callback) {
        HttpClientApi.loadScanLogs(params, callback);
    }

    @Override
    public TicketScan newResource(String item) {
        // Items get the default view type 0, which the adapter maps to the scan row layout.
        return TicketScan.initWithJson(item);
    }

    @Override
    public TicketScanDataAdapter newAdapter() {
        return new TicketScanDataAdapter(getContext());
    }
}
