/*
 * Shows a member's membership kind and payment standing, plus a button that opens the dues screen.
 * setValue parses a JSON value into a status and a type, then calls renderMembership. That method
 * sets the value text, a red "with arrears" or green "updated" badge, the "as of" payment line and
 * the dues button visibility. setAllowPayment, setPaymentDate and setLifetimeRollNumber only store
 * fields. They take effect on the next renderMembership, so set them before setValue or call
 * renderMembership again afterwards.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class DisplayMembership extends DisplayDefault {

    protected String status = "0";
    protected String type = "0";
    protected String paymentDate = null;
    protected String lifetimeRollNumber = null;
    protected boolean allowPayment = true;

    public Button membershipDues;
    public TextView membershipStatus;
    public TextView membershipYear;

    public DisplayMembership(Context context) {
        super(context);
    }

    public DisplayMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_membership, this, true);
    }

    /**
     * membershipDues is used without a null check, so the layout must contain it. The click
     * navigates to the dues fragment with no arguments.
     */
    @Override
    public void initialize() {
        super.initialize();
        membershipDues = findViewById(R.id.membershipDues);
        membershipStatus = findViewById(R.id.membershipStatus);
        membershipYear = findViewById(R.id.membershipYear);

        membershipDues.setOnClickListener(v -> {
            NavigationManager.navigateFragment(v, R.id.membershipDueFragment, null);
        });
    }

    /**
     * The base call first writes the raw JSON into the value view, and renderMembership then
     * replaces it. A null value leaves the text cleared and the membership views unchanged.
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);

        if (value == null) {
            return;
        }

        // The status and type are reset before parsing. If the JSON cannot be parsed, the member
        // renders as annual with arrears. Both entries must be JSON strings, because a number
        // would fail the String cast rather than raise the caught JSONException.
        status = null;
        type = "0";

        try {
            JSONObject mem = new JSONObject(value);
            status = (String) mem.get(getContext().getString(R.string.KEY_KEY));
            type = (String) mem.get(getContext().getString(R.string.KEY_VALUE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        renderMembership();
    }

    /**
     * Type "0" shows the annual title. Any other type shows the lifetime title, and only type "1"
     * appends the roll number. For example, status "1" with type "0" and a payment date gives the
     * annual title, a visible green badge and the "as of" line.
     */
    public void renderMembership(){
        String value = getString(type.equals("0") ? R.string.TITLE_ANNUAL : R.string.TITLE_LIFETIME_ROLL_NUMBER);
        if (type.equals("1")) {
            value += " " + lifetimeRollNumber;
        }

        displayValue.setText(value);
        membershipDues.setVisibility(allowPayment ? VISIBLE : GONE);

        // A null or "0" status always shows the red arrears badge. Any other status shows the
        // green badge only for annual members.
        if (status == null || status.equals("0")) {
            value = getContext().getString(R.string.FA_TIMES) + " " + getContext().getString(R.string.TITLE_WITH_ARREARS);
            membershipStatus.setVisibility(VISIBLE);
            membershipStatus.setBackground(getContext().getResources().getDrawable(R.drawable.component_red_button));
            membershipStatus.setText(value);
        }
        else {
            value = getContext().getString(R.string.FA_CHECK) + " " + getContext().getString(R.string.TITLE_UPDATED);
            membershipStatus.setVisibility(type.equals("0") ? VISIBLE : GONE);
            membershipStatus.setText(value);
            membershipStatus.setBackground(getContext().getResources().getDrawable(R.drawable.component_green_button));
        }

        membershipYear.setText(paymentDate == null ? null : "as of " + paymentDate);
        membershipYear.setVisibility(paymentDate != null && type.equals("0") ? VISIBLE : GONE);
    }

    public void setAllowPayment(boolean allowPayment) {
        this.allowPayment = allowPayment;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setLifetimeRollNumber(String lifetimeRollNumber) {
        this.lifetimeRollNumber = lifetimeRollNumber;
    }

}
