/*
 * Adds a convention row type to the base list adapter and renders each such row from a Convention
 * stored in the item's value attribute. onCreateViewHolder builds the base holder first and
 * replaces it only for view type 200, so every other type keeps the base holder. The convention
 * holder shows the convention title as text and a date range as the description. When the item
 * asks for it, the holder also shows a certificate thumbnail that opens full size on tap.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.Convention;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LawyerDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type that onCreateViewHolder maps to the convention row layout.
     */
    public static final int LIST_ITEM_FORM_CONVENTION = 200;

    public LawyerDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case LIST_ITEM_FORM_CONVENTION:
                holder = new ConventionViewHolder(LayoutInflater.from(context).inflate(R.layout.lifetime_membership_convention_item_layout, parent, false));
                break;
        }

        return holder;
    }

    public static class ConventionViewHolder extends ListItemViewHolder {

        ImageView vImage;

        public ConventionViewHolder(View view) {
            super(view);

            vImage = (ImageView) view.findViewById(R.id.image);
        }

        /**
         * Reads the label, the Convention, the description and the image flag from the item's
         * attributes. The local value shadows the holder's value view, which is reached through
         * this.value.
         */
        @Override
        public void onBind(final ListItem item, int position) {
            String label = (String) item.getAttr(getString(R.string.label));
            Convention value = item.getAttr(getString(R.string.value)) != null ? (Convention) item.getAttr(getString(R.string.value)) : null;
            String text = value != null ? value.event_title : null;
            String description = (String) item.getAttr(getString(R.string.description));
            boolean image = (boolean) item.getAttr("image", false);

            String error = null;

            // The description is replaced by a date range only when the convention has a title. A
            // convention with an id uses the two-argument formatDate, while one without an id is
            // parsed from MYSQL_DATE_ONLY_FORMAT, the format the date inputs produce. The start
            // shows month and day, the end a short date.
            if(value != null && value.event_title != null) {
                if(value.getId() != null) {
                    description = Utilities.formatDate(value.event_start, Constants.SHORT_MONTH_DAY_FORMAT) + " - " + Utilities.formatDate(value.event_end, Constants.SHORT_DATE_FORMAT);
                } else {
                    description = Utilities.formatDate(value.event_start, Constants.SHORT_MONTH_DAY_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT) + " - " + Utilities.formatDate(value.event_end, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT);
                }
            }

            // The thumbnail appears only when the image attribute is true and the certificate
            // string is non-empty. Holders are reused, so the else branch hides the image and
            // clears the click listener; otherwise the row would keep a previous row's image and
            // tap action.
            if(image && value != null && value.certificate_attendance != null && !value.certificate_attendance.isEmpty()) {
                vImage.setVisibility(View.VISIBLE);
                Utilities.loadImage(context, vImage, value.certificate_attendance);
                itemView.setOnClickListener(view -> UIManager.lightboxImage(context, value.certificate_attendance));
            } else {
                vImage.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }

            String placeholder = (String) item.getAttr(getString(R.string.placeholder));
            error = (String) item.getAttr("error");

            this.value.setHint(placeholder);

             // set label
            if(label != null && !label.isEmpty()) {
                this.label.setVisibility(View.VISIBLE);
                this.label.setText(label);
            }
            else {
                this.label.setVisibility(View.GONE);
                this.label.setText(null);
            }

            // set value
            this.value.setText(text);

            // vError is checked for null before use, and the error text is shown only when it is
            // non-empty.
            if (vError != null) {
                vError.setVisibility(error != null && !error.isEmpty() ? View.VISIBLE : View.GONE);
                vError.setText(error);
            }

            // set description
            if(description != null && !description.isEmpty()) {
                this.description.setVisibility(View.VISIBLE);
                this.description.setText(description);
            }
            else {
                this.description.setVisibility(View.GONE);
                this.description.setText(null);
            }
        }
    }
}
