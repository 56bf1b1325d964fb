/*
 * Adapts annual-due records to four row layouts for a list screen. onCreateViewHolder picks a
 * holder by view type and falls back to the base adapter's holder for any other type; each holder
 * inflates its layout, caches its views in the constructor and fills them in onBind.
 * AnnualDueViewHolder shows one year's due, and PayableViewHolder summarises a list of dues stored
 * as an attribute on the item, together with the signed-in user's membership. The column item
 * holder shows a year row whose tick comes from the base adapter's selectedItems.
 */
package ph.raltafen.raltaFen.Fragments.AnnualDue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class AnnualDueDataAdapter extends BaseListDataAdapter<AnnualDue, BaseListViewHolder>
{
    /**
     * View types handled here besides 0, the plain annual-due row; any other type keeps the base
     * adapter's holder.
     */
    public static final int LIST_ITEM_PAYABLE = 10;
    public static final int LIST_ITEM_COLUMN_HEADER = 11;
    public static final int LIST_ITEM_COLUMN_ITEM = 12;

    public AnnualDueDataAdapter(Context context)
    {
        super(context);
    }

    public AnnualDueDataAdapter(Context context, boolean hasSelectionMode)
    {
        super(context, hasSelectionMode);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The base holder survives only when viewType matches no case below, so unknown types
        // still get a holder.
        BaseListViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        switch (viewType)
        {
            // Regular annual due item
            case 0:
                viewHolder = new AnnualDueViewHolder(AnnualDueViewHolder.getLayout(context, parent));
                break;

            case LIST_ITEM_PAYABLE:
                viewHolder = new PayableViewHolder(PayableViewHolder.getLayout(context, parent));
                break;

            case LIST_ITEM_COLUMN_HEADER:
                viewHolder = new AnnualDueColumnHeaderViewHolder(AnnualDueColumnHeaderViewHolder.getLayout(context, parent));
                break;

            case LIST_ITEM_COLUMN_ITEM:
                viewHolder = new AnnualDueColumnItemViewHolder(AnnualDueColumnItemViewHolder.getLayout(context, parent));
                break;
        }

        return viewHolder;
    }

    public static class AnnualDueViewHolder extends BaseListViewHolder<AnnualDue>
    {
        protected TextView vTitle;
        protected TextView vDescription;
        protected TextView vORNumber;
        protected TextView vAmount;
        protected ImageView vIcon;

        static public View getLayout(Context context, ViewGroup parent)
        {
            return LayoutInflater.from(context).inflate(R.layout.annual_due_item_view_holder, parent, false);
        }

        public AnnualDueViewHolder(View itemView)
        {
            super(itemView);
            vTitle = (TextView)itemView.findViewById(R.id.title);
            vDescription = (TextView)itemView.findViewById(R.id.description);
            vORNumber = (TextView)itemView.findViewById(R.id.or_number);
            vAmount = (TextView)itemView.findViewById(R.id.amount);
            vIcon = (ImageView)itemView.findViewById(R.id.icon);
        }

        @Override
        public void onBind(AnnualDue ad, int position)
        {
            // status 0 = unpaid, 1 = paid
            boolean hasPenalty = ad.has_late_fee == 1 && ad.status == 0;
            // A row counts as paid only with a receipt and status 1, and as unpaid only with a due
            // date and status 0; a status 1 row without a receipt is neither, so it shows balance
            // plus late fee in black.
            boolean isPaid = ad.official_receipt != null && ad.status == 1;
            boolean isUnpaid = ad.due_date != null && ad.status == 0;

            String calendarYear = "CY " + ad.calendar_year;
            String title = calendarYear;
            if(ad.type == AnnualDue.TYPE_LIFETIME_MEMBERSHIP)
                title = "Lifetime Membership " + calendarYear;

            // Visibility is set on every bind because holders are reused, so an earlier row's icon
            // does not linger.
            vIcon.setVisibility(hasPenalty ? View.VISIBLE : View.GONE);
            vTitle.setText(title);
            // Paid rows show the paid amount; other rows show balance plus late fee, e.g. balance
            // 500 and late fee 100 display as 600.
            vAmount.setText(Utilities.formatCurrency(isPaid ? ad.paid : (ad.balance + ad.late_fee)));
            vAmount.setTextColor(ContextCompat.getColor(context, isPaid ? R.color.description : R.color.black));
            vORNumber.setVisibility(ad.official_receipt != null ? View.VISIBLE : View.GONE);
            // Visibility and text are both driven by the receipt, so a reused holder drops an
            // earlier row's receipt.
            vORNumber.setText(ad.official_receipt != null ? "OR Number "+ ad.official_receipt : null);
            // The description shows when any of the three texts below applies; they are set in
            // order and a later one overwrites an earlier one, e.g. an unpaid row with
            // has_late_fee 1 and a due date ends up reading "Due on ..." instead of the penalty
            // text.
            vDescription.setVisibility(hasPenalty || ((isPaid && ad.payment_date != null) || (isUnpaid && ad.due_date != null)) ? View.VISIBLE : View.GONE);
            if(hasPenalty)
                vDescription.setText("Overdue with penalties");

            if(isPaid && ad.payment_date != null)
                vDescription.setText("Paid on " +
                        Utilities.formatDate(ad.payment_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));

            if(isUnpaid && ad.due_date != null)
                vDescription.setText("Due on " +
                        Utilities.formatDate(ad.due_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
        }
    }

    public static class PayableViewHolder extends BaseListViewHolder<AnnualDue>
    {
        protected CardView vCard;
        protected MaterialButton btnPay;
        protected TextView vTitle;
        protected TextView vAmount;
        protected TextView vDescription;

        static public View getLayout(Context context, ViewGroup parent)
        {
            return LayoutInflater.from(context).inflate(R.layout.payable_view_holder, parent, false);
        }

        public PayableViewHolder(View itemView)
        {
            super(itemView);
            vCard = (CardView)itemView.findViewById(R.id.card);
            btnPay = (MaterialButton)itemView.findViewById(R.id.btnPay);
            vTitle = (TextView)itemView.findViewById(R.id.title);
            vAmount = (TextView)itemView.findViewById(R.id.amount);
            vDescription = (TextView)itemView.findViewById(R.id.description);
        }

        @Override
        public void onBind(AnnualDue ad, int position)
        {
            // auth must be non-null here, since its membership type and lifetime date are read
            // without a check.
            User auth = SessionManager.auth();
            // The dues summarised come from an attribute on the bound item keyed by the
            // R.string.value text, with an empty list as the default; the item's own fields are
            // not read.
            List<AnnualDue> dues = ad.getAttr(getString(R.string.value), new ArrayList<>());
            List<String> yearsUnpaid = new ArrayList<>();
            List<String> yearsPaid = new ArrayList<>();
            String description = null;
            float unpaidAmount = 0;
            boolean hasPenalty = false;
            boolean hasDue = false;
            boolean hasNoPayable;
            boolean isLifetime = auth.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME;
            String dueDate = null;
            String lifetimeDate = auth.lifetime_membership_date;
            // One pass sums the unpaid total and collects year labels in list order; only status 0
            // and 1 entries are counted.
            for(int i = 0; i < dues.size(); i++)
            {
                AnnualDue dueItem = dues.get(i);
                if(dueItem.status == 0)
                    unpaidAmount += (dueItem.balance + dueItem.late_fee);

                // We count a penalty once encountered
                if(!hasPenalty && dueItem.status == 0
                        && dueItem.due_date == null)
                    hasPenalty = true;

                // An unpaid entry without a due date counts as a penalty; the first unpaid entry
                // that has a due date supplies dueDate, and later ones are ignored.
                if(!hasDue && dueItem.status == 0
                        && dueItem.due_date != null)
                {
                    dueDate = dueItem.due_date;
                    hasDue = true;
                }

                if(dueItem.status == 0)
                    yearsUnpaid.add("CY " + dueItem.calendar_year);

                if(dueItem.status == 1)
                    yearsPaid.add("CY " + dueItem.calendar_year);
            }

            // Any status 0 entry sets hasPenalty or hasDue, and with none the total stays 0, so
            // this is true exactly when no entry is unpaid.
            hasNoPayable = unpaidAmount == 0 && !hasPenalty && !hasDue;
            if(hasNoPayable)
            {
                // With nothing unpaid, the first paid year in list order is shown; an empty list
                // leaves the description null.
                if(yearsPaid.size() > 0)
                    description = yearsPaid.get(0);
            }
            else if(yearsUnpaid.size() == 1)
            {
                description = yearsUnpaid.get(0);
            }
            else if(yearsUnpaid.size() > 1)
            {
                // Several unpaid years show as last to first in list order, e.g. entries CY A, CY
                // B, CY C give "CY C - CY A".
                description = yearsUnpaid.get(yearsUnpaid.size() - 1) + " - " + yearsUnpaid.get(0);
            }

            if(isLifetime)
            {
                // Lifetime members always get this text, which replaces any year summary built
                // above.
                description = "Lifetime Member";
                if(lifetimeDate != null)
                    description += " since " + Utilities.formatDate(lifetimeDate, Constants.SHORT_YEAR_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT);
            }

            vDescription.setText(description);
            vAmount.setText(Utilities.formatCurrency(unpaidAmount));
            // When neither hasNoPayable nor isLifetime holds, some entry is unpaid, so either
            // hasPenalty is true or dueDate was set; the "Pay By" branch therefore never formats a
            // null date.
            vTitle.setText(hasNoPayable || isLifetime ? "Payable" : (hasPenalty ? "Pay Immediately"
                    : "Pay By " + Utilities.formatDate(dueDate, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT)));

            // Colours are white when nothing is unpaid, highlight for penalties and light primary
            // for a plain due; isLifetime does not change them.
            vCard.setCardBackgroundColor(ContextCompat.getColor(context, hasNoPayable ? R.color.colorWhite :
                    (hasPenalty ? R.color.highlight : R.color.colorPrimaryLight)));

            // Lifetime members get no pay button; for others the button reads "Pay in Advance"
            // with swapped colours when nothing is unpaid.
            btnPay.setVisibility(isLifetime ? View.GONE : View.VISIBLE);
            btnPay.setText(hasNoPayable ? "Pay in Advance" : "Pay Now");
            btnPay.setBackgroundColor(ContextCompat.getColor(context, hasNoPayable ? R.color.colorPrimaryLight : R.color.colorPrimary));
            btnPay.setTextColor(ContextCompat.getColor(context, hasNoPayable ? R.color.colorPrimary : R.color.colorWhite));
            // Opens the dues form with an empty parameter map and request code 1101; nothing from
            // this row is passed on.
            btnPay.setOnClickListener((view) -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(AnnualDueFormActivity.class, params, 1101);
            });

        }
    }

    /**
     * Supplies only its own layout; any binding comes from HeaderViewHolder.
     */
    public static class AnnualDueColumnHeaderViewHolder extends HeaderViewHolder
    {
        static public View getLayout(Context context, ViewGroup parent)
        {
            return LayoutInflater.from(context).inflate(R.layout.annual_due_column_header_layout, parent, false);
        }

        public AnnualDueColumnHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AnnualDueColumnItemViewHolder extends BaseListViewHolder<AnnualDue>
    {
        protected TextView vCY;
        protected TextView vAmount;
        protected TextView vLateFee;

        static public View getLayout(Context context, ViewGroup parent)
        {
            return LayoutInflater.from(context).inflate(R.layout.annual_due_column_item_layout, parent, false);
        }

        public AnnualDueColumnItemViewHolder(View itemView)
        {
            super(itemView);
            vCY = (TextView)itemView.findViewById(R.id.cy);
            vAmount = (TextView)itemView.findViewById(R.id.amount);
            vLateFee = (TextView)itemView.findViewById(R.id.lateFee);
        }

        @Override
        public void onBind(AnnualDue ad, int position)
        {
            // The tick follows whether the base adapter's selectedItems currently holds this item.
            boolean isItemSelected = selectedItems.contains(ad);
            // Read from the item's R.string.enabled attribute with true as the default.
            boolean isEnabled = ad.getAttr(getString(R.string.enabled), true);
            String ctext = "CY " + ad.calendar_year;

            vCY.setText(ctext);
            // Only the start drawable is set: enabled rows show a check or an empty circle, and
            // disabled rows show none.
            vCY.setCompoundDrawablesWithIntrinsicBounds(
                    isEnabled ?
                            ContextCompat.getDrawable(context, isItemSelected ? R.drawable.ic_baseline_check_circle_24 : R.drawable.ic_baseline_circle_24)
                            : null, null, null, null);
            vAmount.setText(Utilities.formatCurrency(ad.amount));
            vLateFee.setText(Utilities.formatCurrency(ad.late_fee));

            itemView.setEnabled(isEnabled);
            // The click is passed to the shared onClickListener through Utilities.setTimeout with
            // a delay of 300 rather than at once, and the same view is handed on.
            itemView.setOnClickListener((view) -> Utilities.setTimeout(() -> onClickListener.onClick(view), 300));
        }
    }

}
