/*
 * Drives paging for an AbsListView. onScroll records the item count, and onScrollStateChanged asks
 * the subclass for the next page once scrolling stops at the bottom. The page number moves only
 * through dataLoaded.
 */
package ph.raltafen.raltaFen.Models.Listeners;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int _currentPage = 1;
    private boolean _loading = false;

    private int _totalItemCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        _totalItemCount = totalItemCount;
    }

    public void dataLoaded(int page) {
        _loading = false;
        _currentPage = page;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // make sure the listview is idle and scrolled to the bottom.
        if (scrollState == 0 && !view.canScrollList(2) && !_loading)
        {
            // The returned flag becomes the loading state. True blocks further requests until
            // dataLoaded is called; false allows another request at the next idle stop at the
            // bottom.
            _loading = onLoadMore(_currentPage + 1, _totalItemCount);
        }
    }

    public abstract boolean onLoadMore(int nextPage, int totalItemCount);
}
