/*
 * Adapts generic list items into gallery cards whose width is set in dp. Each card shows a banner
 * image from the "banner" attribute and falls back to a title card when the image fails to load.
 * The width is applied at bind time, so setWidth changes cards bound after the call.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class GalleryDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * Card width in dp, 150 unless setWidth is called; converted to pixels for each bind.
     */
    protected float width = 150;
    public GalleryDataAdapter(Context context) {
        super(context);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseListViewHolder v = super.onCreateViewHolder(parent, viewType);
        // Only view type 0 gets the gallery layout; other types use the holder from the base
        // adapter.
        if (viewType == 0) {
            View mView = LayoutInflater.from(this.context).inflate(R.layout.gallery_item_layout, parent, false);
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            // This width of 10 never reaches the screen on its own: onBindViewHolder replaces it
            // on every bind.
            params.width = 10;
            mView.setLayoutParams(params);
            return new GalleryItemViewHolder(mView);
        }
        return v;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
        // The base bind runs first, then the width is applied to the item view.
        super.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The width is converted from dp through Utilities.dpToPixel, so it scales with screen
        // density; requestLayout makes the new size take effect on recycled views.
        params.width = Utilities.dpToPixel(width);
        holder.itemView.setLayoutParams(params);
        holder.itemView.requestLayout();
    }

    public static class GalleryItemViewHolder extends BaseListViewHolder<ListItem> {
        protected ImageView vBanner;
        protected CardView vCard;
        protected TextView vTitle;

        public GalleryItemViewHolder(@NonNull View view) {
            super(view);
            vBanner = itemView.findViewById(R.id.banner);
            vCard = itemView.findViewById(R.id.textContainer);
            vTitle = itemView.findViewById(R.id.title);
        }

        @Override
        public void onBind(ListItem item, int position) {

            itemView.requestLayout();
            // Both attributes are read with an empty-string default, and the title is set whether
            // or not the image later loads.
            String title = (String) item.getAttr("title", "");
            String photo = (String) item.getAttr("banner", "");
            vTitle.setText(title);
            // Before the load finishes, the banner is shown and the title card hidden; the load
            // callbacks then settle which one stays.
            renderPhoto(photo);
            Utilities.loadImage(context, vBanner, photo, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load switches to the title card. Returning false lets Glide
                    // continue its normal failure handling.
                    renderPhoto(null);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Confirms the banner view once the image is ready; returning false lets Glide
                    // set the image on the view as usual.
                    renderPhoto(photo);
                    return false;
                }
            });

            // Uses the click listener held by the base holder, so selection is routed through the
            // adapter.
            itemView.setOnClickListener(onClickListener);
        }

        /**
         * Null means no image: the title card replaces the banner; any other value shows the
         * banner and hides the card.
         */
        public void renderPhoto(String photo) {
            if(photo == null) {
                vBanner.setVisibility(View.GONE);
                vCard.setVisibility(View.VISIBLE);
            } else {
                vBanner.setVisibility(View.VISIBLE);
                vCard.setVisibility(View.GONE);
            }
        }
    }
}
