/*
 * RecyclerView subclass that accepts only a RecyclerDataAdapter. On each attach it installs a
 * LinearLayoutManager in its orientation and an animator without change animations. Its
 * constructor adds a divider. An AdapterDataObserver registered on the adapter checks after
 * changes whether to show the empty view or the list. The view also holds the endless scroll
 * listener and stores the page, page count and total passed to updatePagination, forwarding the
 * page to the listener's dataLoaded.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.R;

public class RecyclerDataView extends RecyclerView {
    protected LinearLayoutManager layoutManager;
    private EndlessRecyclerScrollListener mEndlessScrollListener;
    protected int totalItemsCount = 0;
    protected int totalPage = 0;
    protected int page = 0;

    protected int orientation;
    protected boolean reverseLayout;

    protected View mProgressLoader;
    protected LayoutInflater mInflater;
    protected AdapterDataObserver mEmptyObserver;
    protected View mEmptyView;

    /**
     * Each shorter constructor fills in defaults: vertical, not reversed, no attributes, defStyle
     * 0.
     */
    public RecyclerDataView(Context context) {
        this(context, LinearLayoutManager.VERTICAL, false);
    }

    public RecyclerDataView(Context context, int orientation) {
        this(context, orientation, false);
    }

    public RecyclerDataView(Context context, int orientation, boolean reverseLayout) {
        this(context, null, orientation, reverseLayout);
    }

    public RecyclerDataView(Context context, AttributeSet attrs, int orientation, boolean reverseLayout) {
        this(context, attrs, 0, orientation, reverseLayout);
    }

    public RecyclerDataView(Context context, AttributeSet attrs, int defStyle, int orientation, boolean reverseLayout) {
        super(context, attrs, defStyle);
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
        // Runs during construction, so the observer and divider exist before any adapter is set.
        initialize();
    }

    protected void initialize(){
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressLoader = mInflater.inflate(R.layout.component_fetch_indicator, null, false);
        // Changes, range changes, inserts and removals re-run the empty check.
        mEmptyObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                displayEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                displayEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                displayEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                displayEmptyView();
            }
        };
        applyDivider();
    }

    protected void applyDivider(){
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), orientation);
        addItemDecoration(dividerItemDecoration);
    }

    private void displayEmptyView(){
        Adapter adapter = getAdapter();
        if(adapter != null && mEmptyView != null){
            // With zero items the empty view is shown and this view is GONE; otherwise the
            // reverse.
            if(adapter.getItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                this.setVisibility(View.GONE);
            }else{
                mEmptyView.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Java picks the more specific overload at compile time, so a call with a
        // RecyclerDataAdapter-typed argument goes to the method below; any other adapter type ends
        // here.
        throw new IllegalArgumentException(
                "You can't set adapter to MessagesList. " +
                        "Use #setAdapter(MessagesListAdapter) instead.");
    }

    public void setAdapter(RecyclerDataAdapter adapter) {
        SimpleItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Without change animations, notifyItemChanged redraws a row in place instead of
        // crossfading it.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        // A new layout manager is created on every call, using the constructor's orientation and
        // reverse flag.
        layoutManager = new LinearLayoutManager(getContext(), orientation, reverseLayout);
        this.setItemAnimator(defaultItemAnimator);
        setLayoutManager(layoutManager);

        if(adapter != null){
            adapter.registerAdapterDataObserver(mEmptyObserver);
            adapter.setLayoutManager(layoutManager);
        }

        super.setAdapter(adapter);
        // Applies the empty check at once, so the first display matches the initial count; with a
        // null adapter it does nothing.
        mEmptyObserver.onChanged();
    }

    public void setEndlessScrollListener(EndlessRecyclerScrollListener mEndlessScrollListener) {
        // The earlier listener is removed, so a second call replaces it instead of stacking.
        if (this.mEndlessScrollListener != null) removeOnScrollListener(this.mEndlessScrollListener);
        this.mEndlessScrollListener = mEndlessScrollListener;
        addOnScrollListener(this.mEndlessScrollListener);
    }

    /**
     * Stores the pagination values and tells the scroll listener that this page has loaded.
     */
    public void updatePagination(int page, int totalPage, int totalItemsCount){
        this.page = page;
        this.totalPage = totalPage;
        this.totalItemsCount = totalItemsCount;

        if(mEndlessScrollListener != null){
            mEndlessScrollListener.dataLoaded(page);
        }
    }

    public void setEmptyView(View emptyView){
        // Only stored; visibility is updated at the next adapter attach or change.
        mEmptyView  = emptyView;
    }
}
