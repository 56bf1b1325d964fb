/*
 * RecyclerView adapter for a list of image strings. On each bind, the adapter copies its scaled,
 * thumbnail and placeholder settings onto the holder, and the holder loads the image through
 * Utilities.loadImage. Tapping an image opens a lightbox over the whole list at that position.
 * Tapping the remove button only reports the position to removeResult, and the caller is expected
 * to call remove. add, remove and setItems change the backing list and post the matching
 * RecyclerView notification.
 */
package com.pelvalin.core.Components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class ImageDataAdapter extends RecyclerView.Adapter<ImageDataAdapter.ViewHolder> {

    protected List<String> items;
    protected boolean thumbnail, isScaledImage = false;
    protected int resId, imagePlaceholder;
    /**
     * Called with the tapped position and null. The adapter does not remove the item itself.
     */
    protected ResultInterface removeResult;

    /**
     * resId is the item layout. It must contain an image ID and may contain btnRemove.
     */
    public ImageDataAdapter(List<String> items, boolean thumbnail, int resId) {
        this.items = items;
        this.thumbnail = thumbnail;
        this.resId = resId;
    }

    public ImageDataAdapter(List<String> items, boolean thumbnail) {
        // The layout follows the thumbnail flag: gallery_thumbnail_item when it is true,
        // gallery_item otherwise.
        this(items, thumbnail, thumbnail ? R.layout.gallery_thumbnail_item : R.layout.gallery_item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String item = items.get(position);
        viewHolder.setScaledImage(isScaledImage);
        viewHolder.setThumbnail(thumbnail);
        viewHolder.setItem(item);
        if (viewHolder instanceof ViewHolder) {
            viewHolder.setImagePlaceholder(imagePlaceholder);
        }
        // Holders are recycled, so the click listeners are set again on every bind and read the
        // holder's current position when clicked.
        viewHolder.imageView.setOnClickListener(view -> {
            int pos = viewHolder.getAdapterPosition();
            // Taps while a removal or layout is pending report NO_POSITION and are ignored.
            if (pos != RecyclerView.NO_POSITION)
                UIManager.lightboxImages(viewHolder.context, items, pos);
        });
        if (viewHolder.btnRemove != null) {
            viewHolder.btnRemove.setOnClickListener(view -> {
                int pos = viewHolder.getAdapterPosition();
                if (removeResult != null && pos != RecyclerView.NO_POSITION)
                    removeResult.onComplete(pos, null);
            });
        }
    }

    public void setScaledImage(boolean scaledImage) {
        isScaledImage = scaledImage;
    }

    public void setImagePlaceholder(int imagePlaceholder) {
        this.imagePlaceholder = imagePlaceholder;
    }

    public void setRemoveResult(ResultInterface removeResult) {
        this.removeResult = removeResult;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void add(String photo) {
        // Appends at the end. A null list is treated as size 0, so the photo becomes the first
        // item.
        add(photo, items == null ? 0 : items.size());
    }

    /**
     * The list is created on the first add. The position must lie between 0 and the size, or
     * List.add throws.
     */
    public void add(String photo, int position) {
        if (items == null)
            items = new ArrayList<>();
        items.add(position, photo);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the first matching entry only. A photo that is not in the list gives index -1, which
     * List.remove rejects with an exception.
     */
    public void remove(String photo) {
        int pos = items.indexOf(photo);
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * The adapter keeps the given list itself and redraws every row.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Holds one row's views plus the display settings that the adapter copies in on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        String item;
        TextView btnRemove;
        private final ImageView imageView;
        private SubsamplingScaleImageView scaleImage;
        int imagePlaceholder;
        boolean isScaledImage = false, thumbnail = false;


        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            imageView = view.findViewById(R.id.image);
            btnRemove = view.findViewById(R.id.btnRemove);
            imageView.requestLayout();
            // isScaledImage is still false here, so every new holder starts with FIT_CENTER.
            if (!isScaledImage)
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        public void setScaledImage(boolean scaledImage) {
            isScaledImage = scaledImage;
        }

        public void setThumbnail(boolean thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setImagePlaceholder(int imagePlaceholderId) {
            this.imagePlaceholder = imagePlaceholderId;
        }


        /**
         * A null item shows the error placeholder drawable directly. Otherwise the image loads
         * with the holder's placeholder at the time of the call. Both Glide callbacks return
         * false, so Glide still puts the loaded or failure drawable into the view.
         */
        public void setItem(String item) {
            this.item = item;
            if (item == null) {
                imageView.setImageDrawable(context.getResources().getDrawable(UIManager.getImageErrorPlaceholder()));

            } else
                Utilities.loadImage(this.context, imageView, item, imagePlaceholder, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
        }
    }

}
