/*
 * Adds a confirm button and a spacer to the library's avatar upload field, both looked up by ID in
 * this class's own layout. Each setValue passes the value to the parent and then restyles the
 * upload button. An empty value gives a primary-coloured button with the placeholder text and
 * hides the confirm button. Any other value gives a white button labelled with the re-upload text
 * and shows the confirm button.
 */
package ph.raltafen.raltaFen.Controllers.Auth.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormFieldAvatar;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.R;

public class VFormFieldAvatar extends FormFieldAvatar {
    protected MaterialButton vConfirm;
    protected View vSpacer;
    protected OnClickListener onConfirmClickListener;
    protected String confirmText;
    protected String reUploadText;

    public VFormFieldAvatar(Context context) {
        super(context);
    }

    public VFormFieldAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFormFieldAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        // The spacer and confirm views are looked up only after super.initialize(), and
        // renderValue and the setters below expect both to be non-null by then.
        super.initialize();
        vSpacer = findViewById(R.id.spacer);
        vConfirm = findViewById(R.id.confirm);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Re-rendering here is what puts a new value, or a re-upload text set earlier, on screen.
        renderValue();
    }

    public void renderValue() {
        if(this.value == null || this.value.isEmpty()) {
            btnUpload.setText(placeholder);
            btnUpload.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
            btnUpload.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            btnUpload.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            vSpacer.setVisibility(GONE);
            vConfirm.setVisibility(GONE);
        } else {
            btnUpload.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            btnUpload.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            btnUpload.setStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorWhite)));
            // The re-upload label falls back to the placeholder when it is null or empty, so
            // setReUploadText("") leaves the button reading the placeholder.
            btnUpload.setText(this.reUploadText != null && !this.reUploadText.isEmpty() ? this.reUploadText : placeholder);

            vSpacer.setVisibility(VISIBLE);
            vConfirm.setVisibility(VISIBLE);
        }
    }

    public void setOnConfirmClickListener(OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        // Needs initialize() to have found the confirm button first, otherwise vConfirm is still
        // null here.
        this.vConfirm.setOnClickListener(this.onConfirmClickListener);
    }

    public void setReUploadText(String reUploadText) {
        // Only stored; the button label changes on the next setValue.
        this.reUploadText = reUploadText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        this.vConfirm.setText(confirmText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vform_field_avatar_layout;
    }
}
