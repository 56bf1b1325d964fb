/*
 * RecyclerView adapter for a list of image strings, shown as thumbnails or as full gallery items
 * depending on the flag given at construction. Each ViewHolder loads its string through
 * Utilities.loadImage, shows an error placeholder for null, and opens a lightbox on tap. When the
 * inflated layout has a remove button, tapping it reports the row's current adapter position to
 * the ResultInterface set with setRemoveResult, and the caller decides whether to call remove.
 * add, remove and setItems change the list and send the matching RecyclerView notification.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

    /**
     * May be null until add or setItems is called; getItemCount treats null as zero, and add
     * creates the list.
     */
    protected List<String> items;
    /**
     * Chosen once from isThumbnail, so every ViewHolder this adapter creates uses the same layout.
     */
    protected int res_id;
    protected boolean isThumbnail;
    protected ResultInterface removeResult;

    public ImageDataAdapter(ArrayList<String> list, boolean isThumbnail) {
        items = list;
        this.isThumbnail = isThumbnail;
        res_id = isThumbnail ? R.layout.gallery_thumbnail_item : R.layout.gallery_item;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(res_id, parent, false);

        return new ViewHolder(view, parent.getContext());
    }

    @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setItem(items.get(position));

        // Only a layout that contains a btnRemove view gets the remove handler; otherwise
        // findViewById left it null.
        if (holder.btnRemove != null) {
            holder.btnRemove.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The index passed is the holder's current adapter position. The listener is
                    // replaced on every bind.
                    int current = holder.getAdapterPosition();
                    // The second argument to onComplete is always null here.
                    if (removeResult != null && current != RecyclerView.NO_POSITION) removeResult.onComplete(current, null);
                }
            });
        }
    }

    public void setRemoveResult (ResultInterface r) {
        removeResult = r;
    }

    @Override public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void add(String item) {
        // Appends at the end of the list; with no list yet, position 0 is used and the
        // two-argument add creates the list.
        add(item, items == null ? 0 : items.size());
    }

    public void add(String item, int position) {
        if (items == null) items = new ArrayList<>();
        // List.add throws IndexOutOfBoundsException for a position below zero or above the current
        // size.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the first equal string. If it is absent, indexOf returns -1 and items.remove(-1)
     * throws IndexOutOfBoundsException.
     */
    public void remove(String value) {
        int position = items.indexOf(value);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Keeps the caller's list object itself, so later add and remove calls change that same list,
     * which getItems also returns.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<String> getItems() {
        return items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        private final ImageView imageView;
        private SubsamplingScaleImageView scaleImage;
        String item;
        TextView btnRemove;

        public ViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            imageView = (ImageView) view.findViewById(R.id.image);
            btnRemove = (TextView) view.findViewById(R.id.btnRemove);
            imageView.requestLayout();

            // The listener reads the item field at tap time, so it opens whichever image setItem
            // bound last.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIManager.lightboxImage(context, item);
                }
            });
        }

        public void setItem(String item) {
            this.item = item;
            if (item == null) {
                // A null item shows the placeholder drawable and starts no load.
                imageView.setImageDrawable(context.getResources().getDrawable(UIManager.getImageErrorPlaceholder()));
            } else {
                // Both callbacks return false, which leaves Glide to set the loaded or error image
                // on the view.
                Utilities.loadImage(context, imageView, item, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                @NonNull com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, @NonNull Object model,
                                                   com.bumptech.glide.request.target.Target<Drawable> target,
                                                   @NonNull DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
            }
        }
    }

}
