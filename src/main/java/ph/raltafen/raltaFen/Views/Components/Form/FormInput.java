/*
 * Abstract base for labelled form fields built on a LinearLayout. It inflates a layout chosen by
 * the subclass, binds the shared child views by id, then applies the label, description,
 * placeholder, icons, images and error text read from the Component styleable attributes. V is the
 * type of the stored value and T is the view that shows it (inputValue). Because inflateLayout(),
 * initialize() and initializeArgs() all run inside this constructor, subclass overrides run before
 * the subclass's own field initializers and constructor body. Validation runs the validations map
 * against getValue() and the lowercased key, and shows the result through setError().
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public abstract class FormInput<V, T extends View> extends LinearLayout {
    /**
     * The raw stored value. Subclasses may override getValue() to return a converted form of it,
     * which is why validate() checks getValue() rather than this field.
     */
    protected V value;
    /**
     * Validation rules mapped to their parameters. This stays null until setValidations() is
     * called, and a null map makes validate() pass.
     */
    protected Map<Constants.Validation, Object> validations;
    protected String key;

    protected LayoutInflater inflater;
    protected AttributeSet attrs;
    protected ValueChangeListener valueChangeListener;
    /**
     * Styled attributes, readable only during the constructor: they are recycled right after
     * initializeArgs(), so later calls must not touch them.
     */
    protected TypedArray args;

    public LinearLayout inputContainer;
    public IconTextView inputLabel;
    public IconTextView inputIconLeft;
    public IconTextView inputIconRight;
    public IconTextView inputDescription;
    public IconTextView inputError;
    public ImageView inputImageLeft;
    public ImageView inputImageRight;
    /**
     * Bound to the child with id inputValue, so each subclass layout must supply a view of type T
     * under that id.
     */
    public T inputValue;

    public FormInput(Context context) {
        this(context, null);
    }

    public FormInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.attrs = attrs;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Order matters here. The layout must be inflated before initialize() can find its
        // children, and the children must be bound before initializeArgs() writes into them.
        inflateLayout();
        initialize();

        args = context.obtainStyledAttributes(attrs, R.styleable.Component, 0, 0);
        initializeArgs();
        args.recycle();
    }

    protected abstract void inflateLayout();

    public void initialize() {
        // findViewById yields null for any id the subclass layout lacks, which is why setImageLeft
        // and setImageRight check for null.
        inputContainer = findViewById(R.id.inputContainer);
        inputLabel = findViewById(R.id.inputLabel);
        inputIconLeft = findViewById(R.id.inputIconLeft);
        inputIconRight = findViewById(R.id.inputIconRight);
        inputDescription = findViewById(R.id.inputDescription);
        inputError = findViewById(R.id.inputError);
        inputValue = findViewById(R.id.inputValue);
        inputImageLeft = findViewById(R.id.inputImageLeft);
        inputImageRight = findViewById(R.id.inputImageRight);
    }

    public void initializeArgs() {
        // Indices into the R.styleable.Component attribute array
        String label = args.getString(7);
        String description = args.getString(1);
        String placeholder = args.getString(8);
        String iconLeft = args.getString(3);
        String iconRight = args.getString(4);
        // A missing image attribute yields 0, which setImageLeft and setImageRight treat as hide.
        int imageLeft = args.getResourceId(5, 0);
        int imageRight = args.getResourceId(6, 0);
        String error = args.getString(2);

        setLabel(label);
        setDescription(description);
        setPlaceholder(placeholder);
        setIconLeft(iconLeft);
        setIconRight(iconRight);
        setImageLeft(imageLeft);
        setImageRight(imageRight);
        setError(error);
    }

    public void setLabel(String label) {
        UIManager.setText(inputLabel, label);
    }

    public void setDescription(String description) {
        UIManager.setText(inputDescription, description);
    }

    /**
     * Does nothing here. Subclasses override it to push the placeholder into their value view as a
     * hint, initials or prompt.
     */
    public void setPlaceholder(String placeholder) { }

    public void setIconLeft(String icon) {
        UIManager.setText(inputIconLeft, icon);
    }

    public void setIconRight(String icon) {
        UIManager.setText(inputIconRight, icon);
    }

    public void setIconRight(String icon, OnClickListener onClickListener) {
        UIManager.setText(inputIconRight, icon);
        inputIconRight.setOnClickListener(onClickListener);
    }

    public void setImageLeft(int image) {
        // Layouts without this image view leave the field null, so the call is ignored.
        if (inputImageLeft == null) return;

        if (image > 0)
            inputImageLeft.setImageResource(image);

        // Any id of 0 or below hides the view; a positive id is shown after its image is set.
        inputImageLeft.setVisibility(image > 0 ? View.VISIBLE : View.GONE);
    }

    public void setImageRight(int image) {
        if (inputImageRight == null) return;

        if (image > 0)
            inputImageRight.setImageResource(image);

        inputImageRight.setVisibility(image > 0 ? View.VISIBLE : View.GONE);
    }

    public void setError(String error) {
        UIManager.setText(inputError, error);
    }

    public String getKey() { return key; }
    public V getValue() { return value; }

    public void setKey(String key) { this.key = key; }
    public void setValue(V value) { this.value = value; }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setValidations(Map<Constants.Validation, Object> validations) {
        this.validations = validations;
    }

    public void addValidation(Constants.Validation rule, Object param) {
        // Requires setValidations() to have supplied a mutable map first; on a null map this
        // throws NullPointerException.
        validations.put(rule, param);
    }

    public void removeValidation(Constants.Validation rule) {
        validations.remove(rule);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also toggles the value view, because disabling only the container would leave the child
        // itself enabled.
        inputValue.setEnabled(enabled);
    }

    public boolean validate() {
        if (validations == null) return true;

        // The key must be set, since it is lowercased and passed along. A null result from
        // validateInput means the input passed.
        String error = Utilities.validateInput(validations, getValue(), getKey().toLowerCase());
        // Called even when the input is valid, so a previous error message is replaced by null.
        setError(error);

        return error != null ? false : true;
    }

    public void clear() {
        // The error is cleared before the value. setValue() dispatches to the subclass override,
        // which also resets the shown value.
        setError(null);
        setValue(null);
    }

    public String getString(int resId) {
        return this.getContext().getString(resId);
    }

    public Map<Constants.Validation, Object> getValidations() {
        return validations;
    }
}
