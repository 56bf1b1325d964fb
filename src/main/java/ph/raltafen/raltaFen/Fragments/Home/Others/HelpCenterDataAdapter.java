/*
 * Adapts help-center topics into list rows with a banner image on the left, a right chevron and
 * the value text in the primary color. View type 0 gets the help-center layout; other types fall
 * back to the base adapter's holder. Row clicks go to the listener held by the base holder.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class HelpCenterDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {
    public HelpCenterDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseListViewHolder v = super.onCreateViewHolder(parent, viewType);
        // Only view type 0 uses the help-center layout; the base holder is created first and kept
        // for any other type.
        if (viewType == 0) {
            return new HelpCenterViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.help_center_item_holder, parent, false)
            );
        }
        return v;
    }

    static class HelpCenterViewHolder extends ListItemViewHolder {
        public HelpCenterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // The base bind fills the shared row fields first; the rest of this method styles them
            // for the help list.
            super.onBind(item, position);
            Context ctx = itemView.getContext();
            prefixContainer.setVisibility(View.VISIBLE);
            // A missing banner becomes an empty string before being handed to the image loader.
            String banner = item.getAttr("banner") != null ? (String) item.getAttr("banner") : "";
            Utilities.loadImage(ctx, (ImageView) itemView.findViewById(R.id.banner),  banner);
            // Rows are recycled, so the suffix is cleared before the chevron is added; without it
            // each rebind would add another chevron.
            suffixContainer.removeAllViews();
            suffixContainer.setVisibility(View.VISIBLE);
            ImageView next = new ImageView(itemView.getContext());
            next.setImageDrawable(ctx.getDrawable(R.drawable.ic_baseline_chevron_right_24));
            suffixContainer.addView(next);
            value.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            itemView.setOnClickListener(onClickListener);
        }
    }
}
