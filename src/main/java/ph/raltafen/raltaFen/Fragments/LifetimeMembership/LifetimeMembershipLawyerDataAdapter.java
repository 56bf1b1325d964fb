/*
 * Renders a lifetime membership list that mixes ordinary list rows with an application status
 * card. onCreateViewHolder uses the base adapter's holders except for the status view type, which
 * gets its own inflated card. onBindViewHolder binds each row through the base holder, then, for
 * ListItemViewHolder rows, rebuilds the trailing icons from the item's boolean attributes and
 * installs the item's own click handler. The status holder reads a LifetimeMembershipApplication
 * from the item, resets every view it touches, and then switches on the numeric status, so a
 * recycled card never keeps state from an earlier bind.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipLawyerDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type that onCreateViewHolder maps to the status card; rows of this type also skip the
     * white background fill in onBindViewHolder.
     */
    public static final int LIST_ITEM_APPLICATION_STATUS = 2000;

    public LifetimeMembershipLawyerDataAdapter(Context context) {
        super(context);

    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The base holder is built for every view type, and for the status type it is dropped in
        // favour of the inflated card.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {

            case LIST_ITEM_APPLICATION_STATUS:

                return new LifetimeMembershipLawyerStatusViewHolder(LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.lifetime_membership_lawyer_status_layout, parent, false));

        }

        return holder;


    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
        // The current selection is passed on every bind so a recycled holder shows the selection
        // state of its new item.
        holder.setSelectedItems(selectedItems);

        // The listener is attached only when selection or a listener is active, and it reads the
        // position captured at bind time.
        if (selectable || onItemSelectedListener != null)
            holder.itemView.setOnClickListener(view -> {

                if(selectable) setItemSelected(items.get(position));

                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(view, position, items.get(position));

            });

        holder.onBindView(items.get(position), position);

        applyListItemStyle(holder);

        ListItem item = items.get(position);

        // Every row except the status card is painted white, so the card keeps whatever background
        // its layout defines.
        if(!Arrays.asList(new Integer[] {
                LIST_ITEM_APPLICATION_STATUS
        }).contains(item.getViewType()))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        if (holder instanceof ListItemViewHolder) {

            // Suffix icons are rebuilt on each bind; without removeAllViews a recycled holder
            // would keep stacking icons from earlier items.
            LinearLayout suffixContainer = ((ListItemViewHolder) holder).suffixContainer;

            List<View> suffixViews = new ArrayList<>();

             /* Clear Suffixes */
            suffixContainer.removeAllViews();

            // Each flag defaults to false when absent, and the icons are collected in the order
            // warning, checked, more. An item with all three flags set gets a red triangle, a
            // primary check and a chevron, in that order.
            if((boolean) item.getAttr("warning", false)) {

                ImageView image = new ImageView(getContext());
                image.setTag("warning");
                image.setImageResource(R.drawable.triangle_exclamation);
                image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorRed)));

                suffixViews.add(image);

            }

            if((boolean) item.getAttr("checked", false)) {

                ImageView image = new ImageView(getContext());
                image.setTag("checked");
                image.setImageResource(R.drawable.baseline_check_circle_outline_24);
                image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));

                suffixViews.add(image);

            }

            if((boolean) item.getAttr("more", false)) {

                ImageView image = new ImageView(getContext());
                image.setTag("more");
                image.setImageResource(R.drawable.ic_baseline_chevron_right_24);
                image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));

                suffixViews.add(image);

            }

            for(int i=0; i < suffixViews.size(); i++) {

                // Each icon gets a fixed 30 by 30 dp box.
                suffixContainer.addView(suffixViews.get(i), new LinearLayout.LayoutParams(Utilities.dpToPixel(30), Utilities.dpToPixel(30)));

            }

            // The container collapses entirely when no flag is set, so rows without icons take no
            // trailing space.
            suffixContainer.setVisibility(suffixViews.size() > 0 ? View.VISIBLE : View.GONE);

            View.OnClickListener onClick = (View.OnClickListener) item.getAttr("onClick");

            // This overwrites the selection listener set above, so for these rows a tap runs only
            // the item's "onClick" attribute.
            holder.itemView.setOnClickListener(onClick);

        }

    }

    public static class LifetimeMembershipLawyerStatusViewHolder extends BaseListViewHolder<ListItem> {

        protected LinearLayout vReject;
        protected TextView vStatus;
        protected TextView vRejectTitle;
        protected TextView vRejectDescription;
        protected TextView vDateSubmitted;
        protected TextView vDescription;
        protected MaterialButton vConfirm;
        /**
         * The layout's original status colours are captured once here so onBind can restore them
         * after a status has painted the text red or yellow.
         */
        private final ColorStateList defaultStatusColors;

        public LifetimeMembershipLawyerStatusViewHolder(@NonNull View itemView) {
            super(itemView);

            vReject = itemView.findViewById(R.id.reject);
            vStatus = itemView.findViewById(R.id.status);
            defaultStatusColors = vStatus.getTextColors();
            vRejectTitle = itemView.findViewById(R.id.rejectTitle);
            vRejectDescription = itemView.findViewById(R.id.rejectDescription);
            vDateSubmitted = itemView.findViewById(R.id.dateSubmitted);
            vDescription = itemView.findViewById(R.id.description);
            vConfirm = itemView.findViewById(R.id.confirm);

        }

        @Override
        public void onBind(ListItem value, int position) {

            // The item's value must be a LifetimeMembershipApplication; any other type fails this
            // cast.
            LifetimeMembershipApplication application = (LifetimeMembershipApplication) value.getValue();

            vStatus.setText(application.getStatusText());

            // Every view is reset before the switch so a recycled card shows only what the current
            // status sets.
            vConfirm.setVisibility(View.GONE);
            vReject.setVisibility(View.GONE);
            vDescription.setVisibility(View.GONE);
            vStatus.setTextColor(defaultStatusColors);
            vDateSubmitted.setText(null);

            View.OnClickListener onResubmit = (View.OnClickListener) value.getAttr("onResubmit");
            View.OnClickListener onPayment = (View.OnClickListener) value.getAttr("onPayment");

            // The old handler is cleared so a resubmit or payment action cannot linger from a
            // previously bound application.
            vConfirm.setOnClickListener(null);

            // A status other than 0, 2 or 4 keeps the reset state: the status text in its default
            // colour, no button, no rejection block and an empty date.
            switch (application.status) {

                // Rejected
                case 2:

                    ListItem errorItem = null;

                    // Only the first error is shown; with an empty error list the rejection title
                    // and description are set to null.
                    if(application.getErrors().size() > 0) {

                        errorItem = application.getErrors().get(0);

                    }


                    vReject.setVisibility(View.VISIBLE);
                    vRejectTitle.setText(errorItem != null ? (String) errorItem.getAttr("reason", null) : null);
                    vRejectDescription.setText(errorItem != null ? (String) errorItem.getAttr("notes", null) : null);

                    vStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));

                    vConfirm.setText("Resubmit");
                    // The handler comes from the item's "onResubmit" attribute.
                    vConfirm.setOnClickListener(onResubmit);
                    vConfirm.setVisibility(View.VISIBLE);

                    // Rejected and payment-required cards show the review time, while a submitted
                    // card shows the submit time.
                    vDateSubmitted.setText(Utilities.formatDate(application.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;

                // Submitted
                case 0:

                    vDescription.setVisibility(View.VISIBLE);

                    vStatus.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));

                    vDateSubmitted.setText(Utilities.formatDate(application.submit_time, Constants.SHORT_DATETIME_FORMAT));
                    break;

                // Payment required
                case 4:

                    vConfirm.setVisibility(View.VISIBLE);
                    vConfirm.setText("Proceed to payment");
                    vConfirm.setOnClickListener(onPayment);
                    vStatus.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
                    vDateSubmitted.setText(Utilities.formatDate(application.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;

            }

        }
    }
}
