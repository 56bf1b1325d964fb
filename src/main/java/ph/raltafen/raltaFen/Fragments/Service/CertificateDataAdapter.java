/*
 * Shows one row per user certificate in a list. The adapter keeps the base holder for every view
 * type except 0, which gets a CertificateViewHolder. Each of those holders copies the adapter's
 * certification flag. onBind fills the title, purpose, issue date and readable file size from the
 * bound UserCertificate, then attaches the base click listener.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class CertificateDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * Passed unchanged to every CertificateViewHolder the adapter creates, where it decides what
     * the row title shows.
     */
    boolean certification;

    public CertificateDataAdapter(Context context, boolean certification) {
        super(context);

        this.certification = certification;
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // The base holder is the result for any type other than 0, so the base class still handles
        // its own row kinds.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, type);

        if(type == 0){
            holder = new CertificateViewHolder(CertificateViewHolder.getLayout(context, parent), certification);
        }

        return holder;
    }

    /**
     * View holder to display certificate item
     */
    public static class CertificateViewHolder extends BaseListViewHolder<UserCertificate> {

        /**
         * vTitle - Primary Item Text View
         * vDescription = Secondary Item Text View
         * vLabel = Label for item
         */
        protected TextView vTitle, vDescription, vLabel, vSize;
        boolean certification;

        public static View getLayout(Context context,  ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.certificate_list_item_layout, parent, false);
        }

        /**
         * initialize item views
         * @param itemView
         */
        public CertificateViewHolder(View itemView, boolean certification) {
            super(itemView);

            this.certification = certification;

            vTitle = itemView.findViewById(R.id.value);
            vDescription = itemView.findViewById(R.id.description);
            vLabel = itemView.findViewById(R.id.label);
            vSize = itemView.findViewById(R.id.size);
        }

        /**
         * compute values and map it to respectful items
         * @param item
         * @param index
         */
        @Override
        public void onBind(UserCertificate item, int index) {

            // When certification is true, the title comes from UserRequest.getTitle on the
            // certificate type; when false, it is the raw certificate number.
            String title = certification ? UserRequest.getTitle(item.type, true) : item.number;

            vTitle.setText(title);
            vLabel.setText(item.purpose);

            // date_issued is reformatted through Utilities.formatDate using the two format
            // constants, and the result is prefixed with "Date Issued ".
            vDescription.setText("Date Issued "+Utilities.formatDate(item.date_issued, Constants.TICKET_CERTIFICATE_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));

            // size must hold a decimal integer, because Long.parseLong throws
            // NumberFormatException out of onBind for null or non-numeric text; for example "2048"
            // becomes 2048 and is then formatted by Utilities.readableFileSize.
            long length = Long.parseLong(item.size);

            vSize.setText(Utilities.readableFileSize(length));

            // The listener is set again on every bind because holders are recycled for different
            // certificates.
            itemView.setOnClickListener(onClickListener);
        }
    }
}
