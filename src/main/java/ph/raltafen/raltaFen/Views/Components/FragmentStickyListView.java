/*
 * Sticky-header list from the stickylistheaders library that supports the same
 * FragmentListInterface flow as the plain list view. requesting toggles a single progress footer.
 * updatePagination records the page, total pages and item count, then calls dataLoaded(page) on
 * the EndlessScrollListener remembered by setOnScrollListener. That listener therefore has to be
 * set before the first pagination update.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import ph.raltafen.raltaFen.Models.Interfaces.FragmentListInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessScrollListener;
import ph.raltafen.raltaFen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentStickyListView extends StickyListHeadersListView implements FragmentListInterface {
    protected int page, totalPage, totalItemsCount;
    protected View progressLoader;
    protected LayoutInflater inflater;
    private EndlessScrollListener _endlessScrollListener;

    public FragmentStickyListView(Context context) {
        this(context, null);
    }

    public FragmentStickyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentStickyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once without a parent and re-added as the footer whenever a request starts.
        progressLoader = inflater.inflate(R.layout.component_fetch_indicator, null, false);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);

        if(l instanceof EndlessScrollListener) {
            // Only an EndlessScrollListener is remembered; installing any other listener keeps the
            // previous reference.
            _endlessScrollListener = (EndlessScrollListener) l;
        }
    }

    @Override
    public void requesting(boolean isRequesting) {
        // Removing before adding means repeated requesting(true) calls never stack footers.
        removeFooterView(progressLoader);
        if (isRequesting) {
            addFooterView(progressLoader);
            // Moves by totalItemsCount positions, taken from the last updatePagination call, or 0
            // before one.
            smoothScrollByOffset(totalItemsCount);
        }
    }
    @Override
    public void updatePagination(int page, int totalPage, int totalItemsCount) {
        this.page = page;
        this.totalPage = totalPage;
        this.totalItemsCount = totalItemsCount;

        if(_endlessScrollListener != null) {
            _endlessScrollListener.dataLoaded(page);

        }
    }
}
