/*
 * Lists members a ticket can be transferred to, with chips marking those who fail the ticket's
 * requirements. The fragment hands the ticket to the adapter, and the adapter passes it to each
 * MemberListViewHolder right before binding, so the holder's checks always use the current ticket.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.android.material.chip.Chip;

import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class TicketTransferDataAdapter extends BaseListDataAdapter<Member, BaseListViewHolder<Member>> {

    /**
     * May be null, in which case the holders show neither warning chip.
     */
    protected UserTicket userTicket;

    public TicketTransferDataAdapter(Context context) {
        super(context);
    }

    public void setUserTicket(UserTicket userTicket) {
        this.userTicket = userTicket;
    }

    @NonNull
    @Override
    public BaseListViewHolder<Member> onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        BaseListViewHolder<Member> holder = super.onCreateViewHolder(viewGroup, viewType);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if(viewType == 0) holder = new MemberListViewHolder(layoutInflater.inflate(R.layout.member_ticket_item_layout, viewGroup, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder viewHolder, int i) {
        // The ticket is set before super.onBindViewHolder so that any onBind it triggers already
        // sees it.
        if(viewHolder instanceof MemberListViewHolder) {
            ((MemberListViewHolder)viewHolder).setUserTicket(userTicket);
        }

        super.onBindViewHolder(viewHolder, i);
    }

    /**
     * MemberListViewHolder class
     */
    public static class MemberListViewHolder extends BaseListViewHolder<Member> {

        protected Avatar vPhoto;
        protected TextView vTitle;
        protected IconTextView vLabel;
        protected IconTextView vDescription;
        protected Chip vArrears;
        protected Chip vProfile;
        protected UserTicket userTicket;

        public MemberListViewHolder(@NonNull View view) {
            super(view);

            vPhoto = view.findViewById(R.id.photo);
            vTitle = view.findViewById(R.id.value);
            vLabel = view.findViewById(R.id.label);
            vDescription = view.findViewById(R.id.description);
            vArrears = view.findViewById(R.id.errorArrears);
            vProfile = view.findViewById(R.id.errorProfilePicture);
        }

        public void setUserTicket(UserTicket userTicket) {
            this.userTicket = userTicket;
        }

        /**
         * @param item Member
         */
        @Override
        public void onBind(Member item, int position) {
            itemView.setOnClickListener(onClickListener);

            vPhoto.setInitials(item.getInitials());
            // Initials are always set; the photo is passed only when photo_public is neither null
            // nor "0", otherwise null is passed.
            vPhoto.setPhoto(item.photo_public == null || item.photo_public.equals("0") ? null : item.photo);
            vTitle.setText(item.getFullname());
            vLabel.setText(item.chapter);
            // The chapter label is hidden when the chapter is null or empty.
            vLabel.setVisibility(item.chapter == null || item.chapter.isEmpty() ? View.GONE : View.VISIBLE);

            // Example: a ticket requiring dues and a member with membership_status "0" shows the
            // arrears chip; status "1" hides it. membership_status is read only when the ticket
            // requires dues.
            boolean arrears = userTicket != null && userTicket.is_membership_dues_required && !item.membership_status.equals("1");
            // Shown when the ticket requires a profile picture and the member's photo is null or
            // empty.
            boolean noProfile = userTicket != null && userTicket.is_profile_picture_required && (item.photo == null || item.photo.isEmpty());

            vArrears.setVisibility(arrears ? View.VISIBLE : View.GONE);
            vProfile.setVisibility(noProfile ? View.VISIBLE : View.GONE);
        }
    }
}
