/*
 * Shows payment-method rows, each a logo with a description, for view type 0, and hands every
 * other view type to the base adapter's holder. Clicks are passed to the base click listener,
 * which the list fragment uses for selection.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.R;

public class PaymentMethodDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    public PaymentMethodDataAdapter(Context context) {
        super(context);
    }

    /**
     * The base holder is always created first and is returned for any type other than 0; type 0
     * inflates payment_method_item_layout instead.
     */
    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseListViewHolder vh = super.onCreateViewHolder(parent, viewType);

        switch(viewType){
            case 0:
                return new PaymentMethodViewHolder(
                        LayoutInflater
                            .from(context)
                            .inflate(R.layout.payment_method_item_layout, parent, false));
        }

        return vh;
    }

    static class PaymentMethodViewHolder extends BaseListViewHolder<ListItem> {

        protected ImageView vLogo;
        protected TextView vDescription;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);

            vLogo = (ImageView)itemView.findViewById(R.id.logo);
            vDescription = (TextView)itemView.findViewById(R.id.description);
        }

        /**
         * Rows of this type must carry a CharSequence "description" and an Integer drawable
         * "logo"; the click listener is attached again on every bind, because holders get reused.
         */
        @Override
        public void onBind(ListItem data, int position) {
            itemView.setOnClickListener(onClickListener);
            vDescription.setText((CharSequence)data.getAttr("description"));
            vLogo.setImageResource((Integer)data.getAttr("logo"));
        }
    }
}
