/*
 * Base RecyclerView adapter over a mutable list of models; subclasses create the view holders.
 * onBindViewHolder gives each holder the current click listeners, binds its model and position,
 * then applies a ripple background and full-width layout params. Each mutator changes the list and
 * fires the matching notify call, so RecyclerView and any registered observer, such as
 * RecyclerDataView's empty-view observer, refresh. Id lookups scan the list in order, compare
 * getId with equals and skip models whose id is null.
 */
package ph.raltafen.raltaFen.Views.Recycler;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Constants;

public abstract class RecyclerDataAdapter<MODEL extends Model, VIEWHOLDER extends RecyclerViewHolder>
        extends RecyclerView.Adapter<VIEWHOLDER> {

    /**
     * Held by reference: setItems stores the caller's list and getItems returns it, so outside
     * edits show only after a notify.
     */
    protected List<MODEL> items;
    protected RecyclerViewHolder.OnModelClickListener<MODEL> onModelClickListener;
    protected RecyclerViewHolder.OnModelLongClickListener<MODEL> onModelLongClickListener;

    protected RecyclerViewHolder.OnModelViewClickListener<MODEL> onModelViewClickListener;
    protected RecyclerViewHolder.OnModelViewLongClickListener<MODEL> onModelViewLongClickListener;

    private RecyclerView.LayoutManager layoutManager;
    protected Context context;

    public RecyclerDataAdapter(Context context) {
        this(new ArrayList<MODEL>(), context);
    }

    public RecyclerDataAdapter(List<MODEL> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(VIEWHOLDER holder, int position) {
        // Holders are recycled, so listeners are set again on every bind; a listener changed
        // afterwards reaches a holder at its next bind.
        holder.setOnModelClickListener(onModelClickListener);
        holder.setOnModelLongClickListener(onModelLongClickListener);
        holder.setOnModelViewClickListener(onModelViewClickListener);
        holder.setOnModelViewLongClickListener(onModelViewLongClickListener);
        holder.onBindView(items.get(position), position);
        applyListItemStyle(holder);
    }

    protected void applyListItemStyle(VIEWHOLDER holder){
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a drawable resource, following
        // references because resolveRefs is true.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        holder.itemView.setBackgroundResource(outValue.resourceId);
        // Replaces any layout params the holder's view was created with.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    public void clear(){
        if(items != null){
            items.clear();
        }
        // The notification fires even when items is null.
        notifyDataSetChanged();
    }

    public List<MODEL> getItems() {
        return items;
    }

    public void setItems(List<MODEL> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<MODEL> items){
        if(items != null){
            if(this.items == null){
                this.items = new ArrayList<>();
            }
            // Example: with 20 items, adding 10 notifies an insert of 10 at position 20. A null
            // argument changes nothing.
            int beforeSize = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(beforeSize, items.size());
        }
    }

    public void addItem(MODEL item) {
        items.add(item);
        // Unlike addItems, this assumes items is non-null.
        notifyItemInserted(items.size() - 1);
    }

    public void updateItem(int position, MODEL model) {
        if(this.items == null){
            this.items = new ArrayList<>();
        }
        this.items.set(position, model);
        // Notifies once with the model as payload and once without, so binds with and without
        // payloads both run.
        notifyItemChanged(position, model);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        // An invalid position throws IndexOutOfBoundsException from get; a null entry is left in
        // place.
        if (items.get(position) != null){
            Log.e(Constants.TAG, position + " position");
            items.remove(position);
            notifyItemRemoved(position);
            // Rows after the removal shift up, so they are rebound to receive their new positions.
            notifyItemRangeChanged(position,getItemCount());
        }
    }

    public void removeItemById(String id) {
        // -1 means no match, and nothing is removed.
        int removedPosition = getPositionById(id);
        if (removedPosition > -1 ){
            items.remove(removedPosition);
            notifyItemRemoved(removedPosition);
            notifyItemRangeChanged(removedPosition,getItemCount());
        }
    }

    /**
     * Returns the first match, or null; a null id never matches, because equals(null) is false.
     */
    public MODEL getItemById(String id) {
        MODEL item = null;
        for(MODEL model : items) {
            if(model.getId() != null && model.getId().equals(id)) {
                item = model;
                break;
            }
        }

        return item;
    }

    public int getPositionById(String id) {
        int removedPosition = -1;
        for (int i =0; i < items.size(); i++) {
            if ((items.get(i).getId() != null) && items.get(i).getId().equals(id)) {
                removedPosition = i;
                break;
            }
        }

        return removedPosition;
    }

    public void sort(Comparator<MODEL> comparator){
        // Sorts the shared list in place, then redraws everything.
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    public Context getContext(){
        return context;
    }

    /**
     * Set by RecyclerDataView.setAdapter to the layout manager it installs.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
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

    /**
     * Returns 0 and ignores the flag here; ListModelRecyclerFragment calls it around each
     * loadMore.
     */
    public int requesting(boolean requesting){
        return 0;
    }
}
