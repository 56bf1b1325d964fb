/*
 * A password input built on the text field. It masks the typed text and has a button that switches
 * between masked and plain text. On every edit it maps the text to a strength label, a bar fill
 * and a colour, then stores the text in value and notifies the listener with the field key.
 * initialize must run before setToggle or the strength update, because it looks up the toggle, bar
 * and label views that those methods use without a null check.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ph.raltafen.raltaFen.Models.Services.PasswordStrength;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class FormFieldPassword extends FormFieldText
{

    protected LinearLayout progress;
    protected TextView strengthView;
    protected ProgressBar progressBar;

    protected IconTextView btnToggle;
    protected boolean toggle = false;
    protected boolean showToggle = false;
    protected boolean showProgress = false;

    public FormFieldPassword(Context context)
    {
        super(context);
    }

    public FormFieldPassword(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FormFieldPassword(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        // These ids must exist in the layout returned by getLayoutId, since later calls use the
        // looked-up views without checking them.
        progress = findViewById(R.id.progress);
        progressBar = findViewById(R.id.progressBar);
        strengthView = findViewById(R.id.password_strength);

        btnToggle = findViewById(R.id.btnToggle);
        // Each click inverts the stored flag, so with the default of false the first click reveals
        // the text.
        btnToggle.setOnClickListener(e -> setToggle(!toggle));


        vValue.setTransformationMethod(new PasswordTransformationMethod());
        // Re-applying the stored flag makes the input type and the eye icon agree with toggle from
        // the start.
        setToggle(toggle);

        vValue.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The strength is recomputed from the whole new text on every keystroke, before
                // afterTextChanged stores it.
                updatePasswordStrengthView(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                value = s.toString();
                if (listener != null) {
                    listener.onValueChange(key, value);
                }
            }
        });
    }

    @Override
    public void initializeArgs()
    {
        // Attributes absent from the layout XML fall back to the defaults below: the progress view
        // stays hidden and the toggle is shown.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldPassword, 0, 0);
        setLabel(args.getString(R.styleable.FormField_String_Label_value));
        setDescription(args.getString(R.styleable.FormField_String_Description_value));
        setPlaceholder(args.getString(R.styleable.FormField_String_Placeholder_value));
        setDisabledPlaceholder(args.getString(R.styleable.FormField_String_DisabledPlaceholder_value));

        setShowProgress(args.getBoolean(R.styleable.FormFieldPassword_Boolean_ShowProgress_value, false));
        setShowToggle(args.getBoolean(R.styleable.FormFieldPassword_Boolean_ShowToggle_value, true));
    }

    /**
     * Skips all work while the label is hidden. Null or empty text short-circuits to a red "Weak"
     * with an empty bar, without calling PasswordStrength. Any other text sets the bar fill from
     * the label text: Weak 25, Medium 50, Strong 75, and any other label 100.
     */
    private void updatePasswordStrengthView(String password)
    {
        if (strengthView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (password == null || password.isEmpty()) {
            strengthView.setText("Weak");
            progressBar.setProgress(0);
            strengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            return;
        }

        PasswordStrength strength = PasswordStrength.calculateStrength(password);

        strengthView.setText(strength.getText(getContext()));
        // SRC_IN keeps the bar drawable's shape and replaces its colour with the strength colour,
        // while the label colour comes from the app palette below.
        progressBar.getProgressDrawable().setColorFilter(strength.getColor(), PorterDuff.Mode.SRC_IN);

        if (strength.getText(getContext()).equals("Weak")) {
            progressBar.setProgress(25);
            strengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
            return;
        }

        if (strength.getText(getContext()).equals("Medium")) {
            progressBar.setProgress(50);
            strengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
            return;
        }

        if (strength.getText(getContext()).equals("Strong")) {
            progressBar.setProgress(75);
            strengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreenLight));
            return;
        }

        // Reached for any label other than the three matched above, so it fills the bar
        // completely.
        progressBar.setProgress(100);
        strengthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
    }

    /**
     * Recomputes from the stored value rather than caching. It returns null until the first text
     * change has set value.
     */
    public PasswordStrength getScore()
    {
        if (value != null) {
            return PasswordStrength.calculateStrength(value);
        }

        return null;
    }

    /**
     * Clear the input field and reset the strength view
     */
    @Override
    public void clear()
    {
        super.clear();

        // Passing null takes the empty-text branch, which resets the bar to 0 and the label to a
        // red "Weak".
        updatePasswordStrengthView(null);
    }

    /**
     * True shows plain text with the open-eye icon. False applies the password variation with the
     * slashed-eye icon. btnToggle must already be looked up.
     */
    public void setToggle(boolean toggle)
    {
        this.toggle = toggle;

        if (toggle) {
            setInputType(InputType.TYPE_CLASS_TEXT);
            btnToggle.setText(getContext().getString(R.string.FA_EYE));
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            btnToggle.setText(getContext().getString(R.string.FA_EYE_SLASH));
        }
    }

    /**
     *
     * @param flag Indicates whether or not to show the progress view
     */
    public void setShowProgress(boolean flag)
    {
        showProgress = flag;

        // The null check lets this run before initialize has found the view; the flag is stored in
        // showProgress either way.
        if (progress != null) {
            progress.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowToggle(boolean flag)
    {
        showToggle = flag;

        if (btnToggle != null) {
            btnToggle.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutId()
    {
        // This layout must provide the progress, progressBar, password_strength and btnToggle ids
        // looked up in initialize.
        return R.layout.form_input_password_layout;
    }
}
