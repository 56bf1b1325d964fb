/*
 * A ListView that shows a progress footer while a page is being fetched, and records pagination
 * state from updatePagination. It passes the loaded page number on to the EndlessScrollListener
 * given to setOnScrollListener. Callers toggle requesting around each fetch and call
 * updatePagination when data arrives.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import ph.raltafen.raltaFen.Models.Listeners.EndlessScrollListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class DataListView extends ListView {
    protected LayoutInflater inflater;
    protected View progressLoader;
    protected int page, totalPage, totalItemsCount;

    public DataListView(Context context)                                   { this(context, null); }
    public DataListView(Context context, AttributeSet attrs)               { this(context, attrs, 0); }
    public DataListView(Context context, AttributeSet attrs, int defStyle) {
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
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        super.setOnScrollListener(listener);
        // The cast requires an EndlessScrollListener or null, and null clears the stored
        // reference.
        _endlessScrollListener = (EndlessScrollListener)listener;
    }

    public void updatePagination(int page, int totalPage, int totalItemsCount) {
        this.page           = page;
        this.totalPage      = totalPage;
        this.totalItemsCount= totalItemsCount;

        if (_endlessScrollListener != null) {
            try {
                // getMethod either returns non-null or throws NoSuchMethodException, which is
                // caught below, so dataLoaded(page) runs whenever the method exists.
                if (_endlessScrollListener.getClass().getMethod("dataLoaded", int.class) != null)
                    _endlessScrollListener.dataLoaded(page);
            }
            catch (Exception ex) {
                // Errors, including any from dataLoaded, are logged and otherwise ignored.
                Log.e(Constants.TAG, ex.getMessage());
            }
        }
    }
}
