/*
 * ListView that implements the loading hooks of FragmentListInterface. requesting shows or hides a
 * progress footer. updatePagination stores the page counts and calls dataLoaded with the page on
 * any EndlessScrollListener that was registered. setOnScrollListener captures that listener, so it
 * must be installed before updatePagination for the call to reach it.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import ph.raltafen.raltaFen.Models.Interfaces.FragmentListInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessScrollListener;
import ph.raltafen.raltaFen.R;

public class FragmentListView extends ListView implements FragmentListInterface {
    protected int page, totalPage, totalItemsCount;
    protected View progressLoader;
    protected LayoutInflater inflater;
    private EndlessScrollListener _endlessScrollListener;

    public FragmentListView(Context context) {
        this(context, null);
    }

    public FragmentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused as the footer on every request.
        progressLoader = inflater.inflate(R.layout.component_fetch_indicator, null, false);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);

        if(l instanceof EndlessScrollListener) {
            // A later listener of another type replaces the scroll listener but leaves this stored
            // reference unchanged.
            _endlessScrollListener = (EndlessScrollListener) l;
        }
    }

    @Override
    public void requesting(boolean isRequesting) {
        // Removing first keeps at most one loader footer, even when requesting(true) is called
        // twice in a row.
        removeFooterView(progressLoader);
        if (isRequesting) {
            addFooterView(progressLoader);
            // Scrolls by totalItemsCount positions, the value from the last updatePagination call,
            // or 0 before any call.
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
