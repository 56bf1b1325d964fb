/*
 * Base form input built as a LinearLayout. Every constructor ends in initialize, which inflates
 * the subclass's layout (getLayoutId) into this view, looks up the container, label, value,
 * description, error and icon slots by ID, then calls initializeArgs to read XML attributes and
 * recycles them. Setters keep each text view in step with its field and hide it when the field is
 * empty. The required flag is mirrored into the rules map as a Required rule. The click handler
 * goes to the container only while the field is enabled.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public abstract class FormField<VALUE, VIEW extends View> extends LinearLayout implements FormInputInterface<VALUE> {

    protected String key, error, placeholder, validationName, disabledPlaceholder, label, description;
    protected VALUE value;
    /**
     * attrs is kept for initializeArgs. args holds the styled attributes only until initialize
     * recycles them, so it must not be read afterwards.
     */
    protected AttributeSet attrs;
    protected TypedArray args;
    boolean required;
    protected ValueChangeListener listener;
    public VIEW vValue;
    public LinearLayout vContainer;
    /**
     * Field initializers run before the constructor body calls initialize, so setRequired inside
     * initializeArgs can already write into this map.
     */
    protected Map<Constants.Validation, Object> rules = new HashMap<>();
    public TextView vDescription, vError, vLabel;

   public LinearLayout vSuffixContainer, vPrefixContainer;

    /**
     * Applied to the container by setEnabled only while the field is enabled.
     */
    protected View.OnClickListener onClickListener;

    /**
     * The layout must provide the IDs looked up in initialize. Any ID it lacks leaves the matching
     * view field null.
     */
    public abstract int getLayoutId();

    public FormField(Context context) {
        this(context, null);
    }


    public FormField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormField(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);

    }

    /**
     * attrs is stored before initialize because initializeArgs reads it. Subclass field
     * initializers run only after this constructor returns, so a value that initialize assigns to
     * such a field would be overwritten.
     */
    public FormField(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.attrs = attrs;
        initialize();
    }

    public void initialize() {
        // Attached directly as children of this layout. The null checks in setError, setLabel and
        // setDescription cover layouts that omit those views.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        vContainer = findViewById(R.id.container);
        vSuffixContainer = findViewById(R.id.suffixContainer);
        vPrefixContainer = findViewById(R.id.prefixContainer);
        vLabel = findViewById(R.id.label);
        vValue = findViewById(R.id.value);
        vDescription = findViewById(R.id.description);
        vError = findViewById(R.id.error);

        vValue = findViewById(R.id.value);
        initializeArgs();
        // args is recycled here, right after initializeArgs returns.
        if (args != null)
            args.recycle();
    }

    public void initializeArgs(){
        // Indexes map as follows: 0 description, 1 disabled placeholder, 2 label, 3 placeholder, 4
        // required, with required defaulting to false.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormField, 0, 0);
        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
        setRequired(args.getBoolean(4, false));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    /**
     * Enabling attaches the stored click handler to the container and disabling detaches it, so
     * taps on a disabled field do nothing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (vContainer != null)
            vContainer.setOnClickListener(enabled ? onClickListener : null);
    }

    public VALUE getValue() {
        return value;
    }

    public void setValue(VALUE value) {
        this.value = value;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
        if (vError != null) {
            vError.setText(error);
            // A null or empty error uses GONE, so the row takes no space. Label and description
            // follow the same rule.
            vError.setVisibility(error == null || error.isEmpty() ? GONE : View.VISIBLE);
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        if (vLabel != null) {
            vLabel.setText(label);
            vLabel.setVisibility(label == null || label.isEmpty() ? GONE : View.VISIBLE);
        }
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Only stored here; subclasses override this setter to display it.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        if (vDescription != null) {
            vDescription.setText(description);
            vDescription.setVisibility(description == null || description.isEmpty() ? GONE : View.VISIBLE);
        }
    }

    /**
     * A null icon hides the prefix area but leaves any earlier icon inside it. vPrefixContainer
     * must exist in the layout.
     */
    public void setStartIcon(String icon, View.OnClickListener listener) {
        vPrefixContainer.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        if (icon != null) {
            setIcon(vPrefixContainer, icon, listener);
        }
    }

    public void setEndIcon(String icon, View.OnClickListener listener) {
        vSuffixContainer.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        if (icon != null) {
            setIcon(vSuffixContainer, icon, listener);
        }
    }

    /**
     * The container is cleared first, so each call leaves exactly one icon. Inflating with this
     * view as parent but unattached gives the icon layout params before it is added.
     */
    public void setIcon(ViewGroup container, String icon, View.OnClickListener listener) {
        container.removeAllViews();
        IconTextView iconTextView = (IconTextView)LayoutInflater.from(getContext()).inflate(R.layout.icon_layout, this, false);
        iconTextView.setOnClickListener(listener);
        iconTextView.setText(icon);
        container.addView(iconTextView);
    }

    public String getDisabledPlaceholder() {
        return disabledPlaceholder;
    }

    public void setDisabledPlaceholder(String disabledPlaceholder) {
        this.disabledPlaceholder = disabledPlaceholder;
    }

    public Map<Constants.Validation, Object> getRules() {
        return rules;
    }

    /**
     * Replaces the map reference, so later addRule, removeRule and setRequired calls act on the
     * new map.
     */
    public void setRules(Map<Constants.Validation, Object> rules) {
        this.rules = rules;
    }

    public void addRule(Constants.Validation key, Object value){
        rules.put(key, value);
    }

    public void removeRule(Constants.Validation key){
        rules.remove(key);
    }

    public ValueChangeListener getOnChangeListener() {
        return listener;
    }

    public void setOnChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Overrides View's click setter. The handler goes to the container through setEnabled, not to
     * this view, and takes effect only while the field is enabled.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        setEnabled(isEnabled());
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Keeps the Required rule in step with the flag: true stores Required with the value true, and
     * false removes the rule.
     */
    public void setRequired(boolean required) {
        this.required = required;
        if (required) {
            addRule(Constants.Validation.Required, true);
        } else {
            removeRule(Constants.Validation.Required);
        }
    }

    public VIEW getValueView() {
        return vValue;
    }

    @Override
    public String getValidationName() {
        return validationName;
    }

    @Override
    public void setValidationName(String validationName) {
        this.validationName = validationName;
    }
}
