/*
 * A chat dialogs list that keeps the current page, page count and item count from
 * updatePagination, and passes the loaded page on to its endless scroll listener.
 * setOnScrollListener has to be given that listener first so updatePagination can notify it.
 * requesting(true) scrolls to the last item counted by the most recent updatePagination.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.dialogs.DialogsList;

import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class CustomDialogsList extends DialogsList {
    protected LayoutInflater inflater;
    protected View progressLoader;
    protected int page, totalPage, totalItemsCount;

    public CustomDialogsList(Context context)                                   { this(context, null); }
    public CustomDialogsList(Context context, AttributeSet attrs)               { this(context, attrs, 0); }
    public CustomDialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressLoader  = inflater.inflate(R.layout.component_fetch_indicator, null, false);
    }

    public void requesting(boolean isRequesting) {
        if (isRequesting) {
            // Uses the item count from the latest updatePagination, so that call should come
            // first.
            scrollToPosition(totalItemsCount - 1);
        }
    }

    private EndlessRecyclerScrollListener _endlessScrollListener;

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        super.setOnScrollListener(listener);
        // The cast requires an EndlessRecyclerScrollListener, or null. Any other listener type
        // throws ClassCastException here.
        _endlessScrollListener = (EndlessRecyclerScrollListener)listener;
    }

    public void updatePagination(int page, int totalPage, int totalItemsCount) {
        this.page           = page;
        this.totalPage      = totalPage;
        this.totalItemsCount= totalItemsCount;

        if (_endlessScrollListener != null) {
            try {
                // getMethod returns a non-null result or throws NoSuchMethodException, so when the
                // method exists, dataLoaded(page) is always called.
                if (_endlessScrollListener.getClass().getMethod("dataLoaded", int.class) != null)
                    _endlessScrollListener.dataLoaded(page);
            }
            catch (Exception ex) {
                // Exceptions thrown by dataLoaded are caught here too, and only logged.
                Log.e(Constants.TAG, ex.getMessage());
            }
        }
    }
}
