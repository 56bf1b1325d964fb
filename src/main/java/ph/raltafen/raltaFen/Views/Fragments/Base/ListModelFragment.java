/*
 * Drives a paged, searchable list backed by a remote fetch: onViewCreated builds the adapter, list
 * and search views, loadData fetches page 1 and replaces the items, and the endless-scroll
 * listener calls loadMore for the following pages, which appends them. All fetches share the
 * params map, so search text and caller-added parameters stay in effect for later pages and
 * reloads. A generation counter makes loadMore drop pages that arrive after a newer loadData
 * began, and a shimmer placeholder covers the content while a full load runs.
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessScrollListener;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;
import ph.raltafen.raltaFen.Views.Components.DataListView;

public abstract class ListModelFragment<M extends Model, A extends GenericArrayAdapter<M>> extends ListFragment implements AdapterView.OnItemClickListener {

    protected View convertView;
    protected ShimmerFrameLayout pageLoader;
    protected View mainContent;
    protected SwipeRefreshLayout refreshLayout;
    protected SearchView searchView;
    protected DataListView listView;
    protected String searchPlaceholder;
    /**
     * Updated on each scroll; true while the first visible row is position 0.
     */
    protected boolean atTop = true;
    protected A adapter;
    protected M resource;
    protected boolean hasSearch = true;
    /**
     * When false, searching filters the adapter locally instead of fetching again.
     */
    protected boolean isSearchServerSide = true;
    protected List<M> items = new ArrayList<>();
    protected Map<String, Object> params = new ArrayMap<>();
    /**
     * Bumped by each loadData so that loadMore can tell whether its page still belongs to the
     * current result set.
     */
    private int loadGeneration;

    protected abstract A getAdapter();

    protected abstract M getResourceFromJson(Object result);

    protected abstract void fetchData(Map<String, Object> params, ResultInterface resultInterface);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_data_list, container, false);
        return convertView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }

    protected void initialize() {
        adapter = getAdapter();
        initializeListView();
        initializeSearchView();

        if (getView() == null) {
            return;
        }
        pageLoader = getView().findViewById(R.id.pagePlaceholder);
        mainContent = getView().findViewById(R.id.mainContent);
    }

    protected void initializeListView() {
        // The ListFragment's list must be a DataListView for this cast to hold.
        listView = (DataListView) getListView();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                super.onScroll(absListView, i, i1, i2);
                atTop = (i == 0);
            }

            public boolean onLoadMore(int page, int totalItemsCount) {
                // Pages are requested only while the page number stays within the last fetched
                // page_count; with page_count 3, page 4 returns false and loading stops. A null
                // resource also stops it.
                if (resource != null && page <= resource.page_count) {
                    loadMore(page);
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
    }

    protected void initializeSearchView() {
        searchView = convertView.findViewById(R.id.searchView);
        searchView.setVisibility(this.hasSearch ? View.VISIBLE : View.GONE);
        if (!this.hasSearch) {
            return;
        }
        // A null placeholder falls back to the generic search title.
        searchView.setQueryHint(searchPlaceholder == null ? getString(R.string.TITLE_SEARCH) : searchPlaceholder);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                // Clearing the box resets the search at once without waiting for a submit;
                // non-empty edits apply only on submit, and returning false leaves the default
                // handling in place.
                if (TextUtils.isEmpty(newText)) {
                    applySearchQuery(newText);
                }
                return false;
            }
        });
    }

    public void applySearchQuery(String query) {
        // Server-side search stores the query in the shared params and refetches from page 1 with
        // the loader shown; an empty query removes the parameter.
        if (isSearchServerSide) {
            if (TextUtils.isEmpty(query)) {
                this.params.remove(this.getString(R.string.KEY_QUERY));
            } else {
                this.params.put(this.getString(R.string.KEY_QUERY), query);

            }
            loadData(true, null);
        } else {
            // Local search runs the adapter's filter; an empty query clears the list's text
            // filter.
            if (TextUtils.isEmpty(query)) {
                listView.clearTextFilter();
            } else {
                adapter.getFilter().filter(query);
            }
        }
    }

    public void applyLoading(boolean value) {
        if (value) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        } else {
            pageLoader.stopShimmer();
            mainContent.setVisibility(View.VISIBLE);
            pageLoader.setVisibility(View.GONE);
        }
    }

    public void loadData() {
        loadData(true);
    }

    public void loadData(boolean doApplyLoading) {
        loadData(doApplyLoading, null);
    }

    public void loadData(final boolean applyLoading, final ResultInterface resultInterface) {
        // Each fresh load scrolls up and resets the page parameter to 1, since loadMore leaves the
        // last page number in params.
        listView.smoothScrollToPosition(0);

        this.params.put(this.getString(R.string.KEY_PAGE), 1);
        // A new generation invalidates any loadMore still in flight.
        loadGeneration++;

        if (applyLoading) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        fetchData(this.params, new ResultInterface() {
            public void onComplete(Object result, Exception error) {
                listView.requesting(false);
                // A null result clears resource without touching items, which leaves the old rows
                // visible but stops further loadMore calls.
                setResource((result == null) ? null : getResourceFromJson(result), true);

                // The loader is hidden 500 ms after the post runs, while the caller's callback
                // fires at once inside the post, before the loader disappears.
                listView.post(new Runnable() {
                    public void run() {
                        if (applyLoading) {
                            Utilities.setTimeout(new Runnable() {
                                public void run() {
                                    pageLoader.stopShimmer();

                                    mainContent.setVisibility(View.VISIBLE);
                                    pageLoader.setVisibility(View.GONE);
                                }
                            }, 500);
                        }

                        if (resultInterface != null) {
                            resultInterface.onComplete(result, error);
                        }
                    }
                });

                if (error != null) {
                    UIManager.showError(error);
                }
            }
        });
    }

    protected void loadMore(int page) {
        listView.requesting(true);
        this.params.put(this.getString(R.string.KEY_PAGE), page);
        final int generation = loadGeneration;
        fetchData(this.params, new ResultInterface() {
            public void onComplete(Object result, Exception error) {
                // Example: loadMore captures generation 2, a search then starts generation 3, and
                // the late page is discarded instead of being appended to the new results; the
                // request flag is cleared either way.
                if (result != null && generation == loadGeneration) {
                    setResource(getResourceFromJson(result), false);
                }

                listView.requesting(false);
            }
        });
    }

    public void setResource(M resource, boolean clearItems) {
        this.resource = resource;

        if (resource == null) {
            return;
        }

        // Fresh loads replace the items; loadMore appends to them.
        if (clearItems) {
            items.clear();
        }

        items.addAll(resource.getItems());

        adapter.notifyDataSetChanged();

        listView.updatePagination(resource.page, resource.page_count, resource.total_items);
    }

    public void clearSearch() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        // A null query takes the empty path in applySearchQuery, which removes the server query or
        // clears the local filter.
        this.applySearchQuery(null);
    }

    public void addParams(String key, Object value) {
        this.params.put(key, value);
    }

    public void removeParams(String key) {
        this.params.remove(key);

    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<M> getItems() {
        return this.items;
    }

}
