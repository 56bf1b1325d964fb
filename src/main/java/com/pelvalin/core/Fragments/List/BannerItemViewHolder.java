/*
 * Shows a ListItem as a single clickable image. getLayout inflates the row, the constructor finds
 * the image view once, and onBind wires the inherited click listener and loads the item's value
 * into the image.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class BannerItemViewHolder extends BaseListViewHolder<ListItem>
{
    protected ImageView vBanner;

    /**
     * attachToRoot is false because RecyclerView attaches holder views itself.
     */
    public static View getLayout(Context context, ViewGroup parent) {
        return LayoutInflater
            .from(context)
            .inflate(R.layout.banner_item_view_holder, parent, false);
    }

    public BannerItemViewHolder(View v) {
        super(v);
        vBanner = v.findViewById(R.id.banner);
    }

    @Override
    public void onBind(ListItem item, int position)
    {
        itemView.setOnClickListener(onClickListener);
        // The item's value must be a String image source, or the cast throws.
        Utilities.loadImage(context, vBanner, (String)item.getValue());
    }
}
