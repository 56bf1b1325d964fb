/*
 * A compound view showing a label, a description, a value with a placeholder, left and right icon
 * texts and an error line, all taken from one inflated layout. initialize looks up the child views
 * once, and initializeArgs pushes the XML attribute strings through the public setters, which
 * callers also use at runtime. Subclasses swap the layout through inflateLayout and extend
 * initialize. setValue, setPlaceholder and setError check their view for null first, so a subclass
 * layout can leave those views out without those setters failing.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class DisplayDefault extends DisplayBase {

    public LinearLayout displayContainer;
    public LinearLayout displayValueContainer;
    public TextView displayLabel;
    public TextView displayIconLeft;
    public TextView displayIconRight;
    public TextView displayDescription;
    public TextView displayError;
    public TextView displayValue;

    public DisplayDefault(Context context) {
        super(context);
    }

    public DisplayDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates straight into this view with attach set to true, so the findViewById calls in
     * initialize find the children on this view itself. A subclass layout must keep these ids for
     * the inherited setters to reach its views.
     */
    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_default, this, true);
    }

    @Override
    public void initialize() {
        displayContainer = findViewById(R.id.displayContainer);
        displayValueContainer = findViewById(R.id.displayValueContainer);
        displayLabel = findViewById(R.id.displayLabel);
        displayIconLeft = findViewById(R.id.displayIconLeft);
        displayIconRight = findViewById(R.id.displayIconRight);
        displayDescription = findViewById(R.id.displayDescription);
        displayError = findViewById(R.id.displayError);
        displayValue = findViewById(R.id.displayValue);

        // Baseline alignment is turned off on this row and on the value row, so children are
        // placed by their gravity and layout params rather than lined up on their first text
        // baseline.
        setBaselineAligned(false);
        if (displayValueContainer != null) {
            displayValueContainer.setBaselineAligned(false);
        }
    }

    @Override
    public void initializeArgs() {
        // The numeric indices point into the generated Component styleable array, so they must
        // match its attribute order; adding or reordering attributes there changes which string
        // each index returns.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.Component, 0, 0);
        String label = args.getString(7);
        String description = args.getString(1);
        String value = args.getString(10);
        String placeholder = args.getString(8);
        String iconLeft = args.getString(3);
        String iconRight = args.getString(4);

        setLabel(label);
        setDescription(description);
        // setValue is overridable, so a subclass override such as the membership one also receives
        // the XML value here.
        setValue(value);
        setPlaceholder(placeholder);
        setIconLeft(iconLeft);
        setIconRight(iconRight);
    }

    public void setLabel(String label) {
        UIManager.setText(displayLabel, label);
    }

    public void setDescription(String description) {
        UIManager.setText(displayDescription, description);
    }

    public void setIconLeft(String iconLeft) {
        UIManager.setText(displayIconLeft, iconLeft);
    }

    public void setIconRight(String iconRight) {
        UIManager.setText(displayIconRight, iconRight);
    }

    public void setValue(String value) {
        if (displayValue != null) {
            displayValue.setText(value);
        }
    }

    public void setPlaceholder(String placeholder) {
        if (displayValue != null) {
            displayValue.setHint(placeholder);
        }
    }

    /**
     * Sets the text every time, but shows the line only for a non-empty string that is not the
     * literal "null". For example, setError("null") stores "null" yet leaves the view GONE, and
     * setError("") hides it as well.
     */
    public void setError(String errorText) {
        if (displayError != null) {
            displayError.setText(errorText);
            displayError.setVisibility(errorText != null && !errorText.isEmpty() && !errorText.equals("null") ? VISIBLE : GONE);
        }
    }

}
