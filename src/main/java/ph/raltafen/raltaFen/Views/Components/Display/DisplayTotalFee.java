/*
 * Shows a subtotal, a list of named fees and a total equal to the subtotal plus every fee, with a
 * billing-info button that opens the billing form carrying the payment type. setSubtotal stores
 * and shows the subtotal but does not recompute the total; renderFees, called by setFees, rebuilds
 * the total from the stored subtotal, so setSubtotal has to run before setFees for the total to
 * include it. setType supplies the value the button passes, and setItemCount enables or disables
 * the button.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class DisplayTotalFee extends DisplayBase {
    public LinearLayout displaySubtotalContainer, listFees;
    public TextView displaySubtotal, displayTotal;
    public Button btnBillingInfo;

    protected Constants.PaymentType type;
    protected float subtotal, total;
    /**
     * Starts empty so renderFees can run before setFees; setFees replaces it with the caller's map
     * itself.
     */
    protected Map<String, Float> fees = new HashMap<>();

    public DisplayTotalFee(Context context) {
        super(context);
    }

    public DisplayTotalFee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void inflateLayout() {
        inflater.inflate(R.layout.display_total_fee, this, true);
    }

    public void initialize() {
        super.initialize();
        displaySubtotalContainer = findViewById(R.id.displaySubtotalContainer);
        displaySubtotal = findViewById(R.id.displaySubtotal);
        displayTotal = findViewById(R.id.displayTotal);
        btnBillingInfo = findViewById(R.id.btnBillingInfo);
        listFees = findViewById(R.id.fees);

        btnBillingInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Serializable> parameters = new HashMap<>();
                // type is whatever setType last stored, or null if it was never called.
                parameters.put(getString(R.string.KEY_TYPE), type);

                NavigationManager.pushActivity(FormBillingActivity.class, parameters);
            }
        });
    }

    public void setSubtotal(float amount) {
        this.subtotal = amount;
        displaySubtotal.setText(Utilities.formatCurrency(amount));
    }

    protected void setTotal(float amount) {
        this.total = amount;
        displayTotal.setText(Utilities.formatCurrency(amount));
    }

    public void setFees(Map<String, Float> fees) {
        this.fees = fees;
        renderFees();
    }

    public void renderFees() {
        listFees.removeAllViews();
        // Total restarts from the subtotal: subtotal 100 with fees Shipping 50 and Tax 12 gives
        // 162.
        total = subtotal;

        // Rows follow the map's iteration order, which a HashMap does not define; a null fee value
        // throws when it is unboxed into total.
        for (Map.Entry<String, Float> e: fees.entrySet()) {
            String key = e.getKey();
            Float value = e.getValue();
            total += value;
            renderFee(key, value);
        }

        // With no fees, the subtotal text shows 0 and its row is hidden, but the stored subtotal
        // is unchanged, so the total still equals it.
        if (fees.size() <= 0) {
            displaySubtotal.setText(Utilities.formatCurrency(0));
            displaySubtotalContainer.setVisibility(GONE);
        } else {
            displaySubtotalContainer.setVisibility(VISIBLE);
        }

        setTotal(total);
    }

    /**
     * Builds one row: the bold label has weight 1 and takes the free width, and the amount wraps
     * its content at the end side, both 17sp and black.
     */
    protected void renderFee(String label, float amount) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams weightedParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        weightedParam.weight = 1;

        TextView labelView = new TextView(getContext());
        labelView.setTypeface(null, Typeface.BOLD);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        labelView.setTextColor(getContext().getResources().getColor(R.color.black));
        labelView.setLayoutParams(weightedParam);
        view.addView(labelView);

        TextView valueView = new TextView(getContext());
        valueView.setText(Utilities.formatCurrency(amount));
        valueView.setGravity(Gravity.END);

        LinearLayout.LayoutParams withParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        withParam.gravity = Gravity.END;

        valueView.setTextColor(getContext().getResources().getColor(R.color.black));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        valueView.setLayoutParams(withParam);
        view.addView(valueView);

        listFees.addView(view);
    }

    public void setType(Constants.PaymentType type) {
        this.type = type;
    }

    public void setItemCount(int count) {
        // Enabled only for a positive count; zero or negative disables the button.
        btnBillingInfo.setEnabled(count > 0);
    }
}
