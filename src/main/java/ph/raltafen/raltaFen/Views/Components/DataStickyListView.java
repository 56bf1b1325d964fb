/*
 * A ListView that shows a progress footer during fetches, records pagination state, and passes
 * each loaded page to an EndlessScrollListener. Unlike DataListView, it accepts any scroll
 * listener. A listener of another type just turns page forwarding off. Callers toggle requesting
 * around each fetch and call updatePagination once data arrives.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import ph.raltafen.raltaFen.Models.Listeners.EndlessScrollListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class DataStickyListView extends ListView {

    protected LayoutInflater inflater;
    protected View progressLoader;
    protected int page, totalPage, totalItemsCount;

    public DataStickyListView(Context context)                                   { this(context, null); }
    public DataStickyListView(Context context, AttributeSet attrs)               { this(context, attrs, 0); }
    public DataStickyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressLoader  = inflater.inflate(R.layout.component_fetch_indicator, null, false);
    }

    public void requesting(boolean isRequesting) {
        // REMOVE FIRST TO MAKE SURE THERE IS ONLY ONE FOOTER ITEM
        removeFooterView(progressLoader);

        // With false, the footer is only removed. With true, the footer is added and the list
        // scrolls.
        if (isRequesting) {
            addFooterView(progressLoader);

            // FORCE-SCROLL
            smoothScrollByOffset(totalItemsCount);
        }
    }

    private EndlessScrollListener _endlessScrollListener;

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
        // A listener of any other type, or null, clears the stored reference, so updatePagination
        // then notifies no one.
        _endlessScrollListener = l instanceof EndlessScrollListener ? (EndlessScrollListener) l : null;
    }

    public void updatePagination(int page, int totalPage, int totalItemsCount) {
        this.page           = page;
        this.totalPage      = totalPage;
        this.totalItemsCount= totalItemsCount;

        if (_endlessScrollListener != null) {
            try {
                // getMethod either returns non-null or throws NoSuchMethodException, so
                // dataLoaded(page) runs whenever the method exists.
                if (_endlessScrollListener.getClass().getMethod("dataLoaded", int.class) != null)
                    _endlessScrollListener.dataLoaded(page);
            }
            catch (Exception ex) {
                // Failures, including any thrown by dataLoaded, are logged only at info level.
                Log.i(Constants.TAG, ex.getMessage());
            }
        }
    }
}
