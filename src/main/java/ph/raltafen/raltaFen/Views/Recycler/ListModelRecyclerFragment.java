/*
 * Drives a paged list that is fetched from a source the subclass supplies. loadData sets the page
 * key to 1 and replaces the adapter's items. loadMore, called by the endless scroll listener,
 * fetches the requested page and appends it. Both pass the shared params map to the abstract
 * fetchData, which must report a String response or an exception. createModel parses that response
 * into a MODEL carrying items and page counts. setResource then updates the adapter and passes the
 * page data on to the view. An optional SearchView adds or removes a query key in params and
 * reloads from page one.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;

public abstract class ListModelRecyclerFragment<MODEL extends Model,
    ADAPTER extends RecyclerDataAdapter, RECYCLER extends RecyclerDataView>
        extends ListRecyclerFragment<MODEL, ADAPTER, RECYCLER> {

    /**
     * Latest parsed page; its page_count limits which pages the scroll listener will request.
     */
    protected MODEL resource;
    /**
     * Request parameters sent with every fetchData call; the page and query keys are written here.
     * This field hides the same-named field in ListRecyclerFragment.
     */
    protected HashMap <String, Object> params;
    protected SearchView _searchView;
    /**
     * Incremented by each loadData; loadMore captures it so a page answered after a reload is
     * dropped. Example: loadMore(3) captures 0, a search calls loadData which makes it 1, page 3
     * arrives and 0 != 1, so it is not appended.
     */
    private int loadGeneration;

    @Override
    public void initialize(){
        super.initialize();
        // params is created here only if putParam has not already created it, and initialize runs
        // from onViewCreated, so anything passed to putParam before that is kept.
        if (params == null) {
            params = new HashMap<>();
        }
        // Replaces the listener that super.initialize installed with one bounded by page_count;
        // with page_count 5, a request for page 6 is ignored.
        setEndlessRecyclerScrollListener(new EndlessRecyclerScrollListener(new LinearLayoutManager(getContext())) {
            @Override
            public void onLoadMore(int page) {
                if(page <= resource.page_count) {
                    loadMore(page);
                }
            }
        });
    }
    @Override
    public void loadData(final ResultInterface resultInterface){
        // Reloads always start from the first page, however far loadMore had advanced the page
        // key.
        params.put(getString(R.string.KEY_PAGE),1);
        loadGeneration++;
        fetchData(params, new ResultInterface() {
            @Override
            public void onComplete(Object object, Exception e) {
                if(object != null) {
                    String response = (String) object;
                    setResource(response, true);
                    if (resultInterface != null) {
                        resultInterface.onComplete(object, null);
                    }
                }else{
                    // On failure the adapter keeps its current items; the caller receives the
                    // exception.
                    UIManager.showError(e);
                    if (resultInterface != null) {
                        resultInterface.onComplete(null, e);
                    }
                }
            }
        });
    }

    @Override
    public void loadMore(int page){
        setRequesting(true);
        params.put(getString(R.string.KEY_PAGE),page);
        final int generation = loadGeneration;
        fetchData(params, new ResultInterface() {
            @Override
            public void onComplete(Object object, Exception e) {
                // Stale or failed pages are skipped, but setRequesting(false) still runs below, so
                // the flag is always cleared.
                if(object != null && generation == loadGeneration) {
                    String response = (String) object;
                    setResource(response, false);
                }
                setRequesting(false);
            }
        });
    }

    public void setRequesting(boolean requesting){
        mDataAdapter.requesting(requesting);
    }

    /**
     * Must eventually call onComplete with a String response, or with null and an exception; any
     * non-String object fails the cast in the callers.
     */
    public abstract void fetchData(HashMap<String, Object> params, ResultInterface resultInterface);

    public void setSearchView(SearchView searchView){
        _searchView = searchView;
        // A null view is stored and no listener is attached.
        if(_searchView == null){
            return;
        }

        _searchView.setQueryHint("Search");
        _searchView.setSubmitButtonEnabled(true);
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                applySearchQuery(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the text reloads without a query; non-empty text waits for submit.
                // Returning false leaves the default handling to SearchView.
                if(TextUtils.isEmpty(s)) {
                    applySearchQuery(s);
                }
                return false;
            }
        });

    }

    /**
     * Needs a non-null _searchView, since it is dereferenced. A null or empty query removes the
     * key. The view is disabled until the reload finishes, and the callback re-enables it on
     * success and failure alike.
     */
    public void applySearchQuery(String query){
        if(TextUtils.isEmpty(query)){
            removeParam(getString(R.string.KEY_QUERY));
        }else{
            putParam(getString(R.string.KEY_QUERY), query);
        }
        UIManager.showProgress();
        _searchView.setEnabled(false);
        _searchView.setSubmitButtonEnabled(false);
        loadData(new ResultInterface() {
            @Override
            public void onComplete(Object object, Exception e) {
                _searchView.setEnabled(true);
                _searchView.setSubmitButtonEnabled(true);
                UIManager.hideProgress();
            }
        });
    }

    /**
     * Creates the map lazily so parameters can be set before initialize runs.
     */
    public void putParam(String key, Object object){
        if(params == null){
            params = new HashMap<>();
        }
        params.put(key, object);
    }

    public void removeParam(String key){
        if(params != null){
            params.remove(key);
        }
    }


    public abstract MODEL createModel(String json);
    /**
     * Parses with the subclass's createModel, then applies the result; clear true replaces the
     * list, false appends.
     */
    public void setResource(String json, boolean clear){
        setResource(createModel(json), clear);
    }
    public void setResource(MODEL resource, boolean clear){
        this.resource = resource;
        if(clear){
            mDataAdapter.setItems(resource.getItems());
        }else {
            mDataAdapter.addItems(resource.getItems());
        }
        // updatePagination also tells the scroll listener which page arrived, through dataLoaded.
        mRecyclerView.updatePagination(resource.page, resource.page_count, resource.total_items);
    }

    @Override
    public void setEndlessRecyclerScrollListener(EndlessRecyclerScrollListener mEndlessRecyclerScrollListener){
        this.mEndlessRecyclerScrollListener = mEndlessRecyclerScrollListener;
        mRecyclerView.setEndlessScrollListener(this.mEndlessRecyclerScrollListener);
    }
}
