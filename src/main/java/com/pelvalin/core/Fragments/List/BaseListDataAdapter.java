/*
 * A RecyclerView adapter base for lists of ListItemInterface models. Each model's getViewType
 * picks the holder class that onCreateViewHolder builds. onBindViewHolder gives every holder the
 * shared selection list and a click handler that optionally toggles selection and then notifies
 * the listener. The remaining methods edit the items list in place and send the matching
 * RecyclerView change notifications, so item views stay in step with the list.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseListDataAdapter<MODEL extends ListItemInterface, HOLDER extends BaseListViewHolder>
    extends RecyclerView.Adapter<HOLDER>
{
    // Basic ListItem
    public static final int LIST_ITEM_NORMAL        = 0;
    /**
     * Headers and sub-headers share HeaderViewHolder and differ only in the flag passed to its
     * layout.
     */
    public static final int LIST_ITEM_HEADER        = 1;
    public static final int LIST_ITEM_SUB_HEADER    = 2;
    public static final int LIST_ITEM_LOADER        = 3;

    /**
     * The type values here are what a model's getViewType returns, and onCreateViewHolder receives
     * them as viewType.
     */
    public static final int LIST_ITEM_EMPTY         = 1000;

    public static final int LIST_ITEM_BANNER        = 2000;
    public static final int LIST_ITEM_LINK          = 2001;
    public static final int LIST_ITEM_BUTTON        = 2002;

    /**
     * When true, a tap toggles the item in selectedItems before the listener runs.
     */
    protected boolean selectable = false;
    protected Context context;

    protected List<MODEL> items;
    /**
     * This same list object is passed to every holder at bind time, so holders read selection from
     * it directly.
     */
    protected List<MODEL> selectedItems = new ArrayList<>();

    protected RecyclerView.LayoutManager layoutManager;
    protected OnItemSelectedListener<MODEL> onItemSelectedListener;

    public BaseListDataAdapter(Context context)
    {
        this(context,false, new ArrayList<>(), new ArrayList<>());
    }

    public BaseListDataAdapter(Context context, boolean selectable) {
        this(context, selectable, new ArrayList<>(), new ArrayList<>());
    }

    public BaseListDataAdapter(Context context, boolean selectable, List<MODEL> items, List<MODEL> selectedItems)
    {
        this.context = context;
        this.selectable = selectable;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    @Override
    public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default holder is built before the switch, so any type not listed below, including
        // LIST_ITEM_NORMAL and LIST_ITEM_LOADER, gets a ListItemViewHolder.
        BaseListViewHolder holder = new ListItemViewHolder(ListItemViewHolder.getLayout(getContext(), parent));

        switch(viewType) {

            case LIST_ITEM_EMPTY:
                holder = new EmptyViewHolder(EmptyViewHolder.getLayout(getContext(), parent));
                break;

            case LIST_ITEM_BANNER:
                holder = new BannerItemViewHolder(BannerItemViewHolder.getLayout(getContext(), parent));
                break;

            case LIST_ITEM_LINK:
                holder = new LinkItemViewHolder(LinkItemViewHolder.getLayout(getContext(), parent));
                break;

            case LIST_ITEM_BUTTON:
                holder = new ButtonItemViewHolder(ButtonItemViewHolder.getLayout(getContext(), parent));
                break;

            case LIST_ITEM_HEADER:
            case LIST_ITEM_SUB_HEADER:
                boolean is_header = (viewType == LIST_ITEM_HEADER);
                holder = new HeaderViewHolder(HeaderViewHolder.getLayout(getContext(), parent, is_header));
                break;
        }

        // This is an unchecked cast, so HOLDER must be a supertype of every holder class built
        // above.
        return (HOLDER)holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is treated as a normal row.
        return items.get(position) != null ? items.get(position).getViewType() : LIST_ITEM_NORMAL;
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position)
    {
        holder.setSelectedItems(selectedItems);

        // The handler captures the bound position and reads items at that index when clicked. This
        // is why removals re-notify the rows after them, so those rows rebind with their new
        // positions.
        holder.setOnClickListener((View v) -> {
            if(selectable) {
                // Selection is toggled before the listener call, so the listener sees the updated
                // selection.
                setItemSelected(items.get(position));
            }

            if(onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(v, position, items.get(position));
            }
        });

        holder.onBindView(this.items.get(position), position);
        this.applyListItemStyle(holder);
    }

    protected void applyListItemStyle(BaseListViewHolder holder)
    {
        // This gives every row the theme's selectable background for touch feedback, plus full
        // width and content height.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        holder.itemView.setBackgroundResource(typedValue.resourceId);
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int requesting(boolean is_requesting) {
        return 0;
    }

    /**
     * The list is emptied in place, so any reference obtained from getItems sees it emptied too.
     */
    public void clear() {
        int size = items.size();

        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public List<MODEL> getItems() {
        return items;
    }

    /**
     * The given list itself is stored, so later calls to addItem and removeItem mutate the
     * caller's list.
     */
    public void setItems(List<MODEL> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * getPositionById returns -1 when no item carries the id.
     */
    public boolean hasId(String item_id) {
        return getPositionById(item_id) > -1 && items.get(getPositionById(item_id)) != null;
    }

    /**
     * New items are appended after the current end. For example, with 3 items present, adding 2
     * notifies an insertion of 2 at index 3. A null or empty list does nothing.
     */
    public void addItems(List<MODEL> items) {
        if(items != null && items.size() > 0) {
            if(this.items == null) {
                this.items = new ArrayList<>();
            }

            int startIndex = this.items.size();
            this.items.addAll(items);
            this.notifyItemRangeInserted(startIndex, items.size());
        }
    }

    public void addItem(MODEL item) {
        this.items.add(item);
        this.notifyItemInserted(this.items.size() - 1);
    }

    /**
     * The position must be between 0 and the current size, inclusive.
     */
    public void addItem(MODEL item, int position) {
        this.items.add(position, item);
        this.notifyItemInserted(position);
    }

    public void updateItem(int position, MODEL item) {
        if(this.items == null) {
            this.items = new ArrayList<>();
        }

        // set replaces an existing entry, so the position must already be in the list. The item is
        // sent as the change payload.
        this.items.set(position, item);
        this.notifyItemChanged(position, item);
    }

    /**
     * A null entry at the index is left in place. After removal, the following rows are
     * re-notified so their click handlers capture the shifted positions.
     */
    public void removeItem(int index) {
        if(items.get(index) == null) {
            return;
        }
        this.items.remove(index);
        this.notifyItemRemoved(index);
        this.notifyItemRangeChanged(index, getItemCount());
    }

    /**
     * Only the first item with a matching id is removed, and an unknown id does nothing.
     */
    public void removeItemById(String item_id)
    {
        int index = getPositionById(item_id);

        if (index > -1) {
            items.remove(index);
            notifyItemRangeChanged(index, getItemCount());
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }
    }

    /**
     * This returns the first item whose non-null id equals item_id, or null if none does. A null
     * item_id never matches, because equals(null) is false.
     */
    public MODEL getItemById(String item_id) {
        MODEL oReturn = null;

        for(MODEL a_item : items) {

            if(a_item.getId() != null && a_item.getId().equals(item_id)) {
                oReturn = a_item;
                break;
            }
        }
        return oReturn;
    }

    /**
     * This uses the same matching rule as getItemById but returns the index, or -1.
     */
    public int getPositionById(String item_id) {
        int oReturn = -1;
        for(int idx = 0; idx < items.size(); idx++) {

            if(items.get(idx).getId() != null && items.get(idx).getId().equals(item_id)) {
                oReturn = idx;
                break;
            }
        }
        return oReturn;
    }

    /**
     * The list is sorted in place with the given order, and every row is then redrawn.
     */
    public void sort(Comparator<MODEL> comparator) {
        Collections.sort(items, comparator);
        this.notifyDataSetChanged();
    }

    public Context getContext() {
        return this.context;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        this.layoutManager = manager;
    }

    public void setSelectedItems(List<MODEL> selectedItems) {
        this.selectedItems = selectedItems;
        this.notifyDataSetChanged();
    }

    public List<MODEL> getSelectedItems() {
        return selectedItems;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<MODEL> listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Selection is toggled using the model's equals, so equal models count as the same selection.
     */
    public void setItemSelected(MODEL item) {
        if (selectedItems.contains(item)) selectedItems.remove(item);
        else selectedItems.add(item);
        this.notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        this.notifyDataSetChanged();
    }
}
