/*
 * Shows a membership entry as a form field. setValue parses a JSON string into a status and a
 * type, writes a readable type title into the inherited text field, then calls renderStatus to
 * restyle the status badge and show or hide the button. initialize inflates the layout and looks
 * up both views before the parent setup runs. render wires the button to open the membership dues
 * screen. The parsed type and status are kept in fields so renderStatus can read them after
 * parsing.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class FormInputMembership extends FormInputDefault {
    protected TextView inputMembershipStatus;
    protected Button inputMembershipButton;
    protected String membershipType;
    protected String membershipStatus;
    protected View.OnClickListener onClickMembershipButtonListener;

    public FormInputMembership(Context context) {
        this(context, null);
    }

    public FormInputMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        // Inflating with attachToRoot set to true puts the layout's views directly under this
        // component, so the findViewById calls below can find them.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.form_input_membership, this, true);

        inputMembershipStatus = findViewById(R.id.inputMembershipStatus);
        inputMembershipButton = findViewById(R.id.inputMembershipButton);

        // Parent setup runs last, after both views specific to this class have been assigned.
        super.initialize();
    }

    @Override
    protected void render() {
        super.render();

        // Tapping the button opens the membership dues fragment with no arguments.
        inputMembershipButton.setOnClickListener(view -> NavigationManager.navigateFragment(view, R.id.membershipDueFragment, null));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        try {
            JSONObject membershipData = new JSONObject(value);
            // The status comes from the KEY_KEY entry and the type from KEY_VALUE. A missing key
            // makes get throw JSONException, which skips the rest of the block and leaves the
            // fields holding the values from an earlier call.
            membershipStatus = (String) membershipData.get(getContext().getString(R.string.KEY_KEY));
            membershipType = (String) membershipData.get(getContext().getString(R.string.KEY_VALUE));

            String inputValue = Constants.BLANK;

            // A type of "0" shows the annual title, and any other non-null type, such as "1",
            // shows the lifetime title; a null type leaves the field blank.
            if (membershipType != null) {
                inputValue = getContext().getString((membershipType.equals("0")) ? R.string.TITLE_ANNUAL : R.string.TITLE_LIFETIME);
            }

            inputField.setText(inputValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the badge is redrawn whether or not parsing worked, as long
        // as a membership type and status are available.
        if (membershipType != null && membershipStatus != null) {
            renderStatus();
        }
    }

    protected void renderStatus() {
        // A type of "1" hides the button first, but the status cases below can override this:
        // status 1 shows the button again, status 2 hides it, and status 0 leaves it as set here.
        inputMembershipButton.setVisibility((membershipType.equals("1"))? GONE : VISIBLE);

        String statusMessage;

        // The status text must be a whole number, or parseInt throws NumberFormatException. 0
        // shows a red overdue badge, 1 a green updated badge, and 2 clears the text and uses the
        // rounded background; any other number leaves the badge unchanged.
        switch (Integer.parseInt(membershipStatus)) {
            case 0:
                statusMessage = getContext().getString(R.string.FA_TIMES) + " " + getContext().getString(R.string.TITLE_OVERDUE);
                inputMembershipStatus.setVisibility(VISIBLE);
                inputMembershipStatus.setText(statusMessage);
                inputMembershipStatus.setBackground(getContext().getResources().getDrawable(R.drawable.component_red_button));
                break;
            case 1:
                statusMessage = getContext().getString(R.string.FA_CHECK) + " " + getContext().getString(R.string.TITLE_UPDATED);
                inputMembershipButton.setVisibility(VISIBLE);
                inputMembershipStatus.setText(statusMessage);
                inputMembershipStatus.setBackground(getContext().getResources().getDrawable(R.drawable.component_green_button));
                break;
            case 2:
                inputMembershipButton.setVisibility(GONE);
                inputMembershipStatus.setText(null);
                inputMembershipStatus.setBackground(getContext().getResources().getDrawable(R.drawable.component_rounded_corner));
                break;
        }
    }
}
