/*
 * Shows purchases as rows built from DisplayPurchase, an inner LinearLayout that inflates
 * display_purchase and binds receipt details. getView reuses convertView when present, casting it
 * to DisplayPurchase, then binds the purchase and sets padding. queryCondition returns false for
 * every item and query.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ResourceDataAdapter;

public class PurchaseDataAdapter extends ResourceDataAdapter<Purchase> {

    public PurchaseDataAdapter(Context context, List<Purchase> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Purchase purchase = data.get(position);
        // The cast assumes every recycled view came from this adapter and is a DisplayPurchase.
        final View view = (convertView == null) ? new DisplayPurchase(getContext()) : convertView;

        ((DisplayPurchase) view).setPurchase(purchase);

        int hc = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        // Horizontal padding comes from the PAGE_MARGIN resource in pixels. Vertical padding is 15
        // raw pixels, not dp.
        view.setPadding(hc, 15, hc, 15);

        return view;
    }

    @Override
    protected boolean queryCondition(Purchase item, CharSequence query) {
        return false;
    }

    /**
     * DisplayPurchase is a non-static inner class, so each instance holds a reference to its
     * enclosing adapter.
     */
    public class DisplayPurchase extends LinearLayout {
        protected TextView vTimestamp;
        protected TextView vORNumber;
        protected TextView vOR;
        protected TextView vItems;
        protected TextView vAmount;
        protected TypedArray args;
        protected AttributeSet attrs;
        protected Purchase purchase;

        public DisplayPurchase(Context context) {
            this(context, null);
        }

        public DisplayPurchase(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DisplayPurchase(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        /**
         * Every shorter constructor chains down to this one, which stores attrs and then inflates
         * and wires the views.
         */
        public DisplayPurchase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.attrs = attrs;

            initialize();
        }

        public void initialize() {
            // Inflating with attachToRoot set to true adds the layout's views as children of this
            // LinearLayout, so the findViewById calls below find them.
            LayoutInflater.from(getContext()).inflate(R.layout.display_purchase, this, true);

            vTimestamp = (TextView) findViewById(R.id.timestamp);
            vORNumber = (TextView) findViewById(R.id.or_number);
            vItems = (TextView) findViewById(R.id.items);
            vAmount = (TextView) findViewById(R.id.amount);
            vOR = (TextView) findViewById(R.id.official_receipt);

            // initializeArgs does nothing here, so args stays null and recycle is skipped. If an
            // override assigns args, it is recycled right after that override runs.
            initializeArgs();

            TypedArray ta = this.args;
            if (ta != null) {
                ta.recycle();
            }
        }

        public void setPurchase(Purchase purchase) {
            this.purchase = purchase;

            // A null or empty official_receipt shows as "Official Receipt Number: N/A".
            String receipt = "N/A";
            if (purchase.official_receipt != null && !purchase.official_receipt.isEmpty()) {
                receipt = purchase.official_receipt;
            }

            vTimestamp.setText("Date Created: " + Utilities.formatDate(purchase.insert_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
            vORNumber.setText("Order Number: " + purchase.request_id);
            vOR.setText("Official Receipt Number: " + receipt);
            vItems.setText(purchase.items);
            vAmount.setText(Utilities.formatCurrency(purchase.amount));
        }

        public void initializeArgs() {}
    }
}
