/*
 * Row holding a single text label that, when tapped, calls the holder's click listener.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

/**
 * Selectable simple data holder.
 */
public class LinkItemViewHolder extends BaseListViewHolder<ListItem> {

   protected TextView vLink;

   public   static View getLayout(Context context, ViewGroup container) {

      return LayoutInflater.from(context).inflate(R.layout.link_item_view_holder, container, false);
   }

   public LinkItemViewHolder(final View itemView) {

      super(itemView);

      vLink = itemView.findViewById(R.id.label);
   }

   @Override
   public void onBind(final ListItem data, int position) {

      // Set on every bind, so a listener given to the holder after construction still takes
      // effect.
      itemView.setOnClickListener(onClickListener);

      // Shows the "value" attribute, which is set by ListItem.newInstance; a non-String value
      // would fail this cast.
      vLink.setText((String) data.getValue());
   }
}
