package ph.raltafen.raltaFen.Models.Listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list nears its end, then waits for the item count to grow before
 * asking again.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.

    private int current_page = 1;

    private final LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.mLinearLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int current_page);


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // Counts attached child views, which approximates the number of visible items.
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        mLinearLayoutManager.findLastVisibleItemPosition();

        // loading starts true, so the first load counts as finished once the item count exceeds 0.
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Threshold of 5: with 20 items and 8 visible, this fires once the first visible position
        // reaches 7.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5))
        {
            // Near the end of the list: request the next page
            current_page += 1;

            onLoadMore(current_page);

            // Blocks repeat requests until the item count grows or dataLoaded is called.
            loading = true;
        }
    }

    /**
     * The next onLoadMore receives page + 1.
     */
    public void dataLoaded(int page) {
        loading = false;
        current_page = page;
    }

}
