/*
 * Adapter for the IBP ID list, in which view type 2000 renders an ID card and 2001 a header with
 * the receipt number and payment date. Each holder reads the IBPID from the item's "value"
 * attribute. The card combines that record's name, photo, QR code and lifetime number with the
 * signed-in user's middle name, birth date, roll number and chapter from SessionManager.auth(). A
 * session user must therefore exist when cards bind.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class IBPIDDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {

    public final static int LIST_ITEM_ID = 2000;
    public final static int LIST_ITEM_HEADER_ID = 2001;

    public IBPIDDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's holder is the fallback; it is replaced only for the two IBP ID view types,
        // and any other type keeps it.
        BaseListViewHolder<ListItem> vh = super.onCreateViewHolder(parent, viewType);

        if (viewType == LIST_ITEM_ID) {
            View view = LayoutInflater.from(context).inflate(R.layout.ibp_id_generate_fragment, parent, false);
            vh = new IBPIDViewHolder(view);
        } else if (viewType == LIST_ITEM_HEADER_ID) {
            View view = LayoutInflater.from(context).inflate(R.layout.ibp_id_header_id_layout, parent, false);
            vh = new IBPIDHeaderViewHolder(view);
        }

        return vh;
    }

    public static class IBPIDViewHolder extends BaseListViewHolder<ListItem> {
        protected ImageView vQRCode;
        protected ImageView vPhoto;
        protected TextView vLastName;
        protected TextView vFirstName;
        protected TextView vMiddleName;
        protected TextView vBirthdate;
        protected TextView vRollNumber;
        protected TextView vIBPChapter;
        protected LinearLayout vLifetimeMemberContainer;
        protected TextView vLifetime;
        protected TextView vLifetimeMemberNumber;
        protected LinearLayout vFields;
        protected CardView vCardBack;

        public IBPIDViewHolder(View view) {
            super(view);

            vQRCode = view.findViewById(R.id.qrCode);
            vPhoto = view.findViewById(R.id.photo);
            vLastName = view.findViewById(R.id.lastName);
            vFirstName = view.findViewById(R.id.firstName);
            vMiddleName = view.findViewById(R.id.middleName);
            vBirthdate = view.findViewById(R.id.birthdate);
            vRollNumber = view.findViewById(R.id.rollNumber);
            vIBPChapter = view.findViewById(R.id.ibpChapter);
            vLifetimeMemberContainer = view.findViewById(R.id.lifetimeMemberContainer);
            vLifetime = view.findViewById(R.id.lifetime);
            vLifetimeMemberNumber = view.findViewById(R.id.lifetimeMemberNumber);

            // This holder always shows the card's back side.
            vCardBack = view.findViewById(R.id.cardBack);
            vCardBack.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBind(ListItem o, int position) {
            // An item without a "value" skips binding and keeps whatever a recycled holder showed
            // before; a value of another type fails the cast.
            IBPID ibpID = (IBPID)o.getAttr("value");
            if (ibpID != null) {

                Utilities.loadImage(context, vPhoto, ibpID.photo);
                // The lightbox opens the same photo URL that was loaded into the view.
                vPhoto.setOnClickListener(view -> UIManager.lightboxImage(context, ibpID.photo));

                Utilities.loadImage(context, vQRCode, ibpID.qr_code_url);
                // The QR image is still loaded, but its view is hidden.
                vQRCode.setVisibility(ViewGroup.GONE);

                User user = SessionManager.auth();

                vLastName.setText(ibpID.last_name);
                vFirstName.setText(ibpID.first_name);
                vMiddleName.setText(user.middle_name);
                // The birth date is converted between the MySQL date-only format and the short
                // display format; the header's payment date uses the same conversion.
                vBirthdate.setText(Utilities.formatDate(user.birth_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
                vRollNumber.setText(user.roll_number);
                vIBPChapter.setText(user.chapter != null ? user.chapter : null);

                // An empty string counts as no lifetime number: "" hides the container while
                // "12345" shows it. The number text is set either way, so it is only hidden, not
                // cleared.
                boolean hasLifetime = (ibpID.lifetime_roll_number != null && !ibpID.lifetime_roll_number.isEmpty());
                vLifetimeMemberContainer.setVisibility(hasLifetime ? ViewGroup.VISIBLE : ViewGroup.GONE);
                vLifetime.setVisibility(hasLifetime ? ViewGroup.VISIBLE : ViewGroup.GONE);
                vLifetimeMemberNumber.setText(ibpID.lifetime_roll_number);
            }
        }
    }

    public static class IBPIDHeaderViewHolder extends BaseListViewHolder<ListItem> {
        protected TextView vORNumber;
        protected TextView vPaymentDate;

        public IBPIDHeaderViewHolder(View view) {
            super(view);

            vORNumber = view.findViewById(R.id.orNumber);
            vPaymentDate = view.findViewById(R.id.paymentDate);
        }

        @Override
        public void onBind(ListItem o, int position) {
            // Uses the same "value" lookup as the card, but this holder shows only payment
            // details.
            IBPID ibpID = (IBPID)o.getAttr("value");
            if (ibpID != null) {
                vORNumber.setText(ibpID.official_receipt);
                vPaymentDate.setText(Utilities.formatDate(ibpID.payment_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
            }
        }
    }
}
