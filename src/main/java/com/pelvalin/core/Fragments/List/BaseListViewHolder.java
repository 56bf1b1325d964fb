/*
 * Base holder for list rows. onBindView records the row's data and position, then delegates to the
 * subclass's onBind. It tags the row view with the holder so that code holding only the view can
 * get the holder back.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewHolder<MODEL extends ListItemInterface> extends RecyclerView.ViewHolder {

   protected int position;
   protected View.OnClickListener onClickListener;

   protected Context context;
   protected MODEL   data;

   protected List<MODEL> selectedItems;

   public BaseListViewHolder(View itemView) {

      super(itemView);

      // Starts empty; setSelectedItems replaces the reference instead of copying items into it.
      selectedItems  = new ArrayList<>();

      context = itemView.getContext();
   }

   public   void onBindView(MODEL data, int position) {

      // Fields are set before onBind so subclasses and listeners can read them during binding.
      this.data      = data;
      this.position  = position;

      onBind(data, position);

      if (itemView != null)    {
         itemView.setTag(this);
      }
   }

   public abstract void onBind(       MODEL data, int position);

   public   String      getString(    int    strId) {

      return context.getString(strId);
   }

   public   void        setSelectedItems(List<MODEL> items) {

      this.selectedItems   = items;
   }

   public   void        setOnClickListener(View.OnClickListener onClickListener) {

      this.onClickListener = onClickListener;
   }

   public View.OnClickListener getOnClickListener() {

      return this.onClickListener;
   }
}
