/*
 * Shows the signed-in user's tickets under two tabs, Valid and Used, and opens a ticket's detail
 * on tap. initialize builds the tabs and sets the params: the user id and a status equal to the
 * selected tab's position, starting at 0. Selecting or reselecting a tab triggers loadData, which
 * goes through fetchData to HttpClientApi.loadUserTickets and hands the response or error to the
 * base list's callback. The base list turns each item's content into a UserTicket through
 * getResourceFromJson.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.TicketDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class TicketsFragment extends ListModelFragment<UserTicket, TicketDataAdapter> {

    @Override
    protected void initialize() {
        // Set before super.initialize so the value is already in place while the base setup runs.
        hasSearch = false;
        super.initialize();
        TabLayout tabLayout = (TabLayout)convertView.findViewById(R.id.tabLayout);
        // Clears any tabs from the layout so the two added next are the only ones: Valid at
        // position 0, Used at position 1.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getString(R.string.TITLE_VALID));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(getString(R.string.TITLE_USED));
        tabLayout.addTab(tab);

        addParams(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        // Any earlier status is dropped before setting 0, which matches the Valid tab that starts
        // selected.
        removeParams(getString(R.string.KEY_STATUS));
        addParams(getString(R.string.KEY_STATUS), 0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                removeParams(getString(R.string.KEY_STATUS));
                // The tab position is sent as the status: Valid gives 0, Used gives 1.
                addParams(getString(R.string.KEY_STATUS), tab.getPosition());
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting keeps the current status and only reloads the list.
                loadData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in convertView because initialize looks up the tab layout inside it.
        convertView = inflater.inflate(R.layout.tickets_fragment, container, false);
        return convertView;
    }

    @Override
    protected TicketDataAdapter getAdapter() {
        return new TicketDataAdapter(this.getContext(), items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, ResultInterface callback) {
        // On success the raw response is passed on untouched; the callback may be null, in which
        // case nothing more happens.
        HttpClientApi.loadUserTickets(params, (response)->{
            if(callback != null){
                callback.onComplete(response, null);
            }
        }, (error)->{
            // String.valueOf turns a null error message into the text null, so the log call gets a
            // string.
            Log.e(Constants.TAG, String.valueOf(error.getMessage()));
            UIManager.showError(error);
            if(callback != null){
                // Reports a null result with the error so the caller can still finish its load.
                callback.onComplete(null, error);
            }
        });
    }

    @Override
    protected UserTicket getResourceFromJson(Object content) {
        // Each item's content arrives as a JSON string and is parsed into a UserTicket.
        return (UserTicket)UserTicket.initWithJson((String)content, UserTicket.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // First load when the view is created; later loads come from the tab listener.
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserTicket ticket = items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        // Only the ticket id goes to the detail screen, under KEY_TICKET_ID.
        params.put(getString(R.string.KEY_TICKET_ID), ticket.id);
        NavigationManager.navigateFragment(view, R.id.ticketFragment, params);
    }

}
