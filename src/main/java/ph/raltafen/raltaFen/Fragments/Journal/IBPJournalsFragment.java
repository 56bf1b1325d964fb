/*
 * Shows a paginated, searchable list of journals fetched from the HTTP API, split into year
 * sections. The base list fragment calls requestData, parses each response with newResource and
 * passes it to setResource. setResource puts a header row before the first item of each year, then
 * either replaces the list or appends the new rows. Tapping a row opens the journal detail screen
 * with the journal passed under "data".
 */
package ph.raltafen.raltaFen.Fragments.Journal;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.view.View;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class IBPJournalsFragment extends BaseListFragment<IBPJournal, IBPJournalsDataAdapter> {
    @Override
    public void initialize() {
        // Set before the base initialize call so that pagination is already on while that setup
        // runs.
        paginated = true;
        super.initialize();
        searchView.setVisibility(View.VISIBLE);

        adapter.setOnItemSelectedListener((view, position, journal) -> {
            HashMap<String, Serializable> parameters = new HashMap<>();
            parameters.put("data", journal);
            NavigationManager.navigateFragment(view, R.id.ibpJournalFragment, parameters);
        });
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        // params is inherited from the base fragment and is sent as the request's parameters.
        HttpClientApi.requestIBPJournals(params, resultInterface);
    }

    @Override
    public IBPJournal newResource(String json) {
        return (IBPJournal) IBPJournal.initWithJson(json, IBPJournal.class);
    }

    @Override
    public void setResource(IBPJournal resource, boolean reset) {
        this.resource = resource;
        List<IBPJournal> items = new ArrayList<>();
        // years is local to this call, so each page builds its own headers; e.g. items from 2021,
        // 2021, 2020 become [2021 header, a, b, 2020 header, c].
        List<String> years = new ArrayList<>();

        List<IBPJournal> data = resource.getItems();

        for (int i = 0; i < data.size(); i++) {

            IBPJournal item = data.get(i);

            // add headers if not existing
            if (!years.contains(item.year)) {
                years.add(item.year);

                // create header item
                IBPJournal header = new IBPJournal();
                // The fixed "year_" id lets the append path below recognise a header already shown
                // for an earlier page and skip it.
                header.setId("year_" + item.year);
                header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
                header.setAttr("value", item.year);
                items.add(header);
            }

            items.add(item);
        }

        if (reset) {
            setItems(items);
        } else {
            // Appending keeps only rows whose id is not yet in the adapter, so a page that repeats
            // earlier journals or year headers adds nothing twice.
            for (int i = 0; i < items.size(); i++) {
                IBPJournal item = items.get(i);
                if (adapter.getPositionById(item.getId()) == -1) {
                    addItem(item);
                }
            }
        }

        listView.updatePagination(resource.getPage(), resource.getPageCount(), resource.getTotalItems());
    }

    @Override
    public IBPJournalsDataAdapter newAdapter() {
        return new IBPJournalsDataAdapter(getContext());
    }
}
