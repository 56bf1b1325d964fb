/*
 * Builds a form-style list for a certificate request, adding two row kinds to the base form
 * adapter. One kind shows an uploaded request file, and the other shows a fee total.
 * onBindViewHolder runs the base binding first. It then colours plain list items from their colour
 * attribute and gives form, plain and file rows a white background. The total row computes its
 * count and amount from the "type", "purpose" and "fees" attributes of its ListItem, looking up
 * processing fees through getRequestSettingByType.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class CertificateRequestDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type ids matched in onCreateViewHolder. Any other type keeps the holder built by the
     * base form adapter.
     */
    public final static int LIST_ITEM_TOTAL = 200;

    public final static int LIST_ITEM_FILE  = 201;

    public CertificateRequestDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {

            case LIST_ITEM_FILE:

                holder = new CertificateViewHolder(CertificateViewHolder.getLayout(context, parent));

                break;

            case LIST_ITEM_TOTAL:

                holder = new CertificateRequestTotalViewHolder(CertificateRequestTotalViewHolder.getLayout(context, parent));

                break;
        }

        return holder;
    }

    public void onBindViewHolder(BaseListViewHolder viewHolder, int position) {

        super.onBindViewHolder(viewHolder, position);

        // Plain items are recoloured on every bind, because their holder comes from the base
        // adapter.
        boolean isNormalItem = viewHolder instanceof ListItemViewHolder;

        if(isNormalItem) {

            ListItemInterface listItem = (ListItemInterface) items.get(position);

            TextView vTitle = viewHolder.itemView.findViewById(R.id.value);

            // The KEY_COLOR attribute holds a colour resource id, with R.color.black as the
            // default, and ContextCompat turns it into a colour value.
            int attrColor = (int) listItem.getAttr(context.getString(R.string.KEY_COLOR), R.color.black);

            vTitle.setTextColor(ContextCompat.getColor(context, attrColor));
        }


        // Form inputs, plain items and file rows get a white background. The total row and other
        // base rows keep their own.
        if(viewHolder instanceof FormInputViewHolder || isNormalItem || viewHolder instanceof CertificateViewHolder) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        }
    }

    /**
     * CertificateViewHolder display upload item
     */
    public static class CertificateViewHolder extends BaseListViewHolder<ListItem> {

        /**
         * vTitle - Primary Item Text View
         * vDescription = Secondary Item Text View
         * vLabel = Label for item
         */
        protected TextView vTitle, vDescription, vLabel, vSize;

        public static View getLayout(Context context,  ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.certificate_list_item_layout, parent, false);
        }

        /**
         * initialize item views
         * @param itemView
         */
        public CertificateViewHolder(View itemView) {
            super(itemView);

            vTitle = itemView.findViewById(R.id.value);
            vDescription = itemView.findViewById(R.id.description);
            vLabel = itemView.findViewById(R.id.label);
            vSize = itemView.findViewById(R.id.size);

        }

        /**
         * compute values and map it to respectful items
         * @param listItem
         * @param index
         */
        @Override
        public void onBind(ListItem listItem, int index) {

            itemView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

            // The "value" attribute holds the UserRequestFile. When it is absent, the row is left
            // as it was and gets no click listener.
            UserRequestFile item = (UserRequestFile) listItem.getAttr("value");

            if(item != null) {

                vTitle.setText(UserRequest.getTitle(item.type, true));
                vLabel.setText(item.purpose);

                vDescription.setText("Date Issued "+Utilities.formatDate(item.date_issued, Constants.TICKET_CERTIFICATE_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));

                // size must hold a decimal integer, or Long.parseLong throws NumberFormatException
                // during binding.
                long length = Long.parseLong(item.size);

                vSize.setText(Utilities.readableFileSize(length));

                itemView.setOnClickListener(onClickListener);
            }
        }
    }

    public static class CertificateRequestTotalViewHolder extends HeaderViewHolder {

        protected TextView vTotal, vTxtTotal;

        protected LinearLayout vDetails;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.certificate_request_total_view_holder, parent, false);
        }

        public CertificateRequestTotalViewHolder(View itemView) {
            super(itemView);

            vTotal = itemView.findViewById(R.id.total);
            vTxtTotal = itemView.findViewById(R.id.txtTotal);

            vDetails = itemView.findViewById(R.id.totalDetails);
        }

        public void onBind(ListItem listItem, int i) {

            super.onBind(listItem, i);

            // Cleared on every bind so a recycled holder carries no detail views from an earlier
            // item.
            vDetails.removeAllViews();

            // Serialises the whole item with Gson and writes it to the error log on every bind.
            Log.e("Transaction Fee Total", new Gson().toJson(listItem));

            ListItem service = (ListItem) listItem.getAttr("service");

            // Defaults are an empty fee list and type "0". The type must be a numeric string, or
            // Integer.valueOf throws NumberFormatException.
            List<RequestSetting> feeRefs  =  (List<RequestSetting>) listItem.getAttr("fees", new ArrayList<>());

            Integer type  =  Integer.valueOf((String) listItem.getAttr("type", "0"));
            String purposes = (String) listItem.getAttr("purpose", "");
            float transactionFee  =  (Float) listItem.getAttr("transaction_fee", 0f);

            float listTotal = 0;
            // A positive type counts one certificate per purpose, and type 1 counts two because it
            // adds the type 2 fee; type 0 or below gives count 0 and total 0.
            int count = type > 0 ? 1 : 0;

            if(type > 0) {

                // The fee list must hold a setting for this type, and for type 2 when the type is
                // 1, since a missing match returns null and reading processing_fee then throws.
                RequestSetting f1 = getRequestSettingByType(feeRefs, type);

                float processingFee = f1.processing_fee;

                if(type == 1) {

                    count++;

                    RequestSetting f2 = getRequestSettingByType(feeRefs, 2);

                    processingFee += f2.processing_fee;
                }

                // the total stays zero until at least one purpose is given
                if(!purposes.isEmpty()) {

                    // For example, type 1 with processing fees 50 and 30 and purposes "a,b,c"
                    // gives count 2*3 = 6 and total 3*80 = 240; a trailing comma adds nothing,
                    // because String.split drops trailing empty strings.
                    count *= purposes.split(",").length;
                    listTotal = purposes.split(",").length * processingFee;
                }
            }

            // With no purposes, the count stays 1 or 2 while the total shown is 0.
            vTxtTotal.setText("Certification Fee x" + count);

            vTotal.setText(Utilities.formatCurrency(listTotal));
        }

        /**
         * Scans the whole list and returns the last setting whose type, converted through
         * Integer.valueOf, equals the given type, so later duplicates win. It returns null when
         * none match or the list is empty.
         */
        public RequestSetting getRequestSettingByType(List<RequestSetting> list, int type) {

            RequestSetting a = null;

            for (int x = 0; x < list.size(); x++) {
                if (type == Integer.valueOf(list.get(x).type)){
                    a = list.get(x);
                }
            }

            return a;
        }

    }


}
