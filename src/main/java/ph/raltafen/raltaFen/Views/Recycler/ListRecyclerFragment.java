/*
 * Base fragment that builds its view in code: a vertical LinearLayout holding a RecyclerDataView
 * and an inflated empty view, with the recycler switching between the two. After the view exists,
 * initialize creates the adapter through createDataAdapter, attaches it, installs an endless
 * scroll listener that calls loadMore, and forwards the adapter's four click callbacks to
 * listeners set on the fragment. The item methods delegate to the adapter, so they need initialize
 * to have run first. loadData and loadMore do nothing here and are meant for subclasses to
 * override.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;

/**
 * MODEL is the row type; ADAPTER and RECYCLER let subclasses plug in their own adapter and view.
 * If RECYCLER is a subclass of RecyclerDataView, createRecyclerView must be overridden, because
 * the default returns a plain RecyclerDataView through an unchecked cast.
 */
public abstract class ListRecyclerFragment<MODEL extends Model, ADAPTER extends RecyclerDataAdapter,  RECYCLER extends RecyclerDataView> extends Fragment{
    protected ADAPTER mDataAdapter;
    protected RECYCLER mRecyclerView;
    protected View mEmptyView;
    protected EndlessRecyclerScrollListener mEndlessRecyclerScrollListener;

    /**
     * Fragment-level listeners that the adapter wrappers read at click time, so they may be set
     * before or after initialize.
     */
    protected RecyclerViewHolder.OnModelClickListener<MODEL> onModelClickListener;
    protected RecyclerViewHolder.OnModelLongClickListener<MODEL> onModelLongClickListener;

    protected RecyclerViewHolder.OnModelViewClickListener<MODEL> onModelViewClickListener;
    protected RecyclerViewHolder.OnModelViewLongClickListener<MODEL> onModelViewLongClickListener;

    protected HashMap<String, Object> params;
    protected MODEL resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both children get MATCH_PARENT, and displayEmptyView hides one of them, so whichever is
        // shown fills the layout.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRecyclerView = createRecyclerView();
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(mRecyclerView);

        // Runs after the recycler is created, because applyEmptyView hands the empty view to
        // mRecyclerView.
        applyEmptyView(inflater, container, linearLayout);
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView so that mRecyclerView already exists when the
        // adapter is attached.
        initialize();
    }

    protected void applyEmptyView(LayoutInflater inflater, ViewGroup container, LinearLayout linearLayout){
        int mEmptyViewResId = R.layout.list_view_empty;
        // A generated id lets findViewById below find this inflated view within linearLayout.
        int mEmptyViewId = View.generateViewId();
        View view = inflater.inflate(mEmptyViewResId, container, false);
        view.setId(mEmptyViewId);

        linearLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );

        mEmptyView = linearLayout.findViewById(mEmptyViewId);
        // Only stored on the view; visibility is first set when an adapter is attached or reports
        // a change.
        mRecyclerView.setEmptyView(mEmptyView);
    }

    public RECYCLER createRecyclerView(){
        return (RECYCLER)new RecyclerDataView(getContext());
    }

    public void initialize(){
        // A new adapter is built each time the view is created, so items from an earlier view are
        // not carried over.
        mDataAdapter = createDataAdapter();
        mRecyclerView.setAdapter(mDataAdapter);
        // The default listener forwards every page number without a limit; subclasses may replace
        // it.
        setEndlessRecyclerScrollListener(new EndlessRecyclerScrollListener(new LinearLayoutManager(getContext())) {
            @Override
            public void onLoadMore(int page) {
                loadMore(page);
            }
        });
        // Must follow adapter creation; setListeners returns early while mDataAdapter is null.
        setListeners();
    }

    public abstract ADAPTER createDataAdapter();
    public void loadData(ResultInterface resultInterface){}
    public void loadMore(int page){}
    public List<MODEL> getItems(){
        // Returns the adapter's own list, not a copy.
        return mDataAdapter.getItems();
    }
    public void setListeners(){
        if(mDataAdapter == null){
            return;
        }
        // Each wrapper checks the fragment field when the click happens, so a listener set or
        // cleared later takes effect without rebinding.
        mDataAdapter.setOnModelClickListener(new RecyclerViewHolder.OnModelClickListener<MODEL>() {
            @Override
            public void onModelClick(MODEL model, int position) {
                if(onModelClickListener != null){
                    onModelClickListener.onModelClick(model, position);
                }
            }
        });
        mDataAdapter.setOnModelLongClickListener(new RecyclerViewHolder.OnModelLongClickListener<MODEL>() {
            @Override
            public void onModelLongClick(MODEL model, int position) {
                if(onModelLongClickListener != null){
                    onModelLongClickListener.onModelLongClick(model, position);
                }
            }
        });
        mDataAdapter.setOnModelViewClickListener(new RecyclerViewHolder.OnModelViewClickListener<MODEL>() {
            @Override
            public void onModelViewClick(View v, MODEL model, int position) {
                if(onModelViewClickListener != null){
                    onModelViewClickListener.onModelViewClick(v, model, position);
                }
            }
        });
        mDataAdapter.setOnModelViewLongClickListener(new RecyclerViewHolder.OnModelViewLongClickListener<MODEL>() {
            @Override
            public void onModelViewLongClick(View v, MODEL model, int position) {
                if(onModelViewLongClickListener != null){
                    onModelViewLongClickListener.onModelViewLongClick(v, model, position);
                }
            }
        });

    }

    public void setOnModelClickListener(RecyclerViewHolder.OnModelClickListener<MODEL> onModelClickListener) {
        this.onModelClickListener = onModelClickListener;
    }

    public void setOnModelLongClickListener(RecyclerViewHolder.OnModelLongClickListener<MODEL> onModelLongClickListener) {
        this.onModelLongClickListener = onModelLongClickListener;
    }

    public void setOnModelViewClickListener(RecyclerViewHolder.OnModelViewClickListener<MODEL> onModelViewClickListener) {
        this.onModelViewClickListener = onModelViewClickListener;
    }

    public void setOnModelViewLongClickListener(RecyclerViewHolder.OnModelViewLongClickListener<MODEL> onModelViewLongClickListener) {
        this.onModelViewLongClickListener = onModelViewLongClickListener;
    }

    public void setEndlessRecyclerScrollListener(EndlessRecyclerScrollListener mEndlessRecyclerScrollListener){
        this.mEndlessRecyclerScrollListener = mEndlessRecyclerScrollListener;
        // The view replaces its earlier listener with this one.
        mRecyclerView.setEndlessScrollListener(this.mEndlessRecyclerScrollListener);
    }

    /**
     * This method and the item methods below need mDataAdapter, which exists only after
     * initialize.
     */
    public boolean isEmpty(){
        return mDataAdapter.isEmpty();
    }

    public void clear(){
        mDataAdapter.clear();
    }

    public void setItems(List<MODEL> models){
        mDataAdapter.setItems(models);
    }

    public void addItems(List<MODEL> models){
        mDataAdapter.addItems(models);
    }

    public void addItem(MODEL model) {
        mDataAdapter.addItem(model);
    }

    public void updateItem(int position, MODEL model) {
        mDataAdapter.updateItem(position, model);
    }

    public void removeItem(int position){
        mDataAdapter.removeItem(position);
    }

    public void removeItemById(String id){
        mDataAdapter.removeItemById(id);
    }

    public MODEL getItemById(String id){
        // Unchecked cast, because ADAPTER is declared with a raw RecyclerDataAdapter.
        return (MODEL) mDataAdapter.getItemById(id);
    }

    public int getPositionById(String id){
        return  mDataAdapter.getPositionById(id);
    }
}
