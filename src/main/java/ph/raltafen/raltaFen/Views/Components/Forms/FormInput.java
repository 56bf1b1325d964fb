package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

/**
 * Base form field built from XML attributes. The constructor runs initialize() before reading
 * attributes and render() after, so subclasses inflate their layout in initialize() and the views
 * exist when render() applies the attribute values.
 */
public abstract class FormInput extends LinearLayout {
	protected Context context;
	protected AttributeSet attrs;
	protected String key, name, value;

	public LinearLayout inputContainer, inputFieldContainer;
	public IconTextView inputLabel, inputIconLeft, inputIconRight, inputError;
	public ImageView inputImageLeft, inputImageRight;

	protected View.OnClickListener onClickListener;

	protected ValueChangeListener valueChangeListener;

	protected HashMap<Constants.Validation, Object> validations;

	protected TypedArray args;
	protected boolean enabled;

	public FormInput(Context context) {
		this(context, null);
	}

	/**
	 * Both hooks run inside this constructor, before any subclass constructor body. args is
	 * recycled right after render(), so it is only readable inside render().
	 */
	public FormInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;

		// Initialize the UI.
		this.initialize();

		// Fetch custom attributes.
		args = context.obtainStyledAttributes(attrs, R.styleable.FormInput, 0, 0);

		// Render the UI.
		this.render();

		// Cleanup.
		args.recycle();
	}

	//	Initialize custom view fields.
	protected void initialize() {
		// Any lookup yields null when the inflated layout lacks that id. The setters below skip
		// null views, but setOnClickListener() requires inputContainer.
		inputContainer = (LinearLayout) findViewById(R.id.inputContainer);
		inputFieldContainer = (LinearLayout) findViewById(R.id.inputFieldContainer);

		inputLabel = (IconTextView) findViewById(R.id.inputLabel);
		inputIconLeft = (IconTextView) findViewById(R.id.inputIconLeft);
		inputIconRight = (IconTextView) findViewById(R.id.inputIconRight);

		inputImageLeft = (ImageView) findViewById(R.id.inputImageLeft);
		inputImageRight = (ImageView) findViewById(R.id.inputImageRight);

		inputError = (IconTextView) findViewById(R.id.inputError);
	}

	//	Render custom view fields.
	protected void render() {
		// Get the values from the attributes.
		String key = args.getString(R.styleable.FormInput_inputKey);
		String label = args.getString(R.styleable.FormInput_inputLabel);
		String placeholder = args.getString(R.styleable.FormInput_inputPlaceholder);
		String iconLeft = args.getString(R.styleable.FormInput_inputIconLeft);
		String iconRight = args.getString(R.styleable.FormInput_inputIconRight);
		Drawable fieldBackground = args.getDrawable(R.styleable.FormInput_inputFieldContainerBackground);
		Drawable imageLeft = args.getDrawable(R.styleable.FormInput_inputImageLeft);
		Drawable imageRight = args.getDrawable(R.styleable.FormInput_inputImageRight);
		String errorText = args.getString(R.styleable.FormInput_inputError);
		boolean enabled = args.getBoolean(R.styleable.FormInput_enabled, true);
		CharSequence[] validations = args.getTextArray(R.styleable.FormInput_validations);

		// Set the view values.
		setInputKey(key);
		// Setters run in this order, so setEnabled() comes after any listener created in
		// initialize() and can remove it. enabled defaults to true when the attribute is absent.
		setInputLabel(label);
		setInputPlaceholder(placeholder);
		setInputIconLeft(iconLeft);
		setInputIconRight(iconRight);
		setInputImageLeft(imageLeft);
		setInputImageRight(imageRight);
		setInputFieldContainerBackground(fieldBackground);
		setError(errorText);
		setEnabled(enabled);
		setValidations(Utilities.getValidationsFromStringArray(validations));
	}

	// Set the input key.
	public void setInputKey(String key) {
		this.key = key;
	}

	// Get the value.
	public String getValue() {
		return value;
	}

	// Get the key.
	public String getKey() {
		return key;
	}

	// Set the placeholder.
	public void setInputPlaceholder(String placeholder) {}

	// Set the value.
	public void setValue(String value) {
		this.value = value;
	}

	// Set the label.
	public void setInputLabel(String label) {
		// A null label hides the view, and an empty string is set instead of null text.
		if (inputLabel == null) return;
		inputLabel.setText((label != null) ? label : "");
		inputLabel.setVisibility((label != null) ? VISIBLE : GONE);
	}

	// Set the icon on the left.
	public void setInputIconLeft(String icon) {
		if (inputIconLeft == null) return;
		inputIconLeft.setText((icon != null) ? icon : "");
		inputIconLeft.setVisibility((icon != null) ? VISIBLE : GONE);
	}

	// Set the icon on the right.
	public void setInputIconRight(String icon) {
		this.setInputIconRight(icon, null);
	}

	// Set the icon on the right.
	public void setInputIconRight(String icon, View.OnClickListener onClickListener) {
		if (inputIconRight == null) return;
		inputIconRight.setText((icon != null) ? icon : "");
		inputIconRight.setVisibility((icon != null) ? VISIBLE : GONE);
		// A null listener clears any click handler on the right icon.
		inputIconRight.setOnClickListener(onClickListener);
	}

	// Set the image on the left.
	public void setInputImageLeft(Drawable image) {
		if (inputImageLeft == null) return;
		inputImageLeft.setImageDrawable(image);
		inputImageLeft.setVisibility((image != null) ? VISIBLE : GONE);
	}

	// Set the image on the right.
	public void setInputImageRight(Drawable image) {
		if (inputImageRight == null) return;
		inputImageRight.setImageDrawable(image);
		inputImageRight.setVisibility((image != null) ? VISIBLE : GONE);
	}

	// Set the error text.
	public void setError(String error) {
		if (inputError == null) return;
		inputError.setText((error != null) ? error : "");
		inputError.setVisibility((error != null) ? VISIBLE : GONE);
	}

	// Set the input field container background.
	public void setInputFieldContainerBackground(Drawable background) {
		if (inputFieldContainer == null) return;
		inputFieldContainer.setBackground(background);
	}

	// Set the input name for validation error.
	public void setName(String name) {
		this.name = name;
	}

	// Get the input name for validation error.
	public String getName() {
		return this.name;
	}

	// Set the validations for this input field.
	public void setValidations(HashMap<Constants.Validation, Object> validations) {
		this.validations = validations;
	}

	// Get the validations for this input field.
	public HashMap<Constants.Validation, Object> getValidations() {
		return this.validations;
	}

	// Set the value change listener.
	public void setValueChangeListener(ValueChangeListener listener) {
		this.valueChangeListener = listener;
	}

	// Get the value change listener.
	public ValueChangeListener getValueChangeListener() {
		return this.valueChangeListener;
	}

	// Set the click listener.
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Clicks are routed to inputContainer, not this view. The listener is kept in
		// onClickListener so subclasses can attach it again when re-enabled.
		onClickListener = listener;

		// Allow the input container to manage the click listener to prevent conflicts.
		inputContainer.setOnClickListener(listener);
	}

	// Set the enabled state.
	@Override
	public void setEnabled(boolean enabled) {
		// Only records the flag; subclasses apply it to their own views.
		this.enabled = enabled;
	}

	// Validate the value.
	public boolean validate() {
		// Skip validation if no validations are specified.
		if (validations == null) return true;

		// Get the error string.
		String errorString =
				Utilities.validateInput(validations,
										getValue(),
										(getName () != null && !getName().isEmpty()) ?
											getName() :
											getKey()
				);

		// The error label is the name when it is non-empty, else the key. A null result means
		// valid and hides the error view.
		setError(errorString);

		return (errorString == null);
	}

	// Clear the field.
	public void clear() {
		// The error is hidden before the value is reset.
		setError(null);
		setValue(null);
	}
}
