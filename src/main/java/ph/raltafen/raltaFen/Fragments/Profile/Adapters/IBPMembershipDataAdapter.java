/*
 * Builds the rows of a membership list. For view type 4 it swaps in a holder for a
 * membership-request card, and for any other type it keeps the holder the base adapter made. The
 * card is restyled on every bind so that it lies flat on the screen's background colour.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.R;

public class IBPMembershipDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {
    /**
     * View type that selects the membership-request card holder in onCreateViewHolder.
     */
    public final static int LIST_ITEM_REQUEST_MEMBERSHIP = 4;
    public IBPMembershipDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter's holder is the default, so view types other than 4 are handled as the
        // base class decides.
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == LIST_ITEM_REQUEST_MEMBERSHIP) {
            holder = new RequestMembershipViewHolder(RequestMembershipViewHolder.getLayout(context, parent));
        }

        return holder;
    }

    public static class RequestMembershipViewHolder extends BaseListViewHolder<ListItem> {
        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.request_membership_view_holder, parent, false);
        }

        public RequestMembershipViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(ListItem item, int pos) {
            // The card is looked up on each bind rather than stored in a field when the holder is
            // built.
            CardVerification cardRequestMembership = itemView.findViewById(R.id.requestMembership);
            // Zero elevation and the background colour make the card blend into the screen instead
            // of standing out as a raised card.
            cardRequestMembership.vCard.setElevation(0);
            cardRequestMembership
                    .vCard
                    .setCardBackgroundColor(ContextCompat.getColor(context, R.color.background));
            cardRequestMembership.setOnClickListener(v -> {

            });
        }
    }
}
